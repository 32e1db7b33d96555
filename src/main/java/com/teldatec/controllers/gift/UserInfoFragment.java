/*
 * Shows the account view in a fragment nested inside a BookmarksNotesPager. Once the root has laid
 * out, the AccountContainer's view is added, framed to the root's size and reframed whenever the
 * root changes size. Building the options menu calls refresh, which hides the pager's bookmark and
 * note items. refreshUserInfo lets other code reload the account view once the fragment has
 * created it and is attached.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.quran.view.account.AccountContainer;

/**
 * User info fragment.
 */
public final class UserInfoFragment extends BaseFragment implements IhdaFragmentCallback {
  AccountContainer userInfoView;
  ViewGroup rootView;
  /**
   * Last size given to the account view. Each layout pass compares against it, so unchanged sizes
   * skip setFrame.
   */
  MutableSize size;
  /**
   * Set in onCreateView. refreshUserInfo treats null as not yet created.
   */
  private AppCompatActivity appCompatActivity;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Inflated with a null parent, so the layout's root element is not given layout params from
    // any container.
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_info, null);
    appCompatActivity = (AppCompatActivity) getActivity();
    // Opting into the options menu makes onCreateOptionsMenu run, and that is where the parent's
    // items are hidden.
    setHasOptionsMenu(true);

    userInfoView = new AccountContainer();

    // Adding the view waits for the first layout so the root's width and height are known for the
    // frame.
    ViewUtils.runWhenLaidOut(rootView, new Runnable() {
      @Override
      public final void run() {
        rootView.addView((View) userInfoView.getView().getData());

        final Bounds bounds = new Bounds(0, 0, rootView.getWidth(), rootView.getHeight());
        userInfoView.setFrame(bounds);

        size = new MutableSize(rootView.getWidth(), rootView.getHeight());

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
          @Override
          public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                                           final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
            final int width = right - left;
            final int height = bottom - top;
            // The stored size is cast to int before comparing with the new width and height.
            final boolean isWidthChanged = (((int) size.getWidth()) != width);
            final boolean isHeightChanged = (((int) size.getHeight()) != height);

            if (isWidthChanged) {
              size.setWidth(width);
            }

            if (isHeightChanged) {
              size.setHeight(height);
            }

            // setFrame runs only when a dimension actually changed, with bounds read again from
            // the root.
            if (isWidthChanged || isHeightChanged) {
              final Bounds bounds = new Bounds(0, 0, rootView.getWidth(), rootView.getHeight());
              userInfoView.setFrame(bounds);
            }
          }
        });
      }
    });

    return rootView;
  }

  @Override
  public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    refresh();
    
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public final void refresh() {
    // Assumes the parent fragment is a BookmarksNotesPager whose bookmark and note menu items
    // already exist.
    final BookmarksNotesPager parentFragment = (BookmarksNotesPager) getParentFragment();
    parentFragment.getBookmarkMenuItem().setVisible(false);
    parentFragment.getNoteMenuItem().setVisible(false);
  }

  @Override
  public final void onDetach() {
    super.onDetach();

    // Runs after the parent class's onDetach, so the child fragment manager is cleared by
    // reflection once the fragment has left its activity.
    super.resetChildFragmentManager();
  }

  public final synchronized void refreshUserInfo() {
    // Returns without doing anything before onCreateView and while the fragment is not added.
    // Synchronized, so concurrent callers refresh one at a time.
    if (appCompatActivity == null || !isAdded() || (userInfoView == null)) {
      return;
    }

    userInfoView.refresh();
  }
}
