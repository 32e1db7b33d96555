/*
 * Shows a verse book's sample page in a web-backed TooltipView that fills the fragment's
 * container. The view is added at once, but it is framed and loaded with the sample URL only in a
 * posted runnable, after the container has a size. A layout listener then re-frames it whenever
 * the width or height changes from the last size kept in viewport. verseBook is a public field and
 * must be set before the posted runnable runs, because the URL is built from it there.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;

import com.teldatec.quran.R;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.view.WebViewFactoryProvider;

public final class VerseBookSampleFragment extends BaseFragment2 {
	
	ViewGroup container;
	
	MutableSize viewport;
	
	public VerseBook verseBook;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		super.onCreateView(inflater, parent, savedInstanceState);
		
		this.container = (ViewGroup) inflater.inflate(R.layout.fragment_verse_book_sample, null);
		
		// The factory returns a TooltipView whose peer data is the Android View placed in the
		// container.
		final TooltipView tooltipView = WebViewFactoryProvider.createWebViewFactory();
		
		View view = (View) tooltipView.getPeer().getData();

		VerseBookSampleFragment.this.container.addView(view);
		
		VerseBookSampleFragment.this.container.post(new Runnable() {
			
			@Override
			public void run() {
				
				{
					// This runs after layout, so the container's width and height are its real
					// size and not zero.
					tooltipView.setFrame(new Bounds(0, 0, container.getWidth(), container.getHeight()));
					
					// The sample URL comes from DownloadUrls for the current verseBook; the two
					// remaining arguments are passed as null.
					tooltipView.show(DownloadUrls.getInstance().getBookSampleUrl(VerseBookSampleFragment.this.verseBook), null, null);
				}
				
				// The size is recorded after the first framing, so a later layout with the same
				// size causes no re-frame.
				viewport = new MutableSize(container.getWidth(), container.getHeight());
				
				container.addOnLayoutChangeListener(new OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						
						// For example, right 1080 and left 0 give width 1080; a frame is set again
						// only if this differs from the recorded width, or the height differs in
						// the same way.
						int width = right - left;
						
						int height = bottom - top;
						
						boolean width_changed= false, height_changed = false;
						
						if ((int) viewport.getWidth() != width) {
							width_changed = true;
							viewport.setWidth(width);
						}
						
						if ((int) viewport.getHeight() != height) {
							height_changed = true;
							viewport.setHeight(height);
						}
						
						// Re-frame the sample only when the container size actually changed
						if (width_changed || height_changed) {
							tooltipView.setFrame(new Bounds(0, 0, container.getWidth(), container.getHeight()));
						}
						
					}
				});
			}
		});
		
		return container;
	}
	
}
