/*
 * Draws HTML text into an alpha-only bitmap. The HTML is parsed into styled text, laid out to the
 * view width minus padding on both sides, and drawn into a bitmap that adds that padding around
 * it. A chunk that starts a verse gets top padding and a faint separator line at its top edge;
 * other chunks get neither. replaceAll is a separate in-place substring replacement on a
 * StringBuilder.
 */
package com.teldatec.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.teldatec.userdata.VerseChunk;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.util.Logger;

public final class TextBitmapRenderer {

	// [Bitmap]

	/**
	 * This method renders (from valid html) a vertically separated paging chunks
	 * with a separator line.
	 */
	public static Bitmap renderHtmlToBitmap(Typeface speacialTypeface,
	                                        String html,
	                                        int viewWidth,
	                                        float typefaceSize,
	                                        boolean dpiScale,
	                                        int backgroundColor,
	                                        boolean justifyFlag,
	                                        VerseChunk verseChunk) {
		Bitmap bitmap = null;

		TextPaint textPaint = new TextPaint();
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setTextSize(
				typefaceSize
		);
		textPaint.setTypeface(speacialTypeface);

		// Justified text on tablets is drawn 20% larger, e.g. size 20 becomes 24.
		if (justifyFlag && UiUtils.isTablet()) {
			textPaint.setTextSize(1.2f *
					typefaceSize
			);
		}

		textPaint.setAntiAlias(true);
		int padding = ((int) BayanApplication.getDimensionById(R.dimen.book_panel_content_view_content_padding));
		StaticLayout staticLayout = null;
		double higherPadding = padding;

		// Only a starting chunk keeps top padding; bottom padding always applies.
		if (!verseChunk.isStart()) {
			higherPadding = 0.0;
		}

		double lowerPadding = padding;

		try {
			Spanned spanned = ViewUtils.fromHtml(html);

			// Layout width excludes both side paddings, e.g. view 400 with padding 16 gives 368;
			// lines use a 1.2 spacing multiplier.
			staticLayout =
					new StaticLayout(spanned, textPaint, viewWidth - (padding * 2), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);

			// Height is layout height plus both paddings, e.g. 500 + 16 + 16 = 532 for a starting
			// chunk and 516 otherwise.
			bitmap = Bitmap.createBitmap(staticLayout.getWidth() + (padding * 2), (int) (staticLayout.getHeight() + higherPadding + lowerPadding), Bitmap.Config.ALPHA_8);
		} catch (OutOfMemoryError e) {
			// After the loader frees memory the allocation is retried once; if the layout was
			// never built or the retry fails, a blank 1x1 bitmap is returned.
			BitmapLoader.handleOutOfMemory();

			Logger.error("Out of memory");

			try {
				if (staticLayout == null) {
					return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
				} else {
					bitmap = Bitmap.createBitmap(staticLayout.getWidth() + (padding * 2), (int) (staticLayout.getHeight() + higherPadding + lowerPadding), Bitmap.Config.ALPHA_8);
				}
			} catch (OutOfMemoryError e2) {
				Logger.error("Out of memory Again");

				return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			}
		}

		Canvas canvas = null;
		canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		int lineHeight = ((int) BayanApplication.getDimensionById(R.dimen.book_panel_content_views_line_height));
		paint.setStrokeWidth(lineHeight);
		paint.setARGB(50, 232, 232, 232);

		if (verseChunk.isStart()) {
			canvas.drawLine(0, (float) 0, viewWidth, 0, paint);
		}

		// The translate shifts drawing past the side and top padding; restore undoes it.
		canvas.save();
		canvas.translate(padding, (float) higherPadding);
		staticLayout.draw(canvas);

		canvas.restore();

		return bitmap;
	}

	/**
	 * Resumes searching after each inserted replacement, so replaced text is never rematched; e.g.
	 * replacing "a" with "aa" in "aa" gives "aaaa".
	 */
	public static void replaceAll(StringBuilder stringBuilder, String searchStr, String replacementStr) {
		// get the index within the builder of the first string, to be replaced
		int searchStringPos = stringBuilder.indexOf(searchStr);
		// repeat while a match was found
		while (searchStringPos != -1) {
			// replace the found string with another
			stringBuilder.replace(searchStringPos, searchStringPos + searchStr.length(), replacementStr);
			// search again, starting at a position after the last change
			searchStringPos = stringBuilder.indexOf(searchStr, searchStringPos + replacementStr.length());
		}
	}
}
