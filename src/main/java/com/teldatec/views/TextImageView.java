/*
 * Stacks a TextView over an ImageView in a frame, both filling it and centred, so the text draws
 * on top of the image. Images are chosen by drawable resource name. The text size is both stored
 * and applied in points, and setCurrentValue stores an int and shows it as the text.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * An icon with a text over it: the verse range thumbs show the verse number (held as the current
 * value) on the thumb image. In icon mode (the tablet's recitation button) the caller places the
 * text beside the icon instead.
 */
public class TextImageView extends FrameLayout
{
    public final ImageView mImageView;
    public final TextView textView;
    /**
     * Set when the icon sits at the left with the text beside it.
     */
    public boolean iconMode;
    /**
     * The text size in points.
     */
    public double textSize;
    private int currentValue;

    public TextImageView(Context context)
    {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mImageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // The image is added first so the text, added second, draws over it.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public ImageView getImageView()
    {
        return mImageView;
    }

    /**
     * Shows the drawable of the given resource name; an unknown name clears the image.
     */
    public void setImage(String name)
    {
        // The name is looked up at run time in the app's own package, and the lookup gives 0 when
        // nothing matches.
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (resId != 0)
        {
            mImageView.setImageResource(resId);
        } else
        {
            mImageView.setImageDrawable(null);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        mImageView.setScaleType(scaleType);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    public void setTextSize(double size)
    {
        textSize = size;
        // COMPLEX_UNIT_PT treats the size as points (1/72 inch). It follows screen density, not
        // the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, (float) size);
    }

    public int getCurrentValue()
    {
        return currentValue;
    }

    public void setCurrentValue(int value)
    {
        currentValue = value;
        // setText and setCurrentValue write to the same TextView, so whichever runs last is shown.
        // setText does not change currentValue.
        textView.setText(String.valueOf(value));
    }
}
