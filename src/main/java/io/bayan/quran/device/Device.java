package io.bayan.quran.device;

import io.bayan.common.Language;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.device.DeviceType;
import io.bayan.common.device.Orientation;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.entity.base.DeviceEntity;
import io.bayan.quran.user.User;

import java.util.List;
import java.util.Locale;

/**
 * Quran App specific {@link DeviceEntity}
 */
public class Device extends DeviceEntity {

    /**
     * Cached after the first successful lookup and kept until clearCurrent() runs, so a logout or
     * account switch has to call clearCurrent() or a stale device stays in use.
     */
    private static Device currentDevice;

    /**
     * Get the current device from the entity store if the user is logged in
     */
    public static Device getCurrent() {
        if (currentDevice == null) {

            // A logged-out user gets null and nothing is cached, so the lookup runs again on the
            // next call.
            if (!User.isLoggedIn()) {
                return null;
            }

            // Linear scan for the stored device whose id matches this device's id; if none
            // matches, the cache stays null and the scan repeats on every call.
            List<Device> deviceList = EntityStore.getInstance().findAll(Device.class);
            for (Device device : deviceList) {
                if (ServiceRegistry.services.getDeviceInfo().getDeviceId().equals(device.getUniqueIdentifier())) {
                    currentDevice = device;
                    break;
                }
            }
        }
        return currentDevice;
    }

    public static void clearCurrent() {
        currentDevice = null;
    }

    public static Language getDefaultLanguage() {
        return Language.fromLocale(Locale.getDefault());
    }

    /**
     * Indicates if the device is a tablet
     */
    public static boolean isTablet() {
        // Any device type other than TABLET counts as a phone for isPhone().
        return ServiceRegistry.services.getDeviceInfo().getType() == DeviceType.TABLET;
    }

    /**
     * Indicates if the device is a phone
     */
    public static boolean isPhone() {
        return !isTablet();
    }

    /**
     * Check if the screen is small or not
     */
    public static boolean isSmallScreen() {
        // Screens with a reported size under 2.125 count as small; the units are whatever
        // getScreenSize() returns (its width, in inches).
        return ServiceRegistry.services.getDeviceInfo().getScreenSize().getWidth() < 2.125;
    }

    /**
     * Get the platform info of the device
     */
    public static Orientation getPlatformInfo() {
        return ServiceRegistry.services.getDeviceInfo().getLocaleInfo();
    }

}
