/*
 * Starts the app. After the storage check it records the first-run date and passes any launch link
 * to GiftService. It then opens QuranActivity or OnboardingActivity, depending on the navigator
 * stage, and finishes itself.
 */
package com.teldatec.controllers.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.quran.R;

import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.service.gift.GiftService;

/**
 * The launcher, also opened by AlarmReceiver from a notification. It checks the storage, records
 * the first run, reads a gift link, and hands on to the activity of the navigator's stage:
 * onboarding at start, the reader when the app already runs in the Quran stage.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Without storage the dialog shown here closes this activity.
        if (!StoragePaths.checkStorageAvailable(this)) {
            // Returns before the first-run record, link parsing and navigation, so none of them
            // happen without storage.
            return;
        }

        BayanQuranApplication.initFirstRunDate();

        Uri link = getIntent().getData();
        if (link != null) {
            GiftService.getInstance().parseGiftId(link.toString());
        }

        Class<?> next = Navigator.getStage() == Navigator.Stage.QURAN ? QuranActivity.class : OnboardingActivity.class;
        Intent intent = new Intent(this, next);
        // No transition animation is shown between the splash and the next screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

        // Called last, after the next screen has been requested and this one finished.
        BayanQuranApplication.onStartupComplete();
    }
}
