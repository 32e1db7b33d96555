/*
 * Feeds every touch that passes through the frame to a GestureDetector from onInterceptTouchEvent,
 * while leaving interception to FrameLayout so children still get the events. onScroll sets
 * sliding, and ACTION_UP or ACTION_CANCEL clears it. onDown reports a press to the subclass only
 * when no slide is under way. Subclasses implement onPressWhenIdle, and the constructor inflates
 * the player panel layout into them.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Base of the player panels: a frame that watches the touches passing through it. A touch that
 * lands while no slide is under way is handed to {@link #onPressWhenIdle(MotionEvent)}.
 */
public abstract class SlidingView extends FrameLayout implements GestureDetector.OnGestureListener
{
    /**
     * Told about the panel's slides; set with {@link #setSliderEvents(OnSlidingListener)}.
     */
    public interface OnSlidingListener
    {
    }

    protected boolean pressEnabled = true;
    protected boolean sliding;
    protected OnSlidingListener sliderEvents;
    private final GestureDetector gestureDetector;

    public SlidingView(Context context)
    {
        this(context, null);
    }

    public SlidingView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, this);
        inflate(context, com.teldatec.quran.R.layout.view_audio_player_panel, this);
    }

    public void setSliderEvents(OnSlidingListener listener)
    {
        sliderEvents = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // Intercepting is called for events on their way to children, so the detector sees
        // gestures that a child goes on to handle. What the detector returns is ignored.
        gestureDetector.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
        {
            sliding = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    protected abstract void onPressWhenIdle(MotionEvent e);

    @Override
    public boolean onDown(MotionEvent e)
    {
        // At ACTION_DOWN, sliding still holds the previous gesture's state, which that gesture's
        // UP or CANCEL normally cleared.
        if (!sliding)
        {
            onPressWhenIdle(e);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Any scroll movement marks a slide until the gesture ends.
        sliding = true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
}
