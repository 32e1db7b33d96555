/*
 * Extends ValueAnimator with a start and an end Bounds, and adds a method that blends each
 * coordinate and dimension linearly between them by elapsed play time over the animator's
 * duration.
 */
package io.bayan.android.util.animation;

import android.animation.ValueAnimator;

import io.bayan.common.geometry.Bounds;

public final class BoundsAnimator extends ValueAnimator {
    private Bounds startBounds;
    private Bounds endBounds;

    public BoundsAnimator(Bounds startBounds, Bounds endBounds) {
        this.startBounds = startBounds;
        this.endBounds = endBounds;
    }

    public final Bounds interpolate(long playTime) {

        long duration = getDuration();
        // The fraction is not clamped. With duration 200 and playTime 50 it is 0.25, so an x going
        // from 0 to 100 comes out as 25. A playTime of 300 gives 1.5 and overshoots to 150.
        double fraction = (double)playTime / (double)duration;

        double x = startBounds.getX() + (endBounds.getX() - startBounds.getX()) * fraction;
        double y = startBounds.getY() + (endBounds.getY() - startBounds.getY()) * fraction;
        double width = startBounds.getWidth() + (endBounds.getWidth() - startBounds.getWidth())  * fraction;
        double height = startBounds.getHeight() + (endBounds.getHeight() - startBounds.getHeight()) * fraction;

        return new Bounds(x, y, width, height);
    }

}
