/*
 * Shows the user's subscription list in a container that is inflated without a parent and keeps
 * the list's frame matched to the container's size. The SubscriptionListScreen is created right
 * away, but it is attached and framed only after runWhenLaidOut fires. At that point the
 * container's size is also recorded in viewport. A layout-change listener then compares each new
 * size with viewport and re-frames only when the size differs. refresh hides both action items of
 * the parent BookmarksNotesPager and runs every time the options menu is built.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.redeem.SubscriptionListScreen;

public final class UserSubscriptionsFragment extends BaseFragment implements IhdaFragmentCallback {

	/**
	 * The root view that this fragment returns; the presenter's view is added to it once it has
	 * been laid out.
	 */
	ViewGroup container;

	/**
	 * The last container size the page was framed to; it is created in the laid-out callback,
	 * before the layout listener that reads it is added.
	 */
	MutableSize viewport;

	private AppCompatActivity activity;

	SubscriptionListScreen pageView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, final Bundle savedInstanceState) {

		super.onCreateView(inflater, parent, savedInstanceState);

		// Because the layout is inflated with a null parent, the attributes on its XML root are
		// not resolved against a parent.
		this.container = (ViewGroup) inflater.inflate(R.layout.fragment_user_subscriptions, null);

		this.activity = (AppCompatActivity) getActivity();

		setHasOptionsMenu(true);

		pageView = new SubscriptionListScreen();

		ViewUtils.runWhenLaidOut(container, new Runnable() {
			@Override
			public void run() {

				// The cast requires the screen's view to be a BasePresenter, which also provides
				// the Android view added below.
				final BasePresenter presenter = (BasePresenter) pageView.getView();

				presenter.setHostActivity(QuranActivity.getActiveInstance());

				container.addView(presenter.getView());

				Bounds bounds0 = new Bounds(0, 0, container.getWidth(), container.getHeight());
				pageView.setFrame(bounds0);

				// The size is recorded after the first framing, so a layout pass that keeps this
				// size does not frame the page again.
				viewport = new MutableSize(container.getWidth(), container.getHeight());

				container.addOnLayoutChangeListener(new OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

						// For example, a container laid out from left 0 to right 720 gives width
						// 720; if the last recorded width was also 720, nothing changes, but after
						// it grows to 1280 the page is re-framed.
						int width = right - left;

						int height = bottom - top;

						boolean width_changed= false, height_changed = false;

						// The stored size is truncated to int before it is compared with the
						// integer pixel size.
						if ((int) viewport.getWidth() != width) {
							width_changed = true;
							viewport.setWidth(width);
						}

						if ((int) viewport.getHeight() != height) {
							height_changed = true;
							viewport.setHeight(height);
						}

						// Re-frame the page only when the container size actually changed
						if (width_changed || height_changed) {
							Bounds bounds = new Bounds(0, 0, container.getWidth(), container.getHeight());
							pageView.setFrame(bounds);
						}
					}
				});
			}
		});

		return container;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The action items are hidden each time the menu is built, before the parent's menu
		// handling runs.
		refresh();
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public void refresh() {
		// This requires the fragment to be nested inside a BookmarksNotesPager whose primary and
		// secondary action items already exist.
		BookmarksNotesPager bookmarksNotesPager = (BookmarksNotesPager) getParentFragment();
		bookmarksNotesPager.getPrimaryActionItem().setVisible(false);
		bookmarksNotesPager.getSecondaryActionItem().setVisible(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		resetChildFragmentManager();
	}

	public synchronized void refreshView() {
		// The screen is refreshed only while the fragment is attached and the screen exists;
		// otherwise the call does nothing.
		if (activity != null && isAdded() && pageView != null) {
			pageView.refresh();
		}
	}
}
