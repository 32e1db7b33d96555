/*
 * Menu entry that runs the callback it was given when performAction is called; its id and title
 * both come from the source's controller id, and its context comes from the source.
 */
package com.teldatec.controllers.menu;

import io.bayan.common.text.NamedValue;
import io.bayan.quran.view.HomeItem;

public final class ActionItem extends MoreTabItem {
	private Callback callback;

	private ActionItem(NamedValue context, String id, String title, HomeItem source, Callback callback) {
		super(context, id, title, source);
		this.callback = callback;
	}

	private ActionItem(NamedValue context, String title, HomeItem source, Callback callback) {
		this(context, title, title, source, callback);
	}

	public ActionItem(HomeItem source, Callback callback) {
		this(source.getSource(), source.getController().getId(), source, callback);
	}

	public void performAction() {
		// With a null callback, performAction does nothing.
		if (callback != null)
			callback.execute();
	}

	public interface Callback {
		void execute();
	}
}
