// Stand-in for com.yayandroid.locationmanager.configuration.LocationConfiguration (yayandroid
// LocationManager 2.x, not served). The builder fields, private in the library, are public here as the
// app sets and reads them directly (and itself checks them before build()).
package com.yayandroid.locationmanager.configuration;

public class LocationConfiguration {
    private final PermissionConfiguration permissionConfiguration;
    private final GooglePlayServicesConfiguration googlePlayServicesConfiguration;
    private final DefaultProviderConfiguration defaultProviderConfiguration;

    private LocationConfiguration(Builder builder) {
        this.permissionConfiguration = builder.permissionConfiguration;
        this.googlePlayServicesConfiguration = builder.googlePlayServicesConfiguration;
        this.defaultProviderConfiguration = builder.defaultProviderConfiguration;
    }

    public PermissionConfiguration permissionConfiguration() {
        return permissionConfiguration;
    }

    public GooglePlayServicesConfiguration googlePlayServicesConfiguration() {
        return googlePlayServicesConfiguration;
    }

    public DefaultProviderConfiguration defaultProviderConfiguration() {
        return defaultProviderConfiguration;
    }

    public static class Builder {
        public PermissionConfiguration permissionConfiguration;
        public GooglePlayServicesConfiguration googlePlayServicesConfiguration;
        public DefaultProviderConfiguration defaultProviderConfiguration;

        /**
         * Accepts any fields here; the library's build() throws IllegalStateException when neither
         * the Google Play services nor the default provider configuration is set.
         */
        public LocationConfiguration build() {
            return new LocationConfiguration(this);
        }
    }
}
