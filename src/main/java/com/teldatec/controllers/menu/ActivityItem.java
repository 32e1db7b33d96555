/*
 * Menu entry naming an activity class to open, built either from an explicit context and a title
 * used as both id and title, or from a home item whose controller id serves as both.
 */
package com.teldatec.controllers.menu;

import io.bayan.common.text.NamedValue;
import io.bayan.quran.view.HomeItem;

public final class ActivityItem extends MoreTabItem {

	public Class activityClass;

	private ActivityItem(NamedValue context, String id, String title, HomeItem source, Class activityClass) {
		super(context, id, title, source);
		this.activityClass = activityClass;
	}

	public ActivityItem(NamedValue context, String title, HomeItem source, Class activityClass) {
		this(context, title, title, source, activityClass);
	}

	public ActivityItem(HomeItem source, Class activityClass) {
		this(source.getSource(), source.getController().getId(), source, activityClass);
	}
}
