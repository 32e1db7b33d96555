// Stand-in for com.yayandroid.locationmanager.configuration.PermissionConfiguration (yayandroid
// LocationManager 2.x, not served). The builder fields, private in the library, are public here as the
// app sets them directly.
package com.yayandroid.locationmanager.configuration;

import android.Manifest;

import com.yayandroid.locationmanager.helper.StringUtils;
import com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider;
import com.yayandroid.locationmanager.providers.dialogprovider.SimpleMessageDialogProvider;
import com.yayandroid.locationmanager.providers.permissionprovider.DefaultPermissionProvider;
import com.yayandroid.locationmanager.providers.permissionprovider.PermissionProvider;

public class PermissionConfiguration {
    private final PermissionProvider permissionProvider;

    private PermissionConfiguration(Builder builder) {
        this.permissionProvider = builder.permissionProvider;
    }

    public PermissionProvider permissionProvider() {
        return permissionProvider;
    }

    public static class Builder {
        /**
         * Fixed in this stub; the library's builder lets requiredPermissions() replace its default
         * set.
         */
        private static final String[] LOCATION_PERMISSIONS = new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

        public String rationaleMessage = "";
        public DialogProvider rationaleDialogProvider;
        public PermissionProvider permissionProvider;

        /** Without a permission provider, the default one asks for the location permissions, after the rationale message. */
        public PermissionConfiguration build() {
            if (rationaleDialogProvider == null && StringUtils.isNotEmpty(rationaleMessage)) {
                rationaleDialogProvider = new SimpleMessageDialogProvider(rationaleMessage);
            }
            if (permissionProvider == null) {
                permissionProvider = new DefaultPermissionProvider(LOCATION_PERMISSIONS, rationaleDialogProvider);
            }
            return new PermissionConfiguration(this);
        }
    }
}
