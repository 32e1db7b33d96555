/*
 * Describes the device and app the code runs on: device kind and platform, OS and app versions,
 * screen size and density, model and identifiers, a tablet flag and an Orientation.
 */
package io.bayan.common.device;

import io.bayan.common.geometry.Size;

public interface DeviceInfo {
    DeviceType getType();

    Platform getPlatform();

    String getOsVersion();

    Size getScreenSize();

    Size getDensity();

    String getAppName();

    String getAppVersion();

    String getDeviceId();

    boolean isTablet();

    String getModel();

    Orientation getLocaleInfo();

    String getBuildNumber();
}
