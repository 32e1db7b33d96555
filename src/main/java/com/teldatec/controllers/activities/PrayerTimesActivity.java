/*
 * Prayer times tab screen: a toolbar screen whose content area holds a new PrayerTimesFragment.
 * The static instance field holds the live screen from onCreate until onDestroy, so other code can
 * reach it. setTitle is exposed through Titleable and passes straight to the activity's own
 * setTitle.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.PrayerTimesFragment;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;

/**
 * The prayer times tab screen: hosts PrayerTimesFragment.
 */
public class PrayerTimesActivity extends BaseActivity implements Titleable {

    private static PrayerTimesActivity instance;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static PrayerTimesActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Prayer.PRAYER_TIMES.value());
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, new PrayerTimesFragment()).commit();
    }

    @Override
    protected void onDestroy() {
        // Only this instance's own reference is cleared, so an instance created before this one
        // was destroyed stays reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}
