/*
 * Turns raw touch events on one Android View into HitTester calls: tap, double tap, long press,
 * drag start, drag, drag end and pinch, each with view-local points. The view's touch listener
 * passes every event to a ScaleGestureDetector and then to a GestureDetector. One inner listener
 * serves both, so their callbacks share its state. multiTouch blocks one-finger gestures once a
 * second pointer goes down. mScrolling marks an open drag, so the final up or cancel sends one
 * onDragEnd with the last fling velocity. The listener may be null, and every callback checks for
 * it.
 */
package io.bayan.quran.view.navigation;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import io.bayan.android.util.DimenUtils;
import io.bayan.common.layout.HitTester;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;

/**
 * Gesture handler for android view.
 */
public final class GestureHandler {
    /**
     * Assigned after construction; may stay null, in which case callbacks still return their usual
     * consumed values.
     */
    public HitTester listener;
    private final View mView;
    public final GestureDetector gestureDetector;
    final ScaleGestureDetector scaleDetector;

    public GestureHandler(View view) {
        mView = view;
        GestureListener gestureListener = new GestureListener();
        // The inner listener is both the view's touch listener and the callback for both
        // detectors, so they all share its fields.
        mView.setOnTouchListener(gestureListener);
        gestureDetector = new GestureDetector(view.getContext(), gestureListener);
        scaleDetector = new ScaleGestureDetector(view.getContext(), gestureListener);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

        /**
         * Set when a second pointer goes down and cleared only on up or cancel; while it is true,
         * fling, scroll and long press are ignored.
         */
        private boolean multiTouch;
        /**
         * The last fling velocity in raw pixels per second, or null; it is passed to onDrag and
         * onDragEnd.
         */
        private Offset flingVelocity;
        /**
         * True from the first onScroll of a gesture until the up or cancel that reports onDragEnd.
         */
        private boolean mScrolling;

        public GestureListener() {
        }

        @Override
        public final boolean onTouch(View view, MotionEvent ev) {
            final boolean pointerDown = ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
            if (pointerDown) {
                multiTouch = true;
            }

            // Both detectors receive every event, whatever the other one returns.
            scaleDetector.onTouchEvent(ev);
            boolean handled = gestureDetector.onTouchEvent(ev);

            // The detectors run first, so on a flick the GestureDetector calls onFling for this
            // same up event before this check. That velocity therefore reaches onDragEnd, together
            // with a zero translation.
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (mScrolling) {
                    mScrolling = false;
                    if (listener != null) {
                        Distance translate = new Distance(0.0, 0.0);
                        listener.onDragEnd(new Point2(ev.getX(), ev.getY()), translate, flingVelocity);
                    }
                }

                multiTouch = false;
            }
            // Buttons never report the touch as handled, so their own click handling still runs;
            // other views report the gesture detector's result.
            return !(view instanceof Button) && handled;

        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Returning true for the down event lets GestureDetector go on to report scroll, fling
            // and taps for this gesture.
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                     float velocityY) {
            if (multiTouch) {
                flingVelocity = null;
                return false;
            }

            // Only the vertical speed is tested: if pxToDp of velocityY truncated to int is 0,
            // velocity is stored as null. For example, a flick with velocityY 0 stores null even
            // when velocityX is large.
            if (Math.abs(DimenUtils.pxToDp((int) velocityY)) > 0) {
                flingVelocity = new Offset(velocityX, velocityY);
            } else {
                flingVelocity = null;
            }
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (multiTouch) {
                return false;
            }

            Point2 point2 = new Point2(e2.getX(), e2.getY());

            // The first scroll of a gesture opens the drag; it clears velocity left over from an
            // earlier gesture, but only when a listener is set.
            if (!mScrolling) {
                mScrolling = true;
                if (listener != null) {
                    listener.onDragStart(point2);
                    flingVelocity = null;
                }
            }

            // GestureDetector reports distance as the previous position minus the current one, so
            // negating it gives the drag's forward movement. With no listener, the scroll counts
            // as handled.
            return listener == null || listener.onDrag(point2, new Distance(-distanceX, -distanceY),
                    flingVelocity);
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only after GestureDetector has ruled out a double tap.
            return listener == null || listener.onTap(new Point2(e.getX(), e.getY()));
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap(new Point2(e.getX(), e.getY()));
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            if (multiTouch) {
                return;
            }

            if (listener != null) {
                listener.onLongPress(new Point2(e.getX(), e.getY()));
            }
            super.onLongPress(e);
        }

        /**
         * Returning false leaves the detector's reference span in place, so each getScaleFactor is
         * measured from the pinch's start. onPinch therefore receives a cumulative factor, not a
         * per-event one.
         */
        @Override
        public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            if (listener != null) {
                listener.onPinch(new Point2(scaleGestureDetector.getFocusX(),
                        scaleGestureDetector.getFocusY()), scaleGestureDetector.getScaleFactor());
            }

            // do not consume the scale event
            return false;
        }

        /**
         * A pinch is reported as a drag start at its focus point, and returning true lets the
         * scale gesture continue. onScaleEnd closes it with a zero translation and null velocity,
         * and mScrolling is never set for it.
         */
        @Override
        public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            if (listener != null) {
                listener.onDragStart(new Point2(scaleGestureDetector.getFocusX(), scaleGestureDetector
                        .getFocusY()));
            }
            return true;
        }

        @Override
        public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            if (listener != null) {
                listener.onDragEnd(new Point2(scaleGestureDetector.getFocusX(),
                        scaleGestureDetector.getFocusY()), new Distance(0.0, 0.0), null);
            }
        }

    }
}
