/*
 * Reminder options screen of one prayer: it reads the PrayerSlot extra, titles the toolbar with
 * the slot's name (or a generic title when the extra is absent), and passes the same slot to a new
 * PrayerOptionsFragment in the content area.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.teldatec.controllers.gift.PrayerOptionsFragment;
import com.teldatec.quran.R;

import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.resource.Strings;

/**
 * The reminder options of one prayer (extra PrayerOptionsFragment.ARG_PRAYER). The result is OK
 * when a reminder was changed.
 */
public class PrayerOptionsActivity extends BaseActivity {

    public static final int requestCode = 2106;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_screen);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        PrayerSlot slot = (PrayerSlot) getIntent().getSerializableExtra(PrayerOptionsFragment.ARG_PRAYER);
        setTitle(slot == null ? Strings.Prayer.PRAYER_OPTIONS.value() : slot.getDisplayName().value());
        // The result stays cancelled unless something sets it later, so backing out reports no
        // change.
        setResult(RESULT_CANCELED);

        PrayerOptionsFragment fragment = new PrayerOptionsFragment();
        Bundle arguments = new Bundle();
        // A null slot is passed on as it is.
        arguments.putSerializable(PrayerOptionsFragment.ARG_PRAYER, slot);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_content, fragment).commit();
    }
}
