/*
 * The two platforms with their display names; isAndroid and isIos fetch the device info from
 * ServiceRegistry.services on each call and compare its platform by identity.
 */
package io.bayan.common.device;

import io.bayan.common.registry.ServiceRegistry;

public enum Platform {
    ANDROID("Android"),
    IOS("iOS");

    public final String mDisplayName;

    Platform(String displayName) {
        mDisplayName = displayName;
    }

    public static boolean isAndroid() {
        return ServiceRegistry.services.getDeviceInfo().getPlatform() == ANDROID;
    }

    public static boolean isIos() {
        return ServiceRegistry.services.getDeviceInfo().getPlatform() == IOS;
    }
}
