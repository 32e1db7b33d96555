/*
 * Shows the book panel's tips anchored to the screen bounds of the panel's views. It first tries
 * the library tip at the left title. When Tips.showBookPanelLibrary returns false, it shows the
 * double-tap tip at the left column's first row on screen. It reads view sizes, so it must run
 * after the panel is laid out.
 */
package com.teldatec.views;

import android.view.View;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.quran.service.tip.Tips;

public final class LayoutCheckRunnable implements Runnable
{

	final BookPanelView panel;

	public LayoutCheckRunnable(BookPanelView bookPanelView)
	{
		this.panel = bookPanelView;
	}

	@Override
	public final void run()
	{
		Bounds anchorView = null;
		Point2 point2;
		Size size;

		point2 = ViewUtils.getScreenLocation(panel.leftTitle);
		size = new Size(panel.leftTitle.getWidth(), panel.leftTitle.getHeight());
		anchorView = new Bounds(point2, size);


		if (!Tips.showBookPanelLibrary(anchorView))
		{
			View firstView = panel.leftContent.getFirstViewInScreen();
			if (firstView != null)
			{
				point2 = ViewUtils.getScreenLocation(firstView);
				size = new Size(firstView.getWidth(), firstView.getHeight());
				anchorView = new Bounds(point2, size);
			}
			else
			{
				//anchor to the top quarter of the content view if there is no view to anchor to
				point2 = ViewUtils.getScreenLocation(panel.leftContent);
				// An 800-pixel-high column gives an anchor 200 pixels high at the column's screen
				// position.
				anchorView = new Bounds(point2.getX(), point2.getY(), panel.leftContent.getWidth(), panel.leftContent.getHeight()/4);
			}
			Tips.showBookContentDoubleTap(anchorView);
		}
	}
}
