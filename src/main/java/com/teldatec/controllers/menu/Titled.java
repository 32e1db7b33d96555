/*
 * Single-method interface for objects whose title can be set from a string.
 */
package com.teldatec.controllers.menu;

public interface Titled {
	void setTitle(String title);
}
