/*
 * Presents an AndroidIhdaImageView as downloadable content. Its default size is zero, and render
 * draws nothing: it only reports success from a background thread. When a USER_SHOULD_SIGNOUT
 * listener is added, the view gets one SignOutListener, whose completion dispatches that event
 * with no payload. The download-info visibility and the download slot are forwarded straight to
 * the view.
 */
package io.bayan.quran.view.component;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.event.EventBus;
import io.bayan.common.geometry.Size;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.view.AndroidIhdaImageView;
import io.bayan.quran.view.page.ImageDownloadView;
import io.bayan.quran.view.content.DownloadableContentView;

public final class IhdaImagePresenter extends SizedViewPresenter implements DownloadableContentView {
    /**
     * Created on the first USER_SHOULD_SIGNOUT add and reused after that, but set on the view
     * again on every such add.
     */
    SignOutListener signOutListener;

    public IhdaImagePresenter(AndroidIhdaImageView ihdaImageView) {
        super(ihdaImageView);
    }

    @Override
    protected final Size createDefaultSize() {
        return Size.ZERO;
    }

    public final AndroidIhdaImageView getImageView() {
        return (AndroidIhdaImageView) super.getView();
    }

    public final void resetLayout() {
        // Rebuilds the page view and then invalidates it, both on the UI thread.
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                IhdaImagePresenter.this.getImageView().refreshPageView();
                IhdaImagePresenter.this.getImageView().invalidate();
            }
        });
    }

    @Override
    public final Object getData() {
        return (AndroidIhdaImageView) super.getView();
    }

    @Override
    public final void addEventListener(final EventBus.EventKey key) {
        super.addEventListener(key);
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // Only the USER_SHOULD_SIGNOUT key attaches a listener to the view; other keys are
                // only registered with the base class.
                if (key.equals(ImageDownloadView.DownloadAction.USER_SHOULD_SIGNOUT)) {
                    if (signOutListener == null) {
                        signOutListener = new SignOutListener();
                    }
                    getImageView().setEventListener(signOutListener);
                }
            }
        });
    }

    @Override
    public final void render(final VoidCallback callback) {
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public final void setDownloadInfoHidden(boolean hidden) {
        ((AndroidIhdaImageView) super.getView()).setDownloadInfoHidden(hidden);
    }

    @Override
    public final void setDownloadSlot(int downloadSlot) {
        ((AndroidIhdaImageView) super.getView()).setIhdaViewBackgroundMode(downloadSlot);
    }

    private final class SignOutListener implements AndroidIhdaImageView.CompletionListener {
        private SignOutListener() {
        }

        @Override
        public void onComplete() {
            // The event carries no payload.
            dispatchEvent(ImageDownloadView.DownloadAction.USER_SHOULD_SIGNOUT, null);
        }
    }
}
