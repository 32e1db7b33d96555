package io.bayan.quran.view.component;

import android.view.View;

import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.callback.ResultCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Page;
import io.bayan.quran.view.AndroidPageSliderView;
import io.bayan.quran.view.contract.PageSliderView;

/**
 * Presenter for AndroidPageSliderView. The constructor's view must be that type, or the casts
 * throw.
 */
public final class PageSliderComponent extends BasePresenter implements PageSliderView {
    @Override
    public final View getView() {
        return (AndroidPageSliderView) view;
    }

    @Override
    public final Object getViewObject() {
        return (AndroidPageSliderView) view;
    }

    public PageSliderComponent(View view) {
        super(view);
    }

    @Override
    public final double getSeekBarWidth() {
        // Truncated to whole pixels before being widened to double.
        return (int) BayanApplication.getContext().getResources().getDimension(R.dimen.page_seek_bar_width);
    }

    @Override
    public final void refreshSlider() {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getPageSlider().updatePopoverBounds();
                getPageSlider().invalidate();
            }
        });
    }

    @Override
    public final void notifyReady(final ResultCallback callback) {
        // With no view work to do, readiness is reported on a background thread. A null callback
        // is ignored.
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
        return (AndroidPageSliderView) view;
    }

    @Override
    public final void setPage(final Page page) {
        io.bayan.android.util.mainthread.MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                getPageSlider().setPage(page);
            }
        });
    }

    @Override
    public final boolean isInteractive() {
        AndroidPageSliderView pageSliderView = (AndroidPageSliderView) view;
        // This returns the inverse of the slider's interactive flag.
        return !pageSliderView.pageSlider.interactive;
    }
}
