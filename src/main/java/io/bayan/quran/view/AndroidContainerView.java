/*
 * Offers each touch to its children in index order, translated into that child's coordinates, and
 * returns at the first child that handles it. Only when no child does is the usual FrameLayout
 * dispatch run.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class AndroidContainerView extends FrameLayout {

    public AndroidContainerView(Context context) {
        this(context, null);
    }

    public AndroidContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The shift is undone on both branches, so the shared event object is back in this
            // view's coordinates for the next child and for the fallback.
            ev.offsetLocation(-child.getX(), -child.getY());
            if (child.dispatchTouchEvent(ev)) {
                ev.offsetLocation(child.getX(), child.getY());
                return true;
            }
            ev.offsetLocation(child.getX(), child.getY());
        }
        return super.dispatchTouchEvent(ev);
    }
}
