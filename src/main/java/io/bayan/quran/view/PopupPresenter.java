/*
 * Singleton Transport that shows text tips as popovers over the current activity. show posts the
 * tip, anchored at the given bounds, to the UI thread, while hide closes the tip directly on the
 * calling thread.
 */
package io.bayan.quran.view;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.layout.linear.Transport;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.popover.PopoverLauncher;

public final class PopupPresenter implements Transport {

    private static PopupPresenter instance = new PopupPresenter();

    public static PopupPresenter getInstance() {
        return instance;
    }

    private PopupPresenter() {

    }

    @Override
    public void show(final String content, final Bounds bounds) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                PopoverLauncher.showTip(BayanApplication.getInstance().getCurrentActivity(), content, bounds);
            }
        });
    }

    @Override
    public void hide() {
        PopoverLauncher.closeTip();
    }
}
