/*
 * Applies one fixed Typeface to the TextPaint both when text is measured and when it is drawn, so
 * layout widths match the drawn glyphs. Both paths share apply, which also imitates any bold or
 * italic style the new typeface lacks.
 */
package com.teldatec.views;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text with the given typeface (the framework's TypefaceSpan takes only a
 * family name).
 */
public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // UiUtils.withCustomFont gives a null typeface when no font directory is set: the paint's own is kept.
        if (typeface == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as style 0, so nothing is faked.
        int oldStyle = old == null ? 0 : old.getStyle();
        // Keeps a bold or italic style the new typeface cannot draw by faking it.
        int fake = oldStyle & ~typeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
