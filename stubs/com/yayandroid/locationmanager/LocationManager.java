// Stand-in for com.yayandroid.locationmanager.LocationManager (yayandroid LocationManager 2.x, not
// served): asks for the location permission and then reads one location from android.location (see
// DefaultLocationProvider), handing it, or the failure code, to the LocationListener. The app starts
// the flow itself, so the library's internal permissionProvider, permissionGranted and failed are
// public here. Google Play services can't be had here: without a default provider configuration the
// request fails with GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.
package com.yayandroid.locationmanager;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.yayandroid.locationmanager.configuration.LocationConfiguration;
import com.yayandroid.locationmanager.constants.FailType;
import com.yayandroid.locationmanager.helper.LogUtils;
import com.yayandroid.locationmanager.listener.LocationListener;
import com.yayandroid.locationmanager.providers.locationprovider.DefaultLocationProvider;
import com.yayandroid.locationmanager.providers.permissionprovider.PermissionProvider;

public class LocationManager implements PermissionProvider.PermissionListener {
    private final LocationListener listener;
    private final LocationConfiguration configuration;
    private final DefaultLocationProvider activeProvider;
    public final PermissionProvider permissionProvider;

    private LocationManager(Builder builder) {
        this.listener = builder.listener;
        this.configuration = builder.configuration;
        this.activeProvider = new DefaultLocationProvider(builder.context, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }

            @Override
            public void onLocationFailed(int type) {
                failed(type);
            }
        });
        this.permissionProvider = configuration.permissionConfiguration().permissionProvider();
        this.permissionProvider.setContext(builder.context, builder.activity);
        this.permissionProvider.setPermissionListener(this);
    }

    /** The activity hands on the answer to the permission request here. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void cancel() {
        activeProvider.cancel();
    }

    public void permissionGranted(boolean alreadyHadPermission) {
        // The argument is ignored here; the library passes it to the listener's
        // onPermissionGranted, a callback this stub's LocationListener lacks.
        LogUtils.logI("We got permission!");
        if (configuration.defaultProviderConfiguration() == null) {
            failed(FailType.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE);
            return;
        }
        activeProvider.get();
    }

    public void failed(int type) {
        if (listener != null) {
            listener.onLocationFailed(type);
        }
    }

    @Override
    public void onPermissionsGranted() {
        permissionGranted(false);
    }

    @Override
    public void onPermissionsDenied() {
        failed(FailType.PERMISSION_DENIED);
    }

    public static class Builder {
        private final Context context;
        private Activity activity;
        /**
         * Set directly here; the library sets these through the builder's configuration() and
         * notify() methods.
         */
        public LocationConfiguration configuration;
        public LocationListener listener;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public LocationManager build() {
            if (configuration == null) {
                throw new IllegalStateException("You need to specify a LocationConfiguration instance.");
            }
            return new LocationManager(this);
        }
    }
}
