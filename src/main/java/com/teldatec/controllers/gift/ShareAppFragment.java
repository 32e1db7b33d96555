/*
 * Hosts a SharePromo view inside the inflated layout. After the root's first layout, it posts work
 * to the host activity's root layout. That work adds the promo's view, frames it to the root's
 * size and installs a listener that reframes it whenever the root changes size. The host has to be
 * a FreeSubscriptionActivity, because getActivity is cast to it.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.quran.view.promo.SharePromo;

/**
 * Free subscription method: Share app with friends fragment.
 */
public final class ShareAppFragment extends BaseFragment {
  /**
   * Last size given to the share view. Each layout pass compares against it, so unchanged sizes
   * skip setFrame.
   */
  MutableSize size;
  ViewGroup rootView;
  SharePromo shareView;

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_share_app_with_friends, container, false);
    shareView = new SharePromo();

    ViewUtils.runWhenLaidOut(rootView, new Runnable() {
      @Override
      public final void run() {
        final FreeSubscriptionActivity activity = (FreeSubscriptionActivity) getActivity();
        // Posting to the activity's root layout defers adding the view to a later UI-thread
        // message.
        activity.rootLayout.post(new Runnable() {
          public void run() {
            // The promo's view data is cast to View and added as a child of the root.
            rootView.addView((View) shareView.getView().getData());

            // The frame starts at the origin and matches the root's laid-out width and height.
            final Bounds bounds = new Bounds(0, 0, rootView.getWidth(), rootView.getHeight());
            shareView.setFrame(bounds);

            size = new MutableSize(rootView.getWidth(), rootView.getHeight());
            rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
              @Override
              public final void onLayoutChange(final View view, final int left, final int top, final int right, final int bottom,
                                               final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                // Width and height come from the new edges, e.g. top 0 and bottom 1700 give 1700.
                // The stored size is cast to int before comparing.
                final int width = right - left;
                final int height = bottom - top;
                final boolean isWidthChanged = (((int) size.getWidth()) != width);
                final boolean isHeightChanged = (((int) size.getHeight()) != height);

                if (isWidthChanged) {
                  size.setWidth(width);
                }

                if (isHeightChanged) {
                  size.setHeight(height);
                }

                // setFrame runs only when a dimension actually changed, with bounds read again
                // from the root view.
                if (isWidthChanged || isHeightChanged) {
                  final Bounds bounds = new Bounds(0, 0, rootView.getWidth(), rootView.getHeight());
                  shareView.setFrame(bounds);
                }
              }
            });
          }
        });
      }
    });

    return rootView;
  }
}
