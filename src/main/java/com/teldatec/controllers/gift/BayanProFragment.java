/*
 * Shows the subscription screen in a fragment that runs either standalone, with its own app bar
 * and bottom padding, or embedded in a parent pager that owns the options menu. The hostedByMe
 * flag, read from the arguments, picks between the two. The layout is inflated once and reused on
 * later onCreateView calls. On first creation the toolbar is set up and a SubscriptionController
 * is created. After layout, the presenter's view is added to the content holder, and a layout
 * listener keeps the presenter's frame in step with the holder's size.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.controllers.menu.Titled;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.subscription2.SubscriptionController;

public class BayanProFragment extends BaseFragment implements IhdaFragmentCallback, Titled {

    /**
     * Last seen size of the content holder, compared as ints in the layout listener; it stays null
     * until the post-layout runnable first runs.
     */
    MutableSize viewportSize;
    SubscriptionController presenter;
    ViewGroup rootView;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private AppCompatActivity activity;
    /**
     * True when the fragment is embedded in a parent fragment; it stays false if no arguments were
     * set.
     */
    boolean hostedByMe;
    private View appBarLayout;

    /**
     * The argument key is written here and read in onCreateView as a separate literal, so both
     * strings must stay identical.
     */
    public static BayanProFragment newInstance(boolean hostedByMe) {
        BayanProFragment fragment = new BayanProFragment();

        Bundle args = new Bundle();
        String HOSTED_BY_ME_FRAGMENT = "HOSTED_BY_ME_FRAGMENT";
        args.putBoolean(HOSTED_BY_ME_FRAGMENT, hostedByMe);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // set status bar color
        if (activity instanceof QuranActivity) {
            ((QuranActivity) activity).setStatusBarVisible(true);
            UiUtils.setStatusBarColor((QuranActivity) activity, BayanApplication.getColorById(R.color.colorPrimaryDark));
        }

        // Heavy object; don't reconstruct each time.
        if (rootView != null) {
            // On a repeat call the existing view and controller are kept and only the controller's
            // screen is reset and refreshed; arguments, toolbar and title are not processed again.
            if (presenter != null) {
                SubscriptionController presenter = this.presenter;
                presenter.showInitialScreen();
                if (presenter.currentScreen != null) {
                    presenter.currentScreen.refresh();
                }
            }
            return rootView;
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bayan_pro_beta, null);
        appBarLayout = rootView.findViewById(R.id.layout_app_bar);

        Bundle args = getArguments();
        if (args != null) {
            String HOSTED_BY_ME_FRAGMENT = "HOSTED_BY_ME_FRAGMENT";
            hostedByMe = args.getBoolean(HOSTED_BY_ME_FRAGMENT);
        }
        // Standalone: the root is shifted down by the status bar height and padded by the bottom
        // navigation height so content clears both bars.
        if (!hostedByMe) {
            rootView.setY(UiUtils.getStatusBarHeight());
            rootView.setPadding(0, 0, 0, (int) BayanApplication.getDimensionById(R.dimen.bottom_navigation_height));
            appBarLayout.setVisibility(View.VISIBLE);
        }

        // Embedded: the options menu is enabled so onCreateOptionsMenu runs and can hide the
        // parent's menu items.
        if (hostedByMe) {
            setHasOptionsMenu(true);
            rootView.setPadding(0, 0, 0, 0);
            appBarLayout.setVisibility(View.GONE);
        }

        toolbar = rootView.findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar even when the app bar is hidden; setTitle
        // works only after actionBar is assigned here.
        activity.setSupportActionBar(toolbar);
        actionBar = activity.getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        if (!hostedByMe) {
            // Only the standalone mode gets a title, taken from the waitlist home item's subtitle;
            // if that item is missing, no title is set.
            HomeItem subTag = AppBootstrap.getAppComponent().getReaderView().findItem(ViewMode.WAITLIST);
            if (subTag != null) {
                setTitle(subTag.subtitle.value());
            }
        }
        actionBar.setIcon(null);

        presenter = new SubscriptionController();
        // This cast assumes the controller's view is a BasePresenter, whose view is later added to
        // the content holder.
        BasePresenter basePresenter = (BasePresenter) presenter.getView();
        basePresenter.setHostActivity(QuranActivity.getActiveInstance());

        // Waiting for layout and then posting gives the content holder its measured size before
        // the frame is computed from it.
        ViewUtils.runWhenLaidOut(rootView, new Runnable() {
            @Override
            public void run() {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup layoutBayanProContentHolder = rootView.findViewById(R.id.layout_bayan_pro_content_holder);
                        layoutBayanProContentHolder.addView(basePresenter.getView());
                        viewportSize = new MutableSize(layoutBayanProContentHolder.getWidth(), layoutBayanProContentHolder.getHeight());

                        // Standalone mode subtracts the status bar height because the root was
                        // moved down by that amount. For example, a 1080x1920 holder with a 72 px
                        // status bar gives bounds of 1080x1848.
                        Bounds bounds = hostedByMe ?
                                new Bounds(0.0, 0.0, layoutBayanProContentHolder.getWidth(), layoutBayanProContentHolder.getHeight()) :
                                new Bounds(0.0, 0.0, layoutBayanProContentHolder.getWidth(), layoutBayanProContentHolder.getHeight() - UiUtils.getStatusBarHeight());
                        presenter.setFrame(bounds);

                        // Any size change?
                        layoutBayanProContentHolder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                int newViewportWidth = right - left;
                                int newViewportHeight = bottom - top;

                                boolean widthChanged = false;
                                boolean heightChanged = false;

                                // setFrame is called again only when a dimension really changed,
                                // so ordinary layout passes of the same size don't re-layout the
                                // presenter.
                                if ((int) viewportSize.getWidth() != newViewportWidth) {
                                    widthChanged = true;
                                    viewportSize.setWidth(newViewportWidth);
                                }

                                if ((int) viewportSize.getHeight() != newViewportHeight) {
                                    heightChanged = true;
                                    viewportSize.setHeight(newViewportHeight);
                                }

                                // Re-layout required?
                                if (widthChanged || heightChanged) {
                                    Bounds bounds1 = hostedByMe ?
                                            new Bounds(0.0, 0.0, layoutBayanProContentHolder.getWidth(), layoutBayanProContentHolder.getHeight()) :
                                            new Bounds(0.0, 0.0, layoutBayanProContentHolder.getWidth(), layoutBayanProContentHolder.getHeight() - UiUtils.getStatusBarHeight());
                                    presenter.setFrame(bounds1);
                                }
                            }
                        });
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Embedded mode hides the parent's menu items each time the menu is built.
        if (hostedByMe) {
            refresh();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void refresh() {
        if (hostedByMe) {
            // The cast requires the parent fragment to be a BookmarksNotesPager whenever
            // hostedByMe is true.
            BookmarksNotesPager bookmarksNotesPager = (BookmarksNotesPager) getParentFragment();
            bookmarksNotesPager.getPrimaryMenuItem().setVisible(false);
            bookmarksNotesPager.getSecondaryMenuItem().setVisible(false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only embedded instances reset their child fragment manager when detached.
        if (hostedByMe) {
            resetChildFragmentManager();
        }
    }

    @Override
    public final void setTitle(String title) {
        // Calls made before onCreateView assigns actionBar are ignored.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
