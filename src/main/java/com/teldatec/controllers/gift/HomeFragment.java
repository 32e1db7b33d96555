/*
 * Hosts the home screen inside the active QuranActivity: it sets up a toolbar, then, once the
 * content holder has been laid out, creates a HomeView, attaches its view and sizes it to the
 * holder. The root view is kept after the first creation, so later onCreateView calls return the
 * same view and only mark the activity stream seen and reload the header and cards. A
 * layout-change listener keeps the HomeView frame in step with the holder's size.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.Titled;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.card.ActivityStream;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.home.HomeView;

public class HomeFragment extends BaseFragment implements Titled {

    private HomeItem homeEntry;
    HomeView quranView;
    /**
     * The holder size last applied; the layout listener compares against it to skip needless frame
     * updates.
     */
    MutableSize layoutSize;

    private QuranActivity activity;
    private View rootView;
    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = QuranActivity.getActiveInstance();
        activity.setHomeScreenActive(true);
        UiUtils.setStatusBarColor(activity, BayanApplication.getColorById(R.color.colorPrimaryDark));
        // Reuse path: the view built earlier is returned, and only its header and cards are
        // refreshed.
        if (rootView != null) {
            if (quranView != null) {
                ActivityStream.getInstance().markAllSeen();
                quranView.headerView.reload();
                quranView.navigationBar.refreshCards(false);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Shifts the whole view down by the status bar height.
        rootView.setY(UiUtils.getStatusBarHeight());

        homeEntry = AppBootstrap.getAppComponent().getReaderView().findItem(ViewMode.HOME);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar becomes the activity's action bar, so the actionBar read next comes from it.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        setTitle(homeEntry.subtitle.value());
        actionBar.setIcon(null);

        final RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layout_home_content_holder);
        // The content size is only known once the layout has been measured
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted runnable, so quranView stays null until the first layout
                // pass, which the reuse path above checks for.
                quranView = new HomeView();
                ((BasePresenter) quranView.getView()).setHostActivity(QuranActivity.getActiveInstance());

                // A view can have only one parent in Android, so it is detached from any earlier
                // holder before being added here.
                View homeView = (View) quranView.getView().getData();
                if (homeView.getParent() != null) {
                    ViewUtils.removeFromParent(homeView);
                }
                layout.addView(homeView);

                layoutSize = new MutableSize(layout.getWidth(), layout.getHeight());
                // The frame excludes the status bar height; for example, a holder of 1080x1920
                // with a 72-pixel status bar gives a 1080x1848 frame.
                quranView.setFrame(new Bounds(0.0, 0.0,
                        layout.getWidth(),
                        layout.getHeight() - UiUtils.getStatusBarHeight()));
                ActivityStream.getInstance().markAllSeen();

                layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        int width = right - left;
                        int height = bottom - top;

                        boolean shouldUpdate = false;
                        // Sizes are compared as ints, so the frame is reset only when the width or
                        // height really changes.
                        if ((int)layoutSize.getWidth() != width) {
                            shouldUpdate = true;
                            layoutSize.setWidth(width);
                        }
                        if ((int)layoutSize.getHeight() != height) {
                            shouldUpdate = true;
                            layoutSize.setHeight(height);
                        }
                        if (shouldUpdate) {
                            quranView.setFrame(new Bounds(0.0, 0.0,
                                    layout.getWidth(),
                                    layout.getHeight() - UiUtils.getStatusBarHeight()));
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public final boolean isViewReady() {
        return super.isViewReady();
    }

    @Override
    public final void setTitle(String title) {
        // Does nothing until onCreateView has set actionBar, so earlier title calls are dropped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
