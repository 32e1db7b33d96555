package com.teldatec.controllers.activities;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;

/**
 * Listener of the bottom bar's collapse animation that QuranViewFactory runs: once the animation
 * ends the activity counts its bottom bar as collapsed.
 */
public final class QuranActivity$5 implements ViewPropertyAnimatorListener {
    private final QuranActivity activity;

    public QuranActivity$5(QuranActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
        activity.bottomBarExpanded = false;
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
