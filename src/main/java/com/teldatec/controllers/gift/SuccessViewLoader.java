/*
 * Builds the success page's subscription view when run from the container's queue, gives its
 * presenter the fragment's activity, and mounts its root view in the fragment's container with a
 * frame the size of that container.
 */
package com.teldatec.controllers.gift;

import android.view.View;


import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.subscription.SubscriptionView;

final class SuccessViewLoader implements Runnable {
    final IhdaSuccessFragment fragment;

    SuccessViewLoader(IhdaSuccessFragment ihdaSuccessFragment) {
        this.fragment = ihdaSuccessFragment;
    }

    @Override
    public final void run() {
        this.fragment.pageView = new SubscriptionView();
        ((BasePresenter) this.fragment.pageView.getView()).setHostActivity(this.fragment.getActivity());
        View view = (View) this.fragment.pageView.getView().getData();
        // addView throws if the child still has a parent, so the view is detached from any earlier
        // parent first.
        if (view.getParent() != null) {
            ViewUtils.removeFromParent(view);
        }
        this.fragment.container.addView(view);
        this.fragment.pageView.setFrame(new Bounds(0.0d, 0.0d, this.fragment.container.getWidth(), this.fragment.container.getHeight()));
    }
}
