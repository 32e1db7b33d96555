package com.teldatec.controllers.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.teldatec.controllers.gift.GiftBoxFragment;
import com.teldatec.controllers.gift.IhdaInfoFragment;
import com.teldatec.quran.R;

import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.resource.Strings;

/**
 * The gift box: received and sent gifts on two tabs; a gift opens its info page on top.
 */
public class IhdaBoxActivity extends BaseActivity {

    public static final int requestCode = 2102;

    /**
     * The two tabs of the box.
     */
    public static final class TabType {
        public static final int RECEIVED = 0;
        public static final int SENT = 1;

        private TabType() {
        }
    }

    /**
     * A received gift to open as soon as the box shows it (set before the box is started).
     */
    private static UserIhda pendingIhda;

    public int currentTab = TabType.RECEIVED;

    public static void setPendingIhda(UserIhda ihda) {
        pendingIhda = ihda;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihda_box);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Gift.GIFTBOX.value());

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(Strings.Gift.RECEIVED.value()), true);
        tabLayout.addTab(tabLayout.newTab().setText(Strings.Gift.SENT.value()));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition() == 0 ? TabType.RECEIVED : TabType.SENT);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(TabType.RECEIVED);
    }

    private void showTab(int tab) {
        currentTab = tab;
        getFragmentManager().popBackStackImmediate();
        GiftBoxFragment fragment = GiftBoxFragment.newInstance(true);
        if (tab == TabType.RECEIVED && pendingIhda != null) {
            fragment.pendingGift = pendingIhda;
            pendingIhda = null;
        }
        getFragmentManager().beginTransaction().replace(R.id.layout_ihda_box_content, fragment).commitAllowingStateLoss();
    }

    /**
     * Opens the gift's info page above the list; back returns to the list. userIhda is null for
     * a sent gift.
     */
    public void showInfo(Ihda ihda, UserIhda userIhda) {
        IhdaInfoFragment fragment = new IhdaInfoFragment();
        fragment.ihda = ihda;
        fragment.userIhda = userIhda;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_ihda_box_content, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
