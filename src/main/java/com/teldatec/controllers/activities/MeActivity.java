package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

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
}
