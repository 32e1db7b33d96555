/*
 * Stored shared preferences, with caching disabled, plus a static table of preference keys. When
 * the class loads, the static block registers each key name with its numeric id in Key's map. The
 * ids are not consecutive.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.quran.entity.base.SharedPreferenceEntity;

import java.util.HashMap;
import java.util.Map;

@CacheOptions(enabled = false)
public class SharedPreference extends SharedPreferenceEntity
{
    {
        // Preferences are not removed when their parent is deleted.
        // (was is_parent_deleted_cascaded = false: Common Entity deletes no children)
    }

    static
    {
        // Registering a name twice would replace its earlier Key, because the map is keyed by
        // name.
        Key.register(1L, "appVersion");
        Key.register(3L, "appRunCount");
        Key.register(9L, "activeDownloads");
        Key.register(10L, "deviceId");
        Key.register(11L, "currentUserId");
        Key.register(12L, "appLanguage");
        Key.register(13L, "geoLocation");
        Key.register(14L, "originalMushafPage");
        Key.register(15L, "deviceAutoLock");
        Key.register(16L, "incompleteDownloadAction");
        Key.register(17L, "firstAppUsageDate");
        Key.register(18L, "firstAppUsageHandled");
        Key.register(19L, "receivedInviteCode");
        Key.register(20L, "pushNotificationToken");
        Key.register(21L, "pushNotificationPermissionRequested");
    }

    public static final class Key
    {
        /**
         * Name-to-key map, filled only through register and keyed by the preference name.
         */
        private static final Map<String, Key> keys = new HashMap<String, Key>();

        private Key(long value)
        {
            this.id = value;
        }

        /**
         * Numeric id of the preference, as passed to register.
         */
        private long id;

        public static void register(long keyId, String value)
        {
            Key key = new Key(keyId);
            keys.put(value, key);
        }
    }
}
