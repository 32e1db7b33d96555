/*
 * Hosts the athkar category list under a toolbar that acts as the activity's action bar.
 * onCreateView inflates the layout, installs the toolbar, titles it with the ATHKAR home item's
 * subtitle, and then posts the building of the CategoryListView to the content holder. Because of
 * that post, the list is attached and framed only after the holder has a real width and height.
 * setTitle changes the action bar only once onCreateView has stored it.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.AthkarActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.Titled;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.athkar.CategoryListView;
import io.bayan.quran.view.component.BasePresenter;

public final class AthkarFragment extends BaseFragment implements Titled {

    private HomeItem athkarCategory;

    private View rootView;

    private AthkarActivity activity;

    private ActionBar actionBar;

    private Toolbar toolbar;

    CategoryListView athkarView;

    ViewGroup contentHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an AthkarActivity; any other host throws
        // ClassCastException here.
        this.activity = (AthkarActivity) getActivity();

        rootView = inflater.inflate(R.layout.fragment_athkar, container, false);

        athkarCategory = AppBootstrap.getAppComponent().getReaderView().findItem(ViewMode.ATHKAR);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar is installed before the action bar is read below, so the bar configured and
        // titled afterwards is the one backed by this toolbar.
        activity.setSupportActionBar(toolbar);
        activity.invalidateOptionsMenu();

        setHasOptionsMenu(true);

        actionBar = activity.getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        setTitle(athkarCategory.subtitle.value());

        actionBar.setIcon(null);

        contentHolder = (ViewGroup) rootView.findViewById(R.id.layout_athkar_content_holder);


        // Posting defers the work until the holder has been laid out, so the width and height used
        // for the frame are not zero.
        contentHolder.post(new Runnable() {
            @Override
            public void run() {
                athkarView = new CategoryListView();
                BasePresenter presenter = (BasePresenter) athkarView.getView();
                // The presenter's host is the active QuranActivity instance, not the
                // AthkarActivity that holds this fragment.
                presenter.setHostActivity(QuranActivity.getActiveInstance());

                View view = (View) athkarView.getView().getData();

                // A view that still has a parent cannot be added to another one (addView throws
                // IllegalStateException), so it is detached first.
                if (view.getParent() != null) {
                    ViewUtils.removeFromParent(view);
                }

                contentHolder.addView(view);
                // The frame is set only once, from the holder's size at this moment; no layout
                // listener updates it later.
                athkarView.setFrame(new Bounds(0, 0, contentHolder.getWidth(), contentHolder.getHeight()));
            }
        });


        return rootView;
    }

    @Override
    public void setTitle(String title) {
        // Titled callers may invoke this before onCreateView has set actionBar; the title is
        // dropped in that case.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

}
