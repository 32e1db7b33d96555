/*
 * Declares the single method that sets a screen's title from a string.
 */
package com.teldatec.controllers.common;

/**
 * A tab screen whose title the bottom navigation sets from its tab item.
 */
public interface Titleable {
    void setTitle(String title);
}
