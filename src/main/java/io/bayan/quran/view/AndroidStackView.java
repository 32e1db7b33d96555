package io.bayan.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.ViewBounds;

/**
 * View that stacks its children together.
 */
public class AndroidStackView extends FrameLayout {

    private ViewBounds orientation;

    public AndroidStackView(Context context) {
        this(context, null);
    }

    public AndroidStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ViewBounds getOrientation() {
        return orientation;
    }

    public void setOrientation(ViewBounds orientation) {
        this.orientation = orientation;
    }

    /**
     * Always intercepts the touch events.
     *
     * @param ev The motion event to be dispatched.
     * @return Always true.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting everything means children never receive events through the normal path;
        // they are reached only by the manual dispatch below.
        return true;
    }

    /**
     * Dispatches a touch event to the children of this view.
     *
     * @param ev The touch event
     * @return Always true
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The framework pass runs first. Its result is ignored, and the event is then also sent by
        // hand to each child under the raw touch point.
        super.dispatchTouchEvent(ev);

        // Go in reverse order to dispatch the touch event to the last view first
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View veryChild = getChildAt(i);
            // Hit-testing uses screen coordinates (raw X/Y), so it works regardless of nesting.
            // The local offset is still applied before dispatching to the child.
            if (ViewUtils.getScreenBounds(veryChild).contains(new Point2(ev.getRawX(), ev.getRawY()))) {

                ev.offsetLocation(-veryChild.getX(), -veryChild.getY());
                if (veryChild.dispatchTouchEvent(ev)) {
                    ev.offsetLocation(veryChild.getX(), veryChild.getY());
                    return true;
                }
                ev.offsetLocation(veryChild.getX(), veryChild.getY());
            }
        }

        // Always reports the event as consumed, even when no child handled it, so parents never
        // receive it.
        return true;

    }

}
