/*
 * Two static helpers that attach a 200 ms alpha animation with a fast-out-slow-in interpolator to
 * a view. One fades the view from fully opaque to transparent, and the other fades it the opposite
 * way.
 */
package io.bayan.android.util.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class AnimationUtils2 {

    public static void fadeOut(final View view, long delay_millis) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animation.setDuration(200);
        // Clearing first drops any animation already attached, so the new fade replaces it instead
        // of running alongside it.
        view.clearAnimation();
        view.setAnimation(animation);
    }

    public static void fadeIn(final View view, long delay_millis) {
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        animation.setDuration(200);
        view.clearAnimation();
        view.setAnimation(animation);
    }

}
