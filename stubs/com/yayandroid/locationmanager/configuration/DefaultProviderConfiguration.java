// Stand-in for com.yayandroid.locationmanager.configuration.DefaultProviderConfiguration (yayandroid
// LocationManager 2.x, not served): how the location is read from android.location. The builder
// fields, private in the library, are public here as the app sets and reads them directly.
package com.yayandroid.locationmanager.configuration;

import com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider;

/**
 * The time and wait periods are fixed in this stub; the library's builder sets them, with separate
 * GPS and network wait periods.
 */
public class DefaultProviderConfiguration {
    /** A last known location younger than this is taken at once (the library's default, 5 minutes). */
    public static final long ACCEPTABLE_TIME_PERIOD = 5 * 60 * 1000;
    /** How long to wait for a fix before failing with a timeout (the library's default, 20 seconds). */
    public static final long WAIT_PERIOD = 20 * 1000;

    private final String gpsMessage;
    private final DialogProvider gpsDialogProvider;

    private DefaultProviderConfiguration(Builder builder) {
        this.gpsMessage = builder.gpsMessage;
        this.gpsDialogProvider = builder.gpsDialogProvider;
    }

    public String gpsMessage() {
        return gpsMessage;
    }

    public DialogProvider gpsDialogProvider() {
        return gpsDialogProvider;
    }

    public static class Builder {
        public String gpsMessage = "";
        public DialogProvider gpsDialogProvider;

        public DefaultProviderConfiguration build() {
            return new DefaultProviderConfiguration(this);
        }
    }
}
