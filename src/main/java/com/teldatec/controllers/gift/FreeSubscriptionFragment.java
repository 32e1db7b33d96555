/*
 * Shows the free-subscription screen: a toolbar set up as the action bar and titled from the
 * FREE_SUBSCRIPTIONS home item, with two tabs in a ViewPager, one for sending free gifts and one
 * for sharing the app. tabFragments maps each PromoAction to its tab fragment. The map is used to
 * open the initial tab and, on tab selection, to map a position back to an action. The pager's
 * fragments are child fragments, and the child fragment manager is reset when the fragment
 * detaches.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.adapters.ItemPagerAdapter;
import com.teldatec.controllers.menu.Titled;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.promo.PromoCard.PromoAction;

import java.util.EnumMap;
import java.util.Map;

public final class FreeSubscriptionFragment extends BaseFragment implements Titled {

    FreeSubscriptionActivity activity;
    private TabLayout.OnTabSelectedListener pageChangeListener;

    private Toolbar toolbar;
    ViewPager viewPager;

    ItemPagerAdapter pagerAdapter;

    private FreeGiftFragment sendGiftsFragment;
    private ShareAppFragment shareAppFragment;

    private ActionBar actionBar;
    private TabLayout tabLayout;
    
    private HomeItem subscriptionPage;

    private ViewGroup noticeViewHolder;
    private NoticeView noticeView;
    private View rootView;

    /**
     * The tab opened when the view is created.
     */
    private final PromoAction initialTab = PromoAction.SEND_FREE_GIFTS;

    /**
     * Cleared and refilled in every onCreateView, so it always holds the current tab fragments.
     */
    Map<PromoAction, BaseFragment> tabFragments = new EnumMap<>(PromoAction.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (FreeSubscriptionActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_get_free_subscription, container, false);
        // The subtitle of this home item becomes the toolbar title.
        subscriptionPage = AppBootstrap.getAppComponent().getReaderView().findItem(ViewMode.FREE_SUBSCRIPTIONS);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar must become the support action bar before getSupportActionBar is called.
        // Otherwise actionBar would not refer to this toolbar.
        activity.setSupportActionBar(toolbar);
        activity.invalidateOptionsMenu();
        setHasOptionsMenu(true);
        actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        setTitle(subscriptionPage.subtitle.value());
        actionBar.setIcon(null);

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        tabFragments.clear();

        pagerAdapter = new ItemPagerAdapter(activity, getChildFragmentManager());

        // 1 Free Subscriptions
        sendGiftsFragment = new FreeGiftFragment();
        pagerAdapter.addFragment(sendGiftsFragment, Strings.Gift.SEND_FREE_GIFTS.value());
        tabFragments.put(PromoAction.SEND_FREE_GIFTS, sendGiftsFragment);

        // 2. Share App
        shareAppFragment = new ShareAppFragment();
        pagerAdapter.addFragment(shareAppFragment, Strings.App.SHARE_APP_SHARE_WITH_FRIENDS_TITLE.value());
        tabFragments.put(PromoAction.SHARE_THE_APP, shareAppFragment);

        viewPager.setAdapter(pagerAdapter);
        // With two tabs this limit is 1, so the tab that is not showing stays in memory.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        // Select a tab
        viewPager.setCurrentItem(pagerAdapter.getItemPosition(tabFragments.get(initialTab)));

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicatorColor(BayanApplication.getColorById(R.color.tabs_indicator));
        tabLayout.setupWithViewPager(viewPager);

        // The listener is created and added only once per fragment instance.
        if (pageChangeListener == null) {
            pageChangeListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tabIndex) {
                    super.onTabSelected(tabIndex);
                    int pos = tabIndex.getPosition();

                    // Finds the action whose fragment sits at the selected position. Falls back to
                    // SEND_FREE_GIFTS when none matches.
                    PromoAction action = PromoAction.SEND_FREE_GIFTS;
                    BaseFragment fragment = pagerAdapter.getFragment(pos);
                    for (Map.Entry<PromoAction, BaseFragment> e : tabFragments.entrySet()) {
                        if (e.getValue().equals(fragment)) {
                            action = e.getKey();
                            break;
                        }
                    }

                    // Moves the pager to the tab, calls isViewReady on that tab's fragment and
                    // hides the keyboard before the new tab is shown.
                    viewPager.setCurrentItem(pos);
                    pagerAdapter.getFragment(pos).isViewReady();
                    BayanQuranApplication.hideKeyboard(activity);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tabIndex) {
                    super.onTabUnselected(tabIndex);
                    Logger.debug(tabIndex.getText() + " tab unselected!");
                }

                @Override
                public void onTabReselected(TabLayout.Tab tabIndex) {
                    super.onTabReselected(tabIndex);
                    Logger.debug(tabIndex.getText() + " tab Reselected!");
                }
            };
            tabLayout.addOnTabSelectedListener(pageChangeListener);
        }

        noticeViewHolder = (ViewGroup) rootView.findViewById(R.id.frame_layout_notice_view_holder);
        noticeView = null;

        BayanQuranApplication.isEnabledT();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resetChildFragmentManager();
    }

    @Override
    public void setTitle(String title) {
        // actionBar stays null until onCreateView sets it up, so an earlier call does nothing.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

}
