// Stand-in for com.yayandroid.locationmanager.configuration.GooglePlayServicesConfiguration (yayandroid
// LocationManager 2.x, not served). Google Play services can't be had here, so the LocationManager
// stand-in goes to the default providers whether or not this is given.
package com.yayandroid.locationmanager.configuration;

/**
 * Empty here; the library's holds a LocationRequest and fallback options.
 */
public class GooglePlayServicesConfiguration {

    private GooglePlayServicesConfiguration() {}

    public static class Builder {
        public GooglePlayServicesConfiguration build() {
            return new GooglePlayServicesConfiguration();
        }
    }
}
