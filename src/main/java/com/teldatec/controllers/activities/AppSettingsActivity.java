package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.SettingsFragment;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.resource.Strings;

/**
 * The settings tab screen: hosts SettingsFragment.
 */
public class AppSettingsActivity extends BaseActivity implements Titleable {

    private static AppSettingsActivity instance;

    private SettingsFragment fragment;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static AppSettingsActivity getInstance() {
        return instance;
    }

    /**
     * The preference key stored in the given string resource.
     */
    public static String cA(int keyResId) {
        return BayanApplication.getStringById(keyResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Common.SETTINGS.value());

        fragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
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
