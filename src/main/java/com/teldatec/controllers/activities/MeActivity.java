/*
 * Standalone Me screen: a toolbar screen whose content area holds a new BookmarksNotesPager. A
 * page of the pager can take over the action bar, so menu preparation hands the action bar back to
 * this screen's toolbar whenever the menu being prepared is not that toolbar's.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.teldatec.controllers.gift.BookmarksNotesPager;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;

/**
 * The Me screen on its own: hosts BookmarksNotesPager, opened at the section set on the pager.
 */
public class MeActivity extends BaseActivity {

    public static final int REQUEST_CODE = 2109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.User.ME.value());
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, new BookmarksNotesPager()).commit();
    }

    /**
     * The pager's Acme Pro page makes its own hidden toolbar the action bar when it is built; Me's
     * toolbar takes it back, so the pager's items show on Me's toolbar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Comparing the two menus detects the takeover without extra state. Once the toolbar is
        // the action bar again, the menus match and nothing is reset.
        if (menu != toolbar.getMenu()) {
            setSupportActionBar(toolbar);
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
