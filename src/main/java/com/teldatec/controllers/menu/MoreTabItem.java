/*
 * Base menu entry holding an id, a private title, a source home item and a naming context, all set
 * by its single constructor.
 */
package com.teldatec.controllers.menu;

import io.bayan.common.text.NamedValue;
import io.bayan.quran.view.HomeItem;

public class MoreTabItem {
	public String id;
	private String title;
	public io.bayan.quran.view.HomeItem source;
	public NamedValue context;

	public MoreTabItem(NamedValue context, String id, String title, HomeItem source) {
		this.id = id;
		this.title = title;
		this.source = source;
		this.context = context;
	}
}
