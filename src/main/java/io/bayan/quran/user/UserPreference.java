/*
 * Stores named user preferences as entities whose ids are derived from the preference's key,
 * device and session. The static block registers every known key with a numeric keyId and a device
 * or session scope in PreferenceMeta. A separate fixed list, sessionKeys, decides which keys
 * actually keep a session. A three-level static cache (device, then session, then key) is filled
 * by loadCache from listAll for a logged-in user and updated after each successful save.
 * normalizeValues zeroes the stored session for keys outside sessionKeys, and assignId turns
 * keyId, device id and session id into one long id.
 */
package io.bayan.quran.user;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.base.UserPreferenceEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@CacheOptions(enabled = false)
public class UserPreference extends UserPreferenceEntity {
    /**
     * Maps device to session to key. A null device or null session is itself a map key, so
     * unscoped preferences sit under the null entries. The field stays null until loadCache or
     * clearCache runs.
     */
    private static Map<Device, Map<Session, Map<String, UserPreference>>> cache;

    static {
        // Registration runs once when the class loads. A repeated key string throws InternalError;
        // a repeated keyId is not checked. assignId relies on every saved key being registered
        // here.
        PreferenceMeta.addDeviceScoped(1L, "shouldWaitForMainIhda");
        PreferenceMeta.addDeviceScoped(2L, "tutorialShown");
        PreferenceMeta.addDeviceScoped(3L, "navigatorPageNumber");
        PreferenceMeta.addDeviceScoped(4L, "navigatorPageMode");
        PreferenceMeta.addDeviceScoped(5L, "navigatorZoomFactor");
        PreferenceMeta.addSessionScoped(6L, "pinchToZoomEnabled");
        PreferenceMeta.addDeviceScoped(7L, "notificationsEnabled");
        PreferenceMeta.addDeviceScoped(8L, "whatsNewShown");
        PreferenceMeta.addSessionScoped(9L, "waitlistPosition");
        PreferenceMeta.addSessionScoped(10L, "waitlistTotal");
        PreferenceMeta.addSessionScoped(11L, "appRunCount");
        PreferenceMeta.addDeviceScoped(12L, "currentSessionId");
        PreferenceMeta.addSessionScoped(13L, "tipGiftShown");
        PreferenceMeta.addSessionScoped(14L, "tipVerseMenuShown");
        PreferenceMeta.addSessionScoped(15L, "tipInstantVerseContentShown");
        PreferenceMeta.addSessionScoped(16L, "tipInstantWordContentShown");
        PreferenceMeta.addSessionScoped(17L, "tipWordContentPopoverShown");
        PreferenceMeta.addSessionScoped(18L, "tipPhonicsShown");
        PreferenceMeta.addSessionScoped(19L, "tipBookPanelLibraryShown");
        PreferenceMeta.addSessionScoped(20L, "tipVideoShown");
        PreferenceMeta.addSessionScoped(21L, "tipZoomingShown");
        PreferenceMeta.addSessionScoped(22L, "tipCurrentPageOnOtherDeviceShown");
        PreferenceMeta.addSessionScoped(23L, "tipBookContentDoubleTapShown");
        PreferenceMeta.addSessionScoped(24L, "tipBookContentShareShown");
        PreferenceMeta.addDeviceScoped(25L, "bookPanelFirstBookId");
        PreferenceMeta.addDeviceScoped(26L, "bookPanelSecondBookId");
        PreferenceMeta.addSessionScoped(27L, "audioPlayerSelectedRecitation");
        PreferenceMeta.addSessionScoped(28L, "audioPlayerRepeat");
        PreferenceMeta.addSessionScoped(29L, "audioPlayerVerseRepeat");
        PreferenceMeta.addSessionScoped(30L, "audioPlayerPhonicsSyllablesEnabled");
        PreferenceMeta.addSessionScoped(31L, "audioPlayerPhonicsOneWordEnabled");
        PreferenceMeta.addSessionScoped(32L, "audioPlayerPhonicsTwoWordsEnabled");
        PreferenceMeta.addSessionScoped(33L, "audioPlayerPhonicsVerseEnabled");
        PreferenceMeta.addSessionScoped(34L, "audioPlayerPhonicsSyllablesPlayTimes");
        PreferenceMeta.addSessionScoped(35L, "audioPlayerPhonicsOneWordPlayTimes");
        PreferenceMeta.addSessionScoped(36L, "audioPlayerPhonicsTwoWordsPlayTimes");
        PreferenceMeta.addSessionScoped(37L, "audioPlayerPhonicsVersePlayTimes");
        PreferenceMeta.addSessionScoped(38L, "audioPlayerPhonicsSilent");
        PreferenceMeta.addSessionScoped(39L, "bookPanelTwoBooks");
        PreferenceMeta.addSessionScoped(40L, "bookPanelCurrentColumnLock");
        PreferenceMeta.addSessionScoped(41L, "bookPanelCurrentFontFamily");
        PreferenceMeta.addSessionScoped(42L, "bookPanelCurrentFontSize");
        PreferenceMeta.addSessionScoped(43L, "quranWordsVisibleBooks");
        PreferenceMeta.addSessionScoped(44L, "quranWordsHiddenBooks");
        PreferenceMeta.addSessionScoped(45L, "quranWordsAllBooks");
        PreferenceMeta.addSessionScoped(46L, "notesNookmarkAllSessions");
        PreferenceMeta.addSessionScoped(47L, "recitationQualities");
        PreferenceMeta.addSessionScoped(48L, "cardStates");
        PreferenceMeta.addSessionScoped(49L, "activityStreamLastSeenDate");
        PreferenceMeta.addDeviceScoped(51L, "hasLegacyIhda");
        PreferenceMeta.addSessionScoped(52L, "primaryBooks");
        PreferenceMeta.addSessionScoped(53L, "quranWordsTranslationBookId");
        PreferenceMeta.addSessionScoped(54L, "quranWordsTransliterationBookId");
        PreferenceMeta.addDeviceScoped(55L, "currentSessionDeletedOnAnotherDevice");
        PreferenceMeta.addDeviceScoped(56L, "onboardingSubscriptionScreenShown");
        PreferenceMeta.addSessionScoped(57L, "videoQualities");
        PreferenceMeta.addDeviceScoped(58L, "userAskedForPushNotification");
        PreferenceMeta.addDeviceScoped(59L, "userPassWaitlist");
        PreferenceMeta.addDeviceScoped(60L, "prayerTimesSelectedGeoLocation");
        PreferenceMeta.addDeviceScoped(61L, "prayerTimesSelectedCalcultationMethod");
        PreferenceMeta.addDeviceScoped(62L, "prayerTimesSelectedCalcultationMathhab");
        PreferenceMeta.addDeviceScoped(63L, "prayerTimesRemindOnTimeEnabled");
        PreferenceMeta.addDeviceScoped(64L, "prayerTimesRemindOnTimeSound");
        PreferenceMeta.addDeviceScoped(65L, "prayerTimesRemindBeforeTimeEnabled");
        PreferenceMeta.addDeviceScoped(66L, "prayerTimesRemindBeforeTimeSound");
        PreferenceMeta.addDeviceScoped(67L, "prayerTimesRemindBeforeTimeDuration");
        PreferenceMeta.addDeviceScoped(68L, "appVersion");
        PreferenceMeta.addSessionScoped(69L, "subscriptionDescriptionScreenShown");
    }
    
    /**
     * Looks up every stored preference row with this key, across all devices and sessions.
     */
    public static List<UserPreference> findByKey(String key) {
        return EntityStore.getInstance().findByField(UserPreference.class, "key", key);
    }
    
    /**
     * Integer tags for the two scopes that PreferenceMeta records in its kind field.
     */
    public static final class PreferenceType {
        public static final int DEVICE_SCOPE = 1;
        public static final int SESSION_SCOPE = 2;
        private static final int[] VALUES = {DEVICE_SCOPE, SESSION_SCOPE};

        protected PreferenceType() {
        }
    }
    
    /**
     * Registry from preference key string to its numeric keyId and scope kind. The static block of
     * the enclosing class fills it, and later lookups only read it.
     */
    public static final class PreferenceMeta {
        private static final Map<String, PreferenceMeta> metaByKey = new HashMap<>();

        /**
         * The check makes each key string register only once, so a second registration of the same
         * name fails during class loading instead of silently replacing the first keyId.
         */
        private static void register(long keyId, String key, int kind) {
            if (metaByKey.containsKey(key)) {
                throw new InternalError(String.format(Locale.ENGLISH, "User preference has alreay added to meta data with key %s", key));
            }
            metaByKey.put(key, new PreferenceMeta(keyId, kind));
        }

        public static void addSessionScoped(long keyId, String key) {
            register(keyId, key, PreferenceType.SESSION_SCOPE);
        }

        public static void addDeviceScoped(long keyId, String key) {
            register(keyId, key, PreferenceType.DEVICE_SCOPE);
        }

        public static PreferenceMeta getMeta(String key){
            return metaByKey.get(key);
        }

        private PreferenceMeta(long keyId, int kind) {
            this.keyId = keyId;
            this.kind = kind;
        }

        long keyId;
        int kind;
    }

    /**
     * Reads the registered scope. Keys missing from the registry count as device-scoped.
     */
    public static boolean isDeviceScoped(String key){
        final PreferenceMeta meta = PreferenceMeta.getMeta(key);
        if(meta == null) {
            return true;
        }
        return meta.kind == PreferenceType.DEVICE_SCOPE;
    }

    /**
     * This list, not the PreferenceMeta scope, decides where a session is kept. For example,
     * "navigatorPageNumber" is registered device-scoped yet appears here, so it is cached and
     * stored per session.
     */
    private static List<String> sessionKeys = Arrays.asList(new String[]{
        "navigatorPageNumber", "audioPlayerSelectedRecitation", "audioPlayerRepeat",
        "audioPlayerVerseRepeat", "audioPlayerPhonicsSyllablesEnabled",
        "audioPlayerPhonicsOneWordEnabled", "audioPlayerPhonicsTwoWordsEnabled",
        "audioPlayerPhonicsVerseEnabled", "audioPlayerPhonicsSyllablesPlayTimes",
        "audioPlayerPhonicsOneWordPlayTimes", "audioPlayerPhonicsTwoWordsPlayTimes",
        "audioPlayerPhonicsVersePlayTimes", "audioPlayerPhonicsSilent",
        "bookPanelTwoBooks", "bookPanelCurrentColumnLock",
        "bookPanelCurrentFontFamily", "bookPanelCurrentFontSize",
        "quranWordsVisibleBooks", "quranWordsHiddenBooks"
    });
    
    public static boolean isSessionScoped(String key) {
        return sessionKeys.contains(key);
    }

    /**
     * Replaces the whole cache, then refills it only for a logged-in user. Otherwise it stays
     * empty.
     */
    public static void loadCache() {
        cache = new HashMap<>();
        if (User.isLoggedIn()) {
            for (UserPreference preference : listAll()) {
                putCached(preference.getKey(), preference);
            }
        }
    }

    public static void clearCache() {
        cache = new HashMap<>();
    }

    /**
     * Reads cache directly, so loadCache or clearCache must have run first. The session argument
     * must be null for keys outside sessionKeys, because putCached files those under a null
     * session.
     */
    protected static UserPreference getCached(String key, Device specialUserData, Session session) {
        // assumes client will call with device = null when not device scoped
        Map<Session, Map<String, UserPreference>> daughterCache = cache.get(specialUserData);
        if (daughterCache != null && daughterCache.containsKey(session)) {
            Map<String, UserPreference> grannyCache = daughterCache.get(session);
            if (grannyCache != null && grannyCache.containsKey(key)) {
                return grannyCache.get(key);
            }
        }
        return null;
    }

    /**
     * Removing an absent key is a no-op, and the method returns true whether or not anything was
     * removed.
     */
    protected static boolean removeCached(String key, Device specialUserData, Session session) {
        if (!MapUtils.isEmpty(cache)) {
            Map<Session, Map<String, UserPreference>> daughterCache = cache.get(specialUserData);
            if (daughterCache != null && daughterCache.containsKey(session)) {
                Map<String, UserPreference> grannyCache = daughterCache.get(session);
                if (grannyCache != null && grannyCache.containsKey(key)) {
                    grannyCache.remove(key);
                }
            }
        }
        return true;
    }


    /**
     * The slot comes from the preference's own key, but the entry is stored under the key
     * argument. Callers pass the same key for both.
     */
    private static void putCached(String key, UserPreference preference) {
        // Device-scoped keys are filed under their device, and all others under the null device
        // entry. For example, "tutorialShown" lands in cache[device][null]["tutorialShown"].
        Device specialUserData = isDeviceScoped(preference.getKey()) ? preference.getDevice() : null;
        Map<Session, Map<String, UserPreference>> daughterCache = cache.get(specialUserData);
        if (daughterCache == null) {
            daughterCache = new HashMap<>();
            cache.put(specialUserData, daughterCache);
        }
        // Only keys in sessionKeys get their session. For example, "audioPlayerRepeat", registered
        // session-scoped, lands in cache[null][session]["audioPlayerRepeat"].
        Session session = isSessionScoped(preference.getKey()) ? preference.getSession() : null;
        Map<String, UserPreference> grannyCache = daughterCache.get(session);
        if(grannyCache == null) {
            grannyCache = new HashMap<>();
            daughterCache.put(session, grannyCache);
        }
        grannyCache.put(key, preference);
    }

    public enum WaitlistAction implements WeakEventRegistry.Target2 {
        PASS_WAITLIST(0);

        WaitlistAction(int value) {
        }
    }

    /**
     * Set by UserSettings on save when the key is one of its known preference keys.
     */
    public boolean isKnownKey;

    public UserPreference() {
        // The id always comes from assignId below (was usesGeneratedId = true).
    }
    
    /**
     * Builds the id from keyId, device id and session id so that each key, device and session
     * combination maps to one row. Each id is laid out little-endian, so index 0 holds its lowest
     * byte. The chosen bytes are then read back in ByteBuffer's default big-endian order, which
     * puts the two keyId bytes in the highest positions. A missing device or session counts as 0.
     */
    @Override
    public final long assignId(Entity[] withoutKeys) {
        final long keyId = UserPreference.PreferenceMeta.getMeta(this.getKey()).keyId;
        final PreferenceMeta meta = PreferenceMeta.getMeta(this.getKey());
        final boolean sessionScoped = meta != null && meta.kind == PreferenceType.SESSION_SCOPE;
        final boolean perSession = isSessionScoped(this.getKey());
        final Device specialUserData = getDevice();
        final long deviceId = specialUserData == null ? 0 : specialUserData.getId();
        final Session session = getSession();
        final long sessionId = session == null ? 0 : session.getId();
        byte[] keyIdBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(keyId).array();
        byte[] deviceIdBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(deviceId).array();
        byte[] sessionIdBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(sessionId).array();
        byte[] hashBytes;

        // A key registered session-scoped and in sessionKeys takes 2 keyId bytes and 6 sessionId
        // bytes, so session ids above 48 bits are truncated.
        if (sessionScoped) {
            // A key registered session-scoped but outside sessionKeys gets its keyId as its id,
            // which gives one row per key.
            if (!perSession) {
                return keyId;
            }
            hashBytes = new byte[]{
                    keyIdBytes[0], keyIdBytes[1],
                    sessionIdBytes[0], sessionIdBytes[1], sessionIdBytes[2], sessionIdBytes[3], sessionIdBytes[4], sessionIdBytes[5]
            };
        } else {
            // A device-scoped key in sessionKeys packs 2 keyId bytes, 3 device bytes and 3 session
            // bytes. For keyId 3, device 5 and session 2, the bytes are 03 00 05 00 00 02 00 00,
            // read as 0x0300050000020000.
            if(perSession) {
                hashBytes = new byte[]{
                        keyIdBytes[0], keyIdBytes[1],
                        deviceIdBytes[0], deviceIdBytes[1], deviceIdBytes[2],
                        sessionIdBytes[0], sessionIdBytes[1], sessionIdBytes[2]
                };
            } else {
                // A device-scoped key outside sessionKeys packs 2 keyId bytes and 6 device bytes.
                // For keyId 2 and device 7, the result is 0x0200070000000000.
                hashBytes = new byte[]{
                        keyIdBytes[0], keyIdBytes[1],
                        deviceIdBytes[0], deviceIdBytes[1], deviceIdBytes[2], deviceIdBytes[3], deviceIdBytes[4], deviceIdBytes[5]
                };
            }
        }
        return Math.abs(ByteBuffer.wrap(hashBytes).getLong());
    }

    /**
     * Runs on the values about to be stored. When they carry a sessionId, it is forced to 0 for
     * any key outside sessionKeys, matching the null session under which putCached files that key.
     */
    @Override
    public final ContentValues normalizeValues(ContentValues values)
    {
        if(values.values.containsKey("sessionId"))
        {
            // The key may be absent from a partial update, so the entity's own key is used
            // instead.
            String prefKey = values.getString("key");
            if(prefKey == null)
            {
                prefKey = this.getKey();
            }
            if(prefKey != null && !sessionKeys.contains(prefKey))
            {
                values.put("sessionId", 0L);
            }
        }
        return super.normalizeValues(values);
    }

    /**
     * The cache entry is updated only when the save reports success, so a failed save leaves the
     * cached value unchanged. putCached reads cache directly, so the cache must already exist.
     */
    @Override
    public final synchronized boolean saveInternal(boolean setModified, Entity... withoutData) {
        boolean result = super.saveInternal(setModified, withoutData);

        if(result) {
            UserPreference.putCached(getKey(), this);
        }
        return result;
    }
}
