/*
 * Single-method callback through which an implementer is asked to refresh.
 */
package com.teldatec.controllers.menu;

public interface IhdaFragmentCallback {
    void refresh();
}
