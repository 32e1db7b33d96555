/*
 * Shows a popover with a single checkbox that turns pinch to zoom on or off in UserSettings. The
 * setting is written the moment the box is toggled, and the activity result tells the caller
 * whether anything changed.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

/**
 * The page display options: pinch to zoom. The result is OK when an option changed.
 */
public class PageSettingActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2206;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_setting);
        // Stays RESULT_CANCELED unless the checkbox is toggled, and any toggle switches it to OK.
        setResult(RESULT_CANCELED);
        CheckBox pinchToZoom = (CheckBox) findViewById(R.id.check_box_pinch_to_zoom);
        pinchToZoom.setText(Strings.Quran.PINCH_TO_ZOOM.value());
        pinchToZoom.setChecked(UserSettings.getInstance().isPinchToZoomEnabled());
        pinchToZoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserSettings.getInstance().setPinchToZoomEnabled(isChecked);
                setResult(RESULT_OK);
            }
        });
    }
}
