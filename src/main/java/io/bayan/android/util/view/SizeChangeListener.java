/*
 * Layout change listener that runs a given action only when the view's laid-out width or height
 * differs from the size it last stored, so moves that keep the size are ignored.
 */
package io.bayan.android.util.view;

import android.view.View;

import io.bayan.common.geometry.MutableSize;

public final class SizeChangeListener implements View.OnLayoutChangeListener {

    final Runnable action;
    public MutableSize lastSize;

    public SizeChangeListener(Runnable action) {
        this.action = action;
        lastSize = new MutableSize();
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        boolean shouldRun = false;

        // With a null action nothing happens and lastSize is never updated.
        if (action != null) {

            int newWidth = right - left;
            int newHeight = bottom - top;

            // Both dimensions are compared and stored before the action runs, so it fires at most
            // once per callback. Stored sizes are truncated to int for the comparison.
            if ((int)lastSize.getWidth() != newWidth) {
                shouldRun = true;
                lastSize.setWidth(newWidth);
            }

            if ((int)lastSize.getHeight() != newHeight) {
                shouldRun = true;
                lastSize.setHeight(newHeight);
            }

            if (shouldRun) {
                action.run();
            }

        }
    }
}
