/*
 * Wraps an AndroidPageSliderView, kept in the inherited data field, for page navigation. View
 * updates are posted to the UI thread, the ready notice runs on a background thread, and the
 * slider's drag state decides whether it counts as interactive.
 */
package io.bayan.quran.view.component;

import android.view.View;

import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Page;
import io.bayan.quran.view.AndroidPageSliderView;
import io.bayan.quran.view.navigation.PageSliderHost;

public final class PageSliderComponent extends BasePresenter implements PageSliderHost {
    @Override
    public final View getView() {
        // data must hold an AndroidPageSliderView; getView, getData and getPageSlider all cast it
        // and throw otherwise.
        return (AndroidPageSliderView) data;
    }

    @Override
    public final Object getData() {
        return (AndroidPageSliderView) data;
    }

    public PageSliderComponent(View view) {
        super(view);
    }

    @Override
    public final double getSeekBarWidth() {
        // getDimension returns pixels; the int cast drops the fraction before the value is widened
        // back to double.
        return (int) BayanApplication.getInstance().getResources().getDimension(R.dimen.page_seek_bar_width);
    }

    @Override
    public final void refreshSlider() {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // The popover bounds are updated before invalidate so that the redraw uses them.
                getPageSlider().updatePopoverBounds();
                getPageSlider().invalidate();
            }
        });
    }

    @Override
    public final void notifyReady(final VoidCallback callback) {
        // The callback runs on a background thread, and a null callback is skipped.
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public final AndroidPageSliderView getPageSlider() {
        return (AndroidPageSliderView) data;
    }

    @Override
    public final void setPage(final Page page) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getPageSlider().setPage(page);
            }
        });
    }

    @Override
    public final boolean isInteractive() {
        AndroidPageSliderView pageSliderView = (AndroidPageSliderView) data;
        // Reads the drag flag on the calling thread and returns false while the slider is being
        // dragged.
        return !pageSliderView.pageSlider.dragging;
    }
}
