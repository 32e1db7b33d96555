/*
 * Drag-sort controller that passes scrolls to its parent only when both motion events are
 * non-null, and otherwise reports the scroll as not handled.
 */
package com.teldatec.controllers.menu;

import android.view.MotionEvent;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

public final class DragSortScrollController extends DragSortController {

	public DragSortScrollController(DragSortListView dslv) {
		super(dslv);
	}

	@Override
	public boolean onScroll(MotionEvent down, MotionEvent e2, float distanceX, float distanceY) {
		return (down != null && e2 != null) ? super.onScroll(down, e2, distanceX, distanceY) : false;
	}

}
