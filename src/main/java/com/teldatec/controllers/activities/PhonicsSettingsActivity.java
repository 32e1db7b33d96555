/*
 * Phonics options popover with one check box, which starts from the saved phonics-silent setting.
 * Each change writes the setting, tells the tablet player view through its phonics settings
 * listener when that view exists, and sets the result to OK so the caller knows a setting changed.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;
import com.teldatec.views.AudioPlayerTabletView;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

/**
 * The phonics options: pause after every segment. The choice is saved and handed to the player
 * view's phonics settings listener.
 */
public class PhonicsSettingsActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonics_settings);
        CheckBox pause = (CheckBox) findViewById(R.id.check_box_phonics_pause);
        pause.setText(Strings.Phonics.PAUSE_BETWEEN_SEGMENTS.value());
        pause.setChecked(UserSettings.getInstance().isAudioPlayerPhonicsSilent());
        // The listener is attached after setChecked, so filling in the saved value does not count
        // as a change.
        pause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.getInstance().setBoolean("audioPlayerPhonicsSilent", isChecked);
                AudioPlayerTabletView playerView = UiUtils.getTabletPlayerView();
                // When there is no player view, only the setting is saved.
                if (playerView != null) {
                    playerView.getPhonicsSettingsListener().onCompleted(isChecked);
                }
                setResult(RESULT_OK);
            }
        });
    }
}
