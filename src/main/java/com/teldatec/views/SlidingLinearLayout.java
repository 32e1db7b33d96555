/*
 * Linear layout whose horizontal position can be read and set as a fraction of the display width;
 * for example, 0.25 on a 1080-pixel display sets x to 270.
 */
package com.teldatec.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Provide a wrapper for linear layout that exposes its x position
 * as a fraction of the screen width
 */

@SuppressWarnings("unused")
public class SlidingLinearLayout extends LinearLayout {
    private Activity mActivity;

    public SlidingLinearLayout(Context context)
    {
        this(context, null);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be an Activity, since the display width comes from its window manager.
        mActivity = (Activity)context;
    }

    /**
     * Returns 0 when the display width is 0 instead of dividing by it.
     */
    public float getXFraction()
    {
        int screenWidth=mActivity.getWindowManager().getDefaultDisplay().getWidth();
        return (screenWidth==0)? 0 : getX() / screenWidth;
    }

    public void setXFraction(float xFraction)
    {
        int screenWidth=mActivity.getWindowManager().getDefaultDisplay().getWidth();
        float x = (screenWidth>0)? (screenWidth * xFraction):0;
        setX(x);
    }

}
