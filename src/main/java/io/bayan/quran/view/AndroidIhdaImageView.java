/*
 * Inflates a layout with an Ihda page view, a download progress view and a Mushaf cover holder. It
 * shows the user's Ihda image, or a default image when there is none or it fails to load. A mode
 * switches between the page view and the cover. The progress view is tied to the shared
 * DownloadManager. Showing the download info sizes the progress view and binds it without starting
 * a download; onDownloadStarted binds it and starts the manager. If the books cannot be loaded,
 * the binding is undone and the progress view is hidden.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.teldatec.controllers.activities.OnboardingActivity;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.process.DownloadManager;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.views.IhdaPageView;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.graphics.Padding;
import io.bayan.common.util.Units;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.view.page.ImageDownloadView;

/**
 * A {@link AndroidIhdaImageView} that displays the selected {@link IhdaImage}
 */
public class AndroidIhdaImageView extends FrameLayout implements DownloadProcessView.DownloadEventListener {

    /**
     * Rebuilt from the nine-patch height each time the download info is shown, and used to size
     * and place the progress view.
     */
    Padding sizeInfo = new Padding();
    private CompletionListener listener;
    private View mushafCoverViewHolder;
    private IhdaPageView ihdaPageView;
    private View quranCoverArt;
    private int backgroundMode;
    DownloadProcessView downloadProcessView;

    public AndroidIhdaImageView(Context context) {
        this(context, null);
    }

    public AndroidIhdaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidIhdaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.view_ihda_image, this);
        ihdaPageView = (IhdaPageView) findViewById(R.id.ihda_page_view);
        downloadProcessView = (DownloadProcessView) findViewById(R.id.download_process_view);

        mushafCoverViewHolder = findViewById(R.id.mushaf_cover_view_holder);
        quranCoverArt = findViewById(R.id.layout_quran_cover_art);

        // These calls come after the findViewById lookups because their UI runnables use the views
        // found there.
        setIhdaViewBackgroundMode(ImageDownloadView.DownloadMode.MODE_ONE);
        setDownloadInfoHidden(true);
        quranCoverArt.setBackground(UiUtils.createDefaultNinePatch());
        refreshPageView();
    }

    @Override
    public final void onDownloadHidden() {
        // Posted through MainThreadExecutor, so the visibility change runs on the UI thread
        // whatever thread calls it.
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public final void run() {
                downloadProcessView.setVisibility(GONE);
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // While the current activity is an OnboardingActivity, this returns true without
        // dispatching, so the children get no touches there.
        return BayanQuranApplication.getQuranInstance().getCurrentActivity() instanceof OnboardingActivity || super.dispatchTouchEvent(ev);
    }

    public final void refreshPageView() {
        if (ihdaPageView == null) {
            return;
        }

        // When no user image exists, or its directory fails to load, the default image is shown
        // instead.
        IhdaImage image = IhdaImage.findUserImage();
        if (image == null) {
            ihdaPageView.showDefaultImage();
        } else {
            if (!ihdaPageView.loadImage(ResourceLocator.getInstance().getIhdaImageDir(image))) {
                ihdaPageView.showDefaultImage();
            }
        }
    }

    @Override
    public final void onDownloadStarted() {
        bindDownloadManager(true);
    }

    /**
     * Forwards completion to the registered listener; with no listener the call does nothing.
     */
    @Override
    public final void notifyListener() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    public void setDownloadInfoHidden(final boolean hidden) {
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                downloadProcessView.setVisibility(hidden ? GONE : VISIBLE);
                if (!hidden) {
                    // Deferred with post, so the sizing reads this view's width and height in a
                    // later UI pass.
                    AndroidIhdaImageView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProcessView.setStateLinesCount(2);
                            sizeInfo = new Padding(UiUtils.getNinePatchHeight());
                            LayoutParams layoutParams = (LayoutParams) downloadProcessView.getLayoutParams();
                            layoutParams.height = (int) (2 * getResources().getDimension(R.dimen.sign_in_sms_button_height));
                            double ratio = UiUtils.isTablet() ? 1.6 : 1;
                            // The width is the view width minus the scaled nine-patch span and 40
                            // scaled units. With a width of 1080 and a span of 60 on a phone, that
                            // is 1080-60-40 = 980 and a left margin of 50. On a tablet it is
                            // 1080-96-40 = 944 with a margin of 68, so the view stays centred.
                            layoutParams.width = (int) (getWidth() - ratio * sizeInfo.getHorizontalSpan() - Units.scale(40.0));
                            layoutParams.leftMargin = (int) ((getWidth() - layoutParams.width) * 0.5f);
                            // Sets the bottom edge of the progress view sizeInfo.bottom above this
                            // view's bottom edge.
                            layoutParams.topMargin = (int) (getHeight() - sizeInfo.bottom - layoutParams.height);
                            downloadProcessView.setLayoutParams(layoutParams);
                        }
                    });
                    // Binds without starting the manager. This runs right away, before the posted
                    // sizing.
                    bindDownloadManager(false);
                }
            }
        });
    }

    public void setIhdaViewBackgroundMode(int backgroundMode) {
        // The runnable reads the field when it runs, so if this is called twice before then, both
        // runs apply the latest mode.
        this.backgroundMode = backgroundMode;
        TaskScheduler.runOnUi(new Runnable() {

            @Override
            public void run() {
                switch (AndroidIhdaImageView.this.backgroundMode) {

                    case ImageDownloadView.DownloadMode.MODE_ONE:
                        mushafCoverViewHolder.setVisibility(GONE);
                        ihdaPageView.setVisibility(VISIBLE);
                        break;

                    case ImageDownloadView.DownloadMode.MODE_TWO:
                        mushafCoverViewHolder.setVisibility(VISIBLE);
                        ihdaPageView.setVisibility(GONE);
                        break;

                    // Any other mode leaves both views as they are.
                    default:
                        break;
                }
            }
        });

    }

    public void setEventListener(CompletionListener listener) {
        this.listener = listener;
    }

    private void bindDownloadManager(boolean shouldStartDownloadManager) {
        downloadProcessView.setEventListener(this);
        DownloadManager.getInstance().addListener(downloadProcessView);
        // When loadBooks fails, the listener and the progress view registered just above are
        // removed again, and the progress view is hidden.
        if (DownloadManager.getInstance().loadBooks()) {
            if (shouldStartDownloadManager) {
                DownloadManager.getInstance().start();
            }
        } else {
            downloadProcessView.setEventListener(null);
            DownloadManager.getInstance().removeListener(downloadProcessView);
            onDownloadHidden();
        }
    }

    public interface CompletionListener {
        void onComplete();
    }
}
