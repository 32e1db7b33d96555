/*
 * Lets children receive each touch as usual, but reports as handled only what the shared gesture
 * detector from QuranViewFactory returns.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import io.bayan.quran.view.navigation.QuranViewFactory;

public class AndroidInstantContentView extends FrameLayout {

    public AndroidInstantContentView(Context context) {
        this(context, null);
    }

    public AndroidInstantContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidInstantContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The result of the normal dispatch is discarded, so a child consuming the event does not
        // decide the return value.
        super.dispatchTouchEvent(ev);
        return QuranViewFactory.getInstance().gestureHandler.gestureDetector.onTouchEvent(ev);
    }
}
