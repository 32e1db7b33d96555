/*
 * Gift tab screen: it sets up the toolbar, then places a new IhdaStartFragment in the content
 * area. While the screen is open it publishes itself through a static field, so other code can
 * reach it and ask for the width of its content area.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.IhdaStartFragment;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;

/**
 * The gift tab screen: hosts IhdaStartFragment.
 */
public class IhdaStartActivity extends BaseActivity implements Titleable {

    private static IhdaStartActivity instance;

    /**
     * The area the start page is laid out in.
     */
    public android.view.View contentView;

    private IhdaStartFragment fragment;

    /**
     * The live instance, or null while the screen is not open.
     */
    public static IhdaStartActivity getInstance() {
        return instance;
    }

    /**
     * The width the start page may use.
     */
    public double getAvailableWidth() {
        // This reads the laid-out width, so it is 0 until the content area has gone through
        // layout.
        return contentView.getWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contentView = findViewById(R.id.layout_fragment_content);
        setTitle(Strings.Gift.SEND.value());
        fragment = new IhdaStartFragment();
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // A second instance created before this one is destroyed has already replaced the field,
        // and this check leaves that instance in place.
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
