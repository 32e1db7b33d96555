// Stand-in for com.yayandroid.locationmanager.providers.locationprovider.DefaultLocationProvider
// (yayandroid LocationManager 2.x, not served): reads one location from android.location.LocationManager.
// A fresh enough last known location is handed on at once; else it waits for the first fix of the GPS
// provider (or of the network provider when GPS is off), and fails with TIMEOUT after the wait period,
// or with NETWORK_NOT_AVAILABLE when neither provider is on.
package com.yayandroid.locationmanager.providers.locationprovider;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration;
import com.yayandroid.locationmanager.helper.LogUtils;
import com.yayandroid.locationmanager.listener.LocationListener;

public class DefaultLocationProvider implements android.location.LocationListener {
    private final Context context;
    private final LocationListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            LogUtils.logI("Couldn't get location in time, timeout.");
            cancel();
            listener.onLocationFailed(FailType.TIMEOUT);
        }
    };
    private LocationManager locationManager;
    private boolean waiting = false;

    public DefaultLocationProvider(Context context, LocationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void get() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // GPS is used alone whenever it is on, with no fallback; the library can ask the user to
        // turn GPS on and turns to the network provider after the GPS wait period.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            LogUtils.logI("Neither GPS nor network provider is enabled.");
            listener.onLocationFailed(FailType.NETWORK_NOT_AVAILABLE);
            return;
        }
        try {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            // Only the age is checked here; the library also requires the last known location to
            // be within its acceptable accuracy.
            if (lastKnown != null
                    && System.currentTimeMillis() - lastKnown.getTime() < DefaultProviderConfiguration.ACCEPTABLE_TIME_PERIOD) {
                LogUtils.logI("LastKnowLocation is usable.");
                listener.onLocationChanged(lastKnown);
                return;
            }
            LogUtils.logI("Ask for location update from " + provider + "...");
            waiting = true;
            // Zero interval and distance here; the library passes its configured required time and
            // distance intervals.
            locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            handler.postDelayed(timeout, DefaultProviderConfiguration.WAIT_PERIOD);
        } catch (SecurityException e) {
            cancel();
            listener.onLocationFailed(FailType.PERMISSION_DENIED);
        }
    }

    public void cancel() {
        handler.removeCallbacks(timeout);
        if (waiting && locationManager != null) {
            locationManager.removeUpdates(this);
        }
        waiting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!waiting) {
            return;
        }
        cancel();
        listener.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
