/*
 * Hosts the final page of the gift maker, which shows a subscription view built after the
 * container is created and relabels the shared next menu item as the gift box. Next returns the
 * user to the box and Home finishes the activity. getMessage always returns null, so this page
 * never blocks navigation.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.messages.IhdaPageCallback;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.subscription.SubscriptionView;

public final class IhdaSuccessFragment extends BaseFragment implements IhdaPageCallback, IhdaMakerActivity.Refreshable, IhdaFragmentCallback {
    private IhdaMakerActivity activity;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                default:
                    return;
            }
        }
    };
    ViewGroup container;
    SubscriptionView pageView;

    public static IhdaSuccessFragment newInstance() {
        return new IhdaSuccessFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        this.container = (ViewGroup) layoutInflater.inflate(R.layout.fragment_ihda_maker_success, null);
        this.activity = (IhdaMakerActivity) getActivity();
        setHasOptionsMenu(true);
        // Posting hands the build to SuccessViewLoader on the view's queue, which reads the
        // container's width and height when it runs instead of during creation.
        this.container.post(new SuccessViewLoader(this));
        return this.container;
    }

    @Override
    public final void refreshContent() {
    }

    @Override
    public final void refresh() {
        // Only the title changes here; the icon is not cleared as it is on the image page.
        MenuItem nextMenuItem = this.activity.getNextMenuItem();
        if (nextMenuItem != null) {
            nextMenuItem.setTitle(Strings.Gift.GIFTBOX.value());
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        refresh();
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                // Home finishes the activity directly here, whereas the image page calls the
                // activity's close().
                this.activity.finish();
                return true;
            case R.id.next:
                this.activity.returnToBox();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final String getMessage() {
        return null;
    }
}
