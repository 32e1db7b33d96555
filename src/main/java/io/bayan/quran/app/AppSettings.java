/*
 * Reads and writes the app's persistent key-value settings through a static map of
 * SharedPreference entities that is loaded once when the class initialises. Every typed getter
 * goes through getString, and every typed setter goes through setString, so all values are stored
 * as text and parsed back on read. setString writes a single entry straight away and puts it in
 * the map. save() writes every cached entry, and refresh() rebuilds the map from storage. Callers
 * reach the single instance through getInstance() or getSettings(), which return the same object.
 */
package io.bayan.quran.app;

import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.SharedPreference;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// This class stores and retrieves persistent information for the app (such as appLanguage) and
// the currentUserId. This data is stored as SharedPreference entities.

public final class AppSettings
{
    /**
     * Keyed by preference key and filled once, when the singleton is built. Every read goes
     * through this map, so a SharedPreference saved outside this class is not seen here.
     */
    private static Map<String,SharedPreference> cache;
    /**
     * Built eagerly, so all stored preferences are loaded when the class initialises.
     */
    private static AppSettings instance = new AppSettings();
    /**
     * Same object as getSettings().
     */
    public static AppSettings getInstance()
    {
        return instance;
    }

    /**
     * The app settings (appVersion, appRunCount, deviceId, appLanguage, firstAppUsage...) are the
     * stored SharedPreference rows served by this instance.
     */
    public static AppSettings getSettings()
    {
        return instance;
    }

    /**
     * Writes every cached preference that has unsaved changes; returns false if any write fails.
     */
    public final boolean save()
    {
        // The &= is not short-circuit, so every preference is still saved after one fails, and the
        // result reports whether all of them succeeded.
        boolean result = true;
        for (SharedPreference preference : cache.values())
        {
            result &= preference.save(Entity.EMPTY);
        }
        return result;
    }
    /**
     * cache is declared before instance and has no initializer, so the map that refresh() assigns
     * here is not overwritten later during class initialisation.
     */
    private AppSettings()
    {
        refresh();
    }

    /**
     * Replaces the whole cache. If two stored entries share a key, the later one in getAll() wins.
     */
    public static void refresh()
    {
        // A new map is built rather than the old one cleared, so entries that are no longer in
        // storage drop out completely.
        cache = new HashMap<>();
        for (SharedPreference preference : SharedPreference.getAllSharedPreferences())
        {
            cache.put(preference.getKey(), preference);
        }
    }

    private static SharedPreference findPreference(String key)
    {
        // Null means the key has no stored value.
        return cache.containsKey(key) ? cache.get(key) : null;
    }

    public final String getString(String key, String defaultValue)
    {
        String retVal;
        SharedPreference preference = findPreference(key);
        if (preference != null)
        {
            retVal = preference.getValue();
        }
        else
        {
            retVal = defaultValue;
        }

        return retVal;
    }

    /**
     * Saves only when the new value differs from the stored one. Repeating a put with the same
     * value writes nothing. Always returns true. The value must not be null, because value.equals
     * is called on it.
     */
    public final boolean setString(String key, String value)
    {
        SharedPreference preference = findPreference(key);
        if (preference == null)
        {
            // Create a SharedPreference instance if one does not already exist
            preference = new SharedPreference();
            // A new preference has no value yet, so the equals check below is false and it is
            // always saved. Example: the first setString("k","a") creates, saves and caches it; a
            // second setString("k","a") writes nothing.
            preference.setKey(key);
        }
        if (!value.equals(preference.getValue()))
        {
            preference.setValue(String.valueOf(value));
            preference.recursive = false;
            preference.save(Entity.EMPTY);
            // Re-caching makes a newly created preference visible to later reads and to
            // hasCurrentUserId.
            cache.put(key, preference);
        }

        return true;
    }

    public final long getLong(String key, long defaultValue)
    {
        // The default goes in as text, so a missing key parses back to it. A stored value that is
        // not a number is logged and also falls back to the default.
        String strVal = getString(key, String.valueOf(defaultValue));
        try
        {
            // Example: with no stored row, getLong("appRunCount", 0) parses the text "0" and
            // returns 0.
            return Long.parseLong(strVal);
        }
        catch (NumberFormatException e)
        {
            Logger.errorException(e);
        }
        return defaultValue;
    }

    public final boolean setLong(String key, long value)
    {
        return setString(key, String.valueOf(value));
    }

    public final boolean getBoolean(String key, boolean defaultValue)
    {
        // Only "true", in any case, reads as true. Any other stored text reads as false, not as
        // the default.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
    }
    public final boolean putBoolean(String key, boolean value)
    {
        return setString(key, String.valueOf(value));
    }

    public final Language getAppLanguage()
    {
        // -1 marks a language that was never stored; the device language is used instead.
        long storedLanguage = getLong("appLanguage", -1L);

        Language lang = ( storedLanguage == -1L /* never set */ ? Device.getDefaultLanguage() : Language.fromId(storedLanguage) );
        // Both branches pass through validateLanguage, so a device language outside
        // AppBootstrap.supportedLanguages also ends up as Language.DEFAULT.
        return validateLanguage(lang);
    }
    public static Language validateLanguage(Language value)
    {
        // Null, or a language outside the supported set, becomes Language.DEFAULT.
        return value == null || !AppBootstrap.supportedLanguages.contains(value) ? Language.DEFAULT : value;
    }

    public final boolean getOriginalMushafPage() {
        // Unset means true.
        return getBoolean("originalMushafPage", true);
    }

    public final boolean isDeviceAutoLockDisabled()
    {
        // Return the inverse of "deviceAutoLock"
        return !getBoolean("deviceAutoLock", false);
    }
    public final boolean incrementAppRunCount()
    {
        // With no stored count, the first call stores 1.
        long newAppRunCount = getLong("appRunCount", 0) + 1;
        // Example: a stored "4" is read as 4, and "5" is written back.
        return setLong("appRunCount", newAppRunCount);
    }
    public final boolean setCurrentUserId(long userId)
    {
        // Because setString re-caches the entry, hasCurrentUserId returns true immediately after
        // this call.
        return setLong("currentUserId", userId);
    }
    public final boolean hasCurrentUserId()
    {
        // Checks only whether a value exists, not what the value is.
        return findPreference("currentUserId") != null;
    }

    public final Date getFirstAppUsageDate()
    {
        // Read as milliseconds since the epoch. When unset, this is the epoch itself (0).
        return new Date((getLong("firstAppUsageDate",0L)));
    }
    // Stored invite code or an empty String if one does not exist.
    public final String getInviteCode()
    {
        return getString("receivedInviteCode", "");
    }
    public final String getPushToken()
    {
        return getString("pushNotificationToken", "");
    }
    public final boolean setPushToken(String token)
    {
        return setString("pushNotificationToken", token);
    }
    public final boolean isPushNotificationPermissionRequested()
    {
        return getBoolean("pushNotificationPermissionRequested", false);
    }
    public final boolean setPushNotificationPermissionRequested(boolean isRequested)
    {
        return putBoolean("pushNotificationPermissionRequested", isRequested);
    }
    public final boolean clearReceivedInviteCode()
    {
        // True when there is no stored code. Otherwise the result of delete(). The cache entry is
        // removed first, so the code is no longer read even if delete() fails.
        boolean retVal = true;
        SharedPreference inviteCodeRec = findPreference("receivedInviteCode");
        if (inviteCodeRec != null)
        {
            // Remove from cache, if exists
            if (!MapUtils.isEmpty(cache))
            {
                if (cache.containsKey("receivedInviteCode"))
                {
                    cache.remove("receivedInviteCode");
                }
            }

            retVal = inviteCodeRec.delete();
        }

        return retVal;
    }
}
