package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.widget.Toolbar;

import com.teldatec.controllers.gift.AnnouncementFragment;
import com.teldatec.quran.R;

import io.bayan.quran.entity.base.AnnouncementEntity;

/**
 * Shows one announcement (extra "announcementId") full screen under a toolbar.
 */
public class AnnouncementActivity extends BaseActivity {

    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        AnnouncementFragment fragment = new AnnouncementFragment();
        fragment.announcement = AnnouncementEntity.getAnnouncement(getIntent().getLongExtra("announcementId", -1L));
        getFragmentManager().beginTransaction().replace(R.id.layout_announcement_content, fragment).commit();
    }
}
