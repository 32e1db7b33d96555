/*
 * Qiblah compass: on create it reads the saved prayer times location and the qiblah bearing from
 * it, or shows the location error when there is no location. onResume wires the
 * OrientationTracker's listener and its accelerometer and magnetometer listeners, and onPause
 * unwires them, so the sensors run only while the screen is in front. Each azimuth becomes an
 * angle from 0 to 360 that rotates the arrow and updates the text on the UI thread.
 */
package com.teldatec.controllers.activities;

import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatec.quran.R;

import io.bayan.common.service.location.GeoLocation;
import io.bayan.libraries.orientation.OrientationTracker;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.Strings;

import java.util.Locale;

/**
 * The qiblah compass: the arrow turns with the device so that it points to the qiblah from the
 * saved prayer times location.
 */
public class QiblahActivity extends BaseActivity implements OrientationTracker.OrientationListener {

    public static final int requestCode = 2108;

    private OrientationTracker tracker;
    private ImageView arrowView;
    private TextView angleText;
    private GeoLocation location;
    /**
     * Bearing of the qiblah from the location, in degrees. It stays 0 when the location is null,
     * and onOrientationChanged returns early in that case.
     */
    private double qiblaDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiblah);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Strings.Prayer.QIBLA.value());

        arrowView = (ImageView) findViewById(R.id.image_view_qiblah_arrow);
        angleText = (TextView) findViewById(R.id.text_view_qiblah_angle);
        location = PrayerTimesService.getGeoLocation();
        if (location == null) {
            angleText.setText(Strings.Prayer.LOCATION_ERROR_MESSAGE.value());
        } else {
            qiblaDirection = PrayerTimesService.getQiblaDirection(location);
        }
        arrowView.setImageResource(R.drawable.qiblah_arrow);
        tracker = new OrientationTracker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tracker.listener = this;
        // Both sensors are registered at SENSOR_DELAY_UI, the slower rate meant for screen
        // updates.
        tracker.sensorManager.registerListener(tracker.sensorListener, tracker.accelerometer, SensorManager.SENSOR_DELAY_UI);
        tracker.sensorManager.registerListener(tracker.sensorListener, tracker.magnetometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        // Unregistering the one listener removes it from both sensors.
        tracker.sensorManager.unregisterListener(tracker.sensorListener);
        tracker.listener = null;
        super.onPause();
    }

    @Override
    public void onOrientationChanged(final float azimuth, int accuracy) {
        // Without a location there is no direction, and the error stays
        if (location == null) {
            return;
        }
        // The qiblah's angle from where the device points, e.g. qiblah 120 with the device at 100
        // gives 20 degrees to the right.
        final double angle = ((qiblaDirection - azimuth) % 360 + 360) % 360;
        // Views may only be changed on the UI thread, and this callback is not guaranteed to run
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrowView.setRotation((float) angle);
                angleText.setText(String.format(Locale.ENGLISH, "%s: %.0f\u00B0", Strings.Prayer.QIBLA_DIRECTION_TITLE.value(), angle));
            }
        });
    }
}
