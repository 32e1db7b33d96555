/*
 * Stores user preferences as strings keyed by name and layers typed getters and setters over one
 * string read path and one string write path. Each accessor resolves the current device and
 * session only when UserPreference marks the key as device- or session-scoped, then works on the
 * cached UserPreference for that key, device and session. Lists and maps go through the registry's
 * JSON codec, and prayer-time maps are also wrapped under their own preference name before
 * encoding. The singleton loads the preference cache when it is built and reloads it whenever a
 * sync reports a change in the UserPreferences scope.
 */
package io.bayan.quran.user;

import com.google.common.collect.Lists;

import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.card.CardState;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VideoQuality;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.service.notification2.AthanSound;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.view.navigation.NavigatorPageMode;
import io.bayan.quran.view.navigation.QuranNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserSettings {
    /**
     * Keys whose saved preferences get isKnownKey set to true. The field is static but assigned in
     * the constructor, so it is filled once the singleton exists, which every instance method
     * already needs.
     */
    private static List<String> preferenceKeys;
    private static UserSettings instance;
    /**
     * Default font size, scaled through Units.scale from a base of 16.0 when the class is
     * initialised.
     */
    public static final double defaultFontSize = Units.scale(16.0);

    /**
     * The cache is loaded before the listener is registered, so any reload triggered by a sync
     * comes after the first load.
     */
    private UserSettings() {
        syncListener = new SyncListener();

        preferenceKeys = new ArrayList<>(Arrays.asList("navigatorPageNumber", "navigatorPageMode",
                "navigatorZoomFactor", "pinchToZoomEnabled", "notificationsEnabled", "cardStates"
        ));

        UserPreference.loadCache();

        UserSyncManager.getInstance().addListener(syncListener);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls build one instance; the first call
     * pays for loading the cache and registering with the sync manager.
     */
    public static synchronized UserSettings getInstance() {
        if (instance == null) {
            instance = new UserSettings();
        }
        return instance;
    }

    /**
     * Re-reads the whole preference cache; the sync listener calls this after preference changes
     * arrive.
     */
    public static void reload() {
        UserPreference.loadCache();
    }

    public static void clearCache() {
        UserPreference.clearCache();
    }

    /**
     * Returns true when nothing is cached for the key, because it is already absent, or when the
     * entity's delete succeeds. Returns false, and only logs, when a device- or session-scoped key
     * has no current device or session.
     */
    public final boolean removePreference(String key) {
        boolean isPreferenceRemoved = false;
        Device device = resolveDevice(key);
        Session session = resolveSession(key);
        boolean deviceScoped = UserPreference.isDeviceScoped(key);
        boolean sessionScoped = UserPreference.isSessionScoped(key);

        if (deviceScoped && device == null) {
            Logger.error("Device must not be null to remove preference '%s'", key);
        } else if (sessionScoped && session == null) {
            Logger.error("Session must not be null to remove preference '%s'", key);
        } else {
            UserPreference preference = UserPreference.getCached(key, device, session);
            if (preference == null) {
                isPreferenceRemoved = true;
            } else {
                // The cache entry is dropped before delete runs, so the value reads as absent even
                // if the delete then reports failure.
                UserPreference.removeCached(key, device, session);
                isPreferenceRemoved = preference.delete();
            }
        }

        return isPreferenceRemoved;
    }

    /**
     * Every typed getter goes through this lookup; the default is returned only when no cached
     * entry exists, not when the stored text is empty.
     */
    private String getStringPreference(String key, Device device, Session session, String defaultValue) {
        UserPreference preference = UserPreference.getCached(key, device, session);
        return preference != null ? preference.getValue() : defaultValue;
    }

    public String getString(String key, String defaultValue) {
        return getStringPreference(key, resolveDevice(key), resolveSession(key), defaultValue);
    }

    /**
     * Unlike removal, a session-scoped key with no current session is not rejected here; the
     * entity is simply saved without a session. Returns true when the value is unchanged and also
     * after any save attempt, because a failed save is only logged.
     */
    private boolean setStringPreference(String key, Device device, Session session, String value) {
        boolean isPreferenceSet = false;
        boolean deviceScoped = UserPreference.isDeviceScoped(key);
        boolean sessionScoped = UserPreference.isSessionScoped(key);

        if (deviceScoped && device == null) {
            Logger.error("Device must not be null to set preference '%s'", key);
        } else {
            // Looked up before the entity is touched, so both new and existing entities get the
            // flag set on every changed write.
            boolean isKnownKey = preferenceKeys.contains(key);
            UserPreference preference = UserPreference.getCached(key, device, session);
            if (preference == null) {
                preference = new UserPreference();
                preference.setKey(key);
            }
            if (device != null) {
                preference.setDevice(device);
            }
            // currentSessionId is never tied to a session, even when its key is session-scoped, so
            // it can be read before a session is chosen.
            if (!key.equals("currentSessionId") && session != null && sessionScoped) {
                preference.setSession(session);
            }

            // Comparing first skips the save when nothing changed; for example, writing "true"
            // over a stored "true" returns true without saving.
            if (value.equals(preference.getValue())) {
                /*
                 * The new value is identical to the existing value of the preference.
                 */
                isPreferenceSet = true;
            } else {
                /* Set new value */
                preference.setValue(value);

                preference.isKnownKey = isKnownKey;
                if (!preference.save(Entity.EMPTY)) {
                    Logger.error("User preference with  [key = %s, value = %s] hasn't saved!", key, value);
                }
                isPreferenceSet = true;
            }
        }

        return isPreferenceSet;
    }

    public boolean setString(String key, String value) {
        return setStringPreference(key, resolveDevice(key), resolveSession(key), value);
    }

    /**
     * The default is turned into text and parsed back, so an absent key yields the default
     * unchanged; stored text such as "abc" logs the exception and also yields the default.
     */
    private long getLongPreference(String key, Device device, Session session, long defaultValue) {
        String stringValue = getStringPreference(key, device, session, String.valueOf(defaultValue));
        long value = defaultValue;
        try {
            value = Long.parseLong(stringValue);
        } catch (NumberFormatException e) {
            Logger.errorException(e);
        }
        return value;
    }


    public long getLong(String key, long defaultValue) {
        return getLongPreference(key, resolveDevice(key), resolveSession(key), defaultValue);
    }

    public boolean setLong(String key, long value) {
        return setStringPreference(key, resolveDevice(key), resolveSession(key), String.valueOf(value));
    }

    /**
     * Boolean.parseBoolean returns false for any text other than "true" (ignoring case), so a
     * stored value that is not a boolean reads as false even when the default is true.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return Boolean.parseBoolean(getStringPreference(key, resolveDevice(key), resolveSession(key),
                String.valueOf(defaultValue)));
    }

    public boolean setBoolean(String key, boolean value) {
        return setStringPreference(key, resolveDevice(key), resolveSession(key), String.valueOf(value));
    }

    /**
     * Same pattern as the long reader: an absent key round-trips the default through its text, and
     * an unparsable value logs and falls back to the default.
     */
    private double getDoublePreference(String key, Device device, Session session, double defaultValue) {
        double value = defaultValue;
        String stringValue = getStringPreference(key, device, session, String.valueOf(defaultValue));
        try {
            value = Double.parseDouble(stringValue);
        } catch (Exception e) {
            Logger.errorException(e);
        }
        return value;
    }

    /**
     * A null default is passed to the string lookup so an absent key is told apart from stored
     * text; absence or a JSON parse failure both return defaultValue.
     */
    private List getListPreference(String key, Device device, Session session, List defaultValue) {
        String rawlist = getStringPreference(key, device, session, null);
        List values = defaultValue;
        if (rawlist != null) {
            try {
                values = ServiceRegistry.services.getJsonCodec().parseList(rawlist);
            } catch (Exception e) {
                Logger.errorException(e);
            }
        }
        return values;
    }

    public List getList(String key, List defaultValue) {
        return getListPreference(key, resolveDevice(key), resolveSession(key), defaultValue);
    }

    /**
     * The list is encoded to JSON before the shared string write, so change detection compares
     * encoded text.
     */
    public boolean setList(String key, List list) {
        return setStringPreference(key, resolveDevice(key), resolveSession(key),
                ServiceRegistry.services.getJsonCodec().encodeList(list));
    }

    /**
     * Mirrors the list reader: absent or unparsable JSON returns the caller's default map.
     */
    private Map getMapPreference(String key, Device device, Session session, Map defaultValue) {
        String rawMap = getStringPreference(key, device, session, null);
        Map preferencesMap = defaultValue;
        if (rawMap != null) {
            try {
                preferencesMap = ServiceRegistry.services.getJsonCodec().parseMap(rawMap);
            } catch (Exception e) {
                Logger.errorException(e);
            }
        }
        return preferencesMap;
    }

    private Map getMap(String key, Map defaultValue) {
        return getMapPreference(key, resolveDevice(key), resolveSession(key), defaultValue);
    }

    public boolean setMap(String key, Map map) {
        return setStringPreference(key, resolveDevice(key), resolveSession(key),
                ServiceRegistry.services.getJsonCodec().encodeMap(map));
    }

    /**
     * Unscoped keys resolve to null, so their value is shared across devices; the same rule
     * applies to sessions below.
     */
    private static Device resolveDevice(String key) {
        return UserPreference.isDeviceScoped(key) ? Device.getCurrent() : null;
    }

    private static Session resolveSession(String key) {
        return UserPreference.isSessionScoped(key) ? Session.getCurrent() : null;
    }

    public final boolean setCurrentSessionId(long currentSessionId) {
        return setLong("currentSessionId", currentSessionId);
    }

    /**
     * Zero marks an unset id; the id also has to match a session that still exists.
     */
    public final boolean hasCurrentSession() {
        long myId = getLong("currentSessionId", 0L);
        return (myId != 0) && (Session.findSessionById(myId) != null);
    }

    /**
     * Clamped to at least 1, so a stored 0 or negative number reads as page 1.
     */
    public final long getNavigatorPageNumber() {
        return Math.max(getLong("navigatorPageNumber", 1), 1L);
    }

    /**
     * Looked up by key alone, without resolving the current device or session.
     */
    public static List<UserPreference> getNavigatorPagePreferences() {
        return UserPreference.findByKey("navigatorPageNumber");
    }

    public final boolean setNavigatorPageNumber(long pageNumber) {
        return setLong("navigatorPageNumber", pageNumber);
    }

    /**
     * Returns null when the mode was never saved or its text does not match a NavigatorPageMode
     * name. For ZOOMED, the stored zoom factor is read with 0.0 as its fallback.
     */
    public final QuranNavigator.ZoomStop getNavigatorPageMode() {
        String modeString = getString("navigatorPageMode", null);
        QuranNavigator.ZoomStop returnedZoomStop = null;
        if (modeString != null) {
            NavigatorPageMode mode;
            try {
                mode = NavigatorPageMode.valueOf(modeString);
            } catch (IllegalArgumentException e) {
                Logger.errorException(e);
                return returnedZoomStop;
            }
            switch (mode) {
                case NORMAL:
                    returnedZoomStop = QuranNavigator.ZoomStop.getZoomStopAtStart();
                    break;
                case FULL_SCREEN:
                    returnedZoomStop = QuranNavigator.ZoomStop.getZoomStopFullScreen();
                    break;
                case ZOOMED:
                    returnedZoomStop = QuranNavigator.ZoomStop.zoomedAt(getDoublePreference("navigatorZoomFactor",
                            resolveDevice("navigatorZoomFactor"), resolveSession("navigatorZoomFactor"), 0.0));
            }
        }
        return returnedZoomStop;
    }

    /**
     * The mode is saved as the text of zoomStop.mode, which has to match a NavigatorPageMode name
     * for the getter to read it back. The zoom factor is written for every mode, and only after
     * the mode write returns true.
     */
    public final boolean setNavigatorMode(QuranNavigator.ZoomStop zoomStop) {
        if (setString("navigatorPageMode", String.valueOf(zoomStop.mode))) {
            double zoomFactor = zoomStop.zoomFactor;
            if (setStringPreference("navigatorZoomFactor", resolveDevice("navigatorZoomFactor"),
                    resolveSession("navigatorZoomFactor"), String.valueOf(zoomFactor))) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPinchToZoomEnabled() {
        return getBoolean("pinchToZoomEnabled", true);
    }

    public final boolean setPinchToZoomEnabled(boolean pinchToZoomEnabled) {
        return setBoolean("pinchToZoomEnabled", pinchToZoomEnabled);
    }

    public final boolean setWaitlistPosition(long waitlistPosition) {
        return setLong("waitlistPosition", waitlistPosition);
    }

    /**
     * -1 stands for "not yet known"; WaitlistState uses the same fallback for the position.
     */
    public final long getWaitlistTotal() {
        return getLong("waitlistTotal", -1);
    }

    public final boolean setWaitlistTotal(long waitlistTotal) {
        return setLong("waitlistTotal", waitlistTotal);
    }

    public final boolean isTipBookPanelLibraryShown() {
        return getBoolean("tipBookPanelLibraryShown", false);
    }

    public final boolean isTipBookContentDoubleTapShown() {
        return getBoolean("tipBookContentDoubleTapShown", false);
    }

    public final VerseBook getBookPanelFirstBook() {
        // An unset id falls back to 17, while a stored 0 means no book and returns null without a
        // lookup.
        long firstBookId = getLong("bookPanelFirstBookId", 17L);
        return firstBookId != 0L ? VerseBook.findById(firstBookId) : null;
    }

    public final boolean setBookPanelFirstBook(VerseBook book) {
        if (book == null) {
            return false;
        }
        return setLong("bookPanelFirstBookId", book.getId());
    }

    public final boolean setBookPanelSecondBook(VerseBook book) {
        if (book == null) {
            return false;
        }
        return setLong("bookPanelSecondBookId", book.getId());
    }

    public final Recitation getAudioPlayerSelectedRecitation() {
        // An unset choice passes id 0 to the recitation lookup.
        long selectedRecitation = getLong("audioPlayerSelectedRecitation", 0);
        return Recitation.findRecitation(selectedRecitation);
    }

    public final boolean setAudioPlayerSelectedRecitation(Recitation audioPlayerSelectedRecitation) {
        return setLong("audioPlayerSelectedRecitation", audioPlayerSelectedRecitation.getId());
    }

    public final boolean isAudioPlayerPhonicsSilent() {
        return getBoolean("audioPlayerPhonicsSilent", false);
    }

    public final boolean isBookPanelTwoBooks() {
        return getBoolean("bookPanelTwoBooks", false);
    }

    public final boolean setBookPanelTwoBooks(boolean isTwoBooks) {
        return setBoolean("bookPanelTwoBooks", isTwoBooks);
    }

    public final boolean isBookPanelCurrentColumnLock() {
        return getBoolean("bookPanelCurrentColumnLock", false);
    }

    public final String getBookPanelCurrentFontFamily() {
        return getString("bookPanelCurrentFontFamily", "Palatino");
    }

    public final List getQuranWordsHiddenBooks() {
        // A new empty list is built as the default on each call.
        return getList("quranWordsHiddenBooks", Lists.newArrayList());
    }

    public final boolean isNotesBookmarkAllSessions() {
        return getBoolean("notesNookmarkAllSessions", false);
    }

    /**
     * The stored JSON maps id text to VideoQuality names, and each key is parsed to a long. The
     * entries are converted without a guard, so a non-numeric key or an unknown name throws from
     * here.
     */
    public final Map<Long, VideoQuality> getRecitationQualities() {
        Map qualitiesMap = getMap("recitationQualities", new HashMap());
        Map<Long, VideoQuality> videoQualities;
        if (MapUtils.isEmpty(qualitiesMap)) {
            videoQualities = new HashMap<>();
        } else {
            videoQualities = new HashMap<>();
            for (Object object : qualitiesMap.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                long key = Long.parseLong((String) entry.getKey());
                VideoQuality value = VideoQuality.valueOf((String) entry.getValue());
                videoQualities.put(key, value);
            }
        }

        return videoQualities;
    }

    /**
     * Same conversion as recitation qualities, over the videoQualities key.
     */
    public final Map<Long, VideoQuality> getVideoQualities() {
        Map qualitiesMap = getMap("videoQualities", new HashMap());
        Map<Long, VideoQuality> videoQualities;
        if (MapUtils.isEmpty(qualitiesMap)) {
            videoQualities = new HashMap<>();
        } else {
            videoQualities = new HashMap<>();
            for (Object object : qualitiesMap.entrySet()) {
                Map.Entry entry = (Map.Entry) object;
                long key = Long.parseLong((String) entry.getKey());
                VideoQuality value = VideoQuality.valueOf((String) entry.getValue());
                videoQualities.put(key, value);
            }
        }

        return videoQualities;
    }

    /**
     * Maps card names to the text of a CardState's integer value; returns an empty map when
     * nothing is stored.
     */
    private Map getCardStates() {
        return getMap("cardStates", new HashMap());
    }

    /**
     * A card with no stored entry counts as NEW; a stored entry is parsed from text to int and
     * resolved through CardState.fromId.
     */
    public final CardState getCardState(String cardName) {
        CardState cardState;
        Map cardStates = getCardStates();
        if (MapUtils.isEmpty(cardStates)) {
            cardState = CardState.NEW;
        } else if (!cardStates.containsKey(cardName)) {
            cardState = CardState.NEW;
        } else {
            cardState = CardState.fromId(Integer.parseInt((String) cardStates.get(cardName)));
        }

        return cardState;
    }

    public final boolean isCardDismissed(String cardName) {
        CardState cardState = getCardState(cardName);
        return cardState == CardState.DISMISSED;
    }

    /**
     * States only move upward by mValue. For example, with a saved value of 2, a new value of 1 or
     * 2 returns early without saving, while 3 replaces it. The whole map is written back, so every
     * card's state shares one stored preference.
     */
    public final void setCardState(String cardName, CardState newCardState) {
        Map cardStates = getCardStates();
        // getCardStates returns its empty default when nothing is stored, so null here can only
        // come from the codec itself.
        if (cardStates == null) {
            cardStates = new HashMap();
        }

        if (!cardStates.containsKey(cardName)) {
            /* if card state hasn't been saved yet, just use newCardState */
        } else {
            CardState savedCardState = CardState.fromId(Integer.parseInt((String) cardStates.get(cardName)));
            if (savedCardState.mValue >= newCardState.mValue) {
                /* old cardState is more important */
                return;
            }
        }

        cardStates.put(cardName, String.valueOf(newCardState.mValue));
        setMap("cardStates", cardStates);
    }

    public final boolean hasLegacyIhda() {
        return getBoolean("hasLegacyIhda", false);
    }

    public final boolean isOnboardingSubscriptionScreenShown() {
        return getBoolean("onboardingSubscriptionScreenShown", false);
    }

    public final void setOnboardingSubscriptionScreenShown(boolean onboardingSubscriptionScreenShown) {
        setBoolean("onboardingSubscriptionScreenShown", true);
    }

    public final void setSubscriptionDescriptionScreenShown(boolean subscriptionDescriptionScreenShown) {
        setBoolean("subscriptionDescriptionScreenShown", true);
    }

    public final void setUserAskedForPushNotification(boolean userAskedForPushNotification) {
        setBoolean("userAskedForPushNotification", true);
    }

    /*---------------------------------------------------------------
     * Prayer time
     */


    public final GeoLocation getPrayerTimesGeoLocation() {
        // The stored JSON holds the location map under the key GeoLocation's simple class name;
        // null is returned when nothing is stored or the parsed map is empty.
        String mapString = getString("prayerTimesSelectedGeoLocation", null);
        GeoLocation result = null;

        if (mapString != null) {
            Map geoLocationMap = ServiceRegistry.services.getJsonCodec().parseMap(mapString);
            if (!MapUtils.isEmpty(geoLocationMap)) {
                result = GeoLocation.fromMap((Map) geoLocationMap.get(
                        GeoLocation.class.getSimpleName()
                ));
            }
        }

        return result;
    }

    /**
     * getRemindEnabledMap gives every PrayerSlot an entry, so a slot with no stored flag reads as
     * false.
     */
    public final boolean isRemindOnTimeEnabled(PrayerSlot prayerSlot) {
        Map<PrayerSlot, Boolean> enableRemindOnTimeMap = this.getRemindEnabledMap(true);

        if (!enableRemindOnTimeMap.containsKey(prayerSlot)) {
            return false;
        }

        return enableRemindOnTimeMap.get(prayerSlot);
    }

    public final boolean isRemindBeforeTimeEnabled(PrayerSlot prayerSlot) {
        Map<PrayerSlot, Boolean> enableRemindBeforeTimeMap = this.getRemindEnabledMap(false);

        if (enableRemindBeforeTimeMap.containsKey(prayerSlot)) {
            return enableRemindBeforeTimeMap.get(prayerSlot);
        }

        return false;
    }

    /**
     * The stored map is keyed by slot id text and holds Boolean values, which the cast relies on
     * from the codec. The result has an entry for every PrayerSlot, with false wherever no flag is
     * stored.
     */
    public Map<PrayerSlot, Boolean> getRemindEnabledMap(boolean forOnTime) {
        String preferenceName = forOnTime ? "prayerTimesRemindOnTimeEnabled" : "prayerTimesRemindBeforeTimeEnabled";
        Map enableRemindMap = this.getPrayerTimesMap(preferenceName);

        if (enableRemindMap == null) {
            enableRemindMap = new HashMap<>();
        }

        EnumMap<PrayerSlot, Boolean> remindEnableMap = new EnumMap<>(PrayerSlot.class);

        for (PrayerSlot slot : PrayerSlot.values()) {
            Boolean value = (Boolean) enableRemindMap.get(String.valueOf(slot.getId()));
            remindEnableMap.put(slot, value != null ? value : false);
        }

        return remindEnableMap;
    }

    /**
     * A null or empty map returns false and writes nothing. Slot keys become id text to match the
     * reader, and the whole stored map is replaced, so slots left out of the argument are dropped.
     */
    public boolean setRemindEnabledMap(Map<PrayerSlot, Boolean> remindEnabledMap, boolean forOnTime) {
        if (MapUtils.isEmpty(remindEnabledMap)) {
            return false;
        }

        String preferenceName = forOnTime ? "prayerTimesRemindOnTimeEnabled" : "prayerTimesRemindBeforeTimeEnabled";

        Map<String, Boolean> mapToSave = new HashMap<>();

        for (Map.Entry<PrayerSlot, Boolean> entry : remindEnabledMap.entrySet()) {
            mapToSave.put(String.valueOf(entry.getKey().getId()), entry.getValue());
        }

        return saveMapPreference(mapToSave, preferenceName);
    }

    /**
     * The default is put into a map built fresh for this call, so it is returned but not saved.
     */
    public final AthanSound getRemindOnTimeSound(PrayerSlot prayerSlot) {
        Map<PrayerSlot, AthanSound> remindOnTimeSoundMap = getRemindSoundMap(true);

        if (!remindOnTimeSoundMap.containsKey(prayerSlot)) {
            remindOnTimeSoundMap.put(prayerSlot, AthanSound.getDefault());
        }
        return remindOnTimeSoundMap.get(prayerSlot);
    }

    public final AthanSound getRemindBeforeTimeSound(PrayerSlot prayerSlot) {
        Map<PrayerSlot, AthanSound> remindBeforeTimeSoundMap = getRemindSoundMap(false);
        if (!remindBeforeTimeSoundMap.containsKey(prayerSlot)) {
            remindBeforeTimeSoundMap.put(prayerSlot, AthanSound.getDefault());
        }

        return remindBeforeTimeSoundMap.get(prayerSlot);
    }

    /**
     * Only slots with a stored id get an entry, which is why the single-slot getters fall back to
     * AthanSound.getDefault(). The cast expects the codec to decode stored ids as Long.
     */
    public Map<PrayerSlot, AthanSound> getRemindSoundMap(boolean forOnTime) {
        String preferenceName = forOnTime ? "prayerTimesRemindOnTimeSound" : "prayerTimesRemindBeforeTimeSound";
        Map athanSoundsMap = this.getPrayerTimesMap(preferenceName);

        if (athanSoundsMap == null) {
            athanSoundsMap = new HashMap<>();
        }

        EnumMap<PrayerSlot, AthanSound> remindSoundsMap = new EnumMap<>(PrayerSlot.class);

        for (PrayerSlot slot : PrayerSlot.values()) {
            Long soundId = (Long) athanSoundsMap.get(String.valueOf(slot.getId()));
            if (soundId != null) {
                remindSoundsMap.put(slot, AthanSound.fromId(soundId));
            }
        }

        return remindSoundsMap;
    }

    /**
     * Saved as slot id text mapped to sound id, the same shape getRemindSoundMap reads back; a
     * null or empty argument writes nothing and returns false.
     */
    public boolean setRemindSoundMap(Map<PrayerSlot, AthanSound> remindSoundMap, boolean forOnTime) {
        if (MapUtils.isEmpty(remindSoundMap)) {
            return false;
        }

        String preferenceName = forOnTime ? "prayerTimesRemindOnTimeSound" : "prayerTimesRemindBeforeTimeSound";

        Map<String, Long> mapToSave = new HashMap<>();

        for (Map.Entry<PrayerSlot, AthanSound> entry : remindSoundMap.entrySet()) {
            mapToSave.put(String.valueOf(entry.getKey().getId()), entry.getValue().getId());
        }

        return saveMapPreference(mapToSave, preferenceName);
    }

    /**
     * Falls back to 5 when a slot is missing, matching the default the duration map fills in.
     */
    public final Long getRemindBeforeTimeDuration(PrayerSlot prayerSlot) {
        Map<PrayerSlot, Long> remindBeforeTimeSoundMap = getRemindDurationMap();

        if (!remindBeforeTimeSoundMap.containsKey(prayerSlot)) {
            remindBeforeTimeSoundMap.put(prayerSlot, 5L);
        }

        return remindBeforeTimeSoundMap.get(prayerSlot);
    }

    /**
     * Every PrayerSlot gets a duration; slots with no stored value get 5.
     */
    public Map<PrayerSlot, Long> getRemindDurationMap() {
        Map remindDurationMap = this.getPrayerTimesMap("prayerTimesRemindBeforeTimeDuration");

        if (remindDurationMap == null) {
            remindDurationMap = new HashMap();
        }

        Map<PrayerSlot, Long> result = new EnumMap<>(PrayerSlot.class);

        for (PrayerSlot slot : PrayerSlot.values()) {
            Long duration = (Long) remindDurationMap.get(String.valueOf(slot.getId()));

            if (duration == null) {
                duration = 5L; /* defaultValue */
            }

            result.put(slot, duration);
        }

        return result;
    }

    /**
     * Reads the map stored under preferenceName inside the JSON saved under that same key, and
     * returns null when nothing is stored or the outer map is empty.
     */
    private Map getPrayerTimesMap(String preferenceName) {
        Map map = null;

        String rawMap = this.getString(preferenceName, null);

        if (rawMap != null) {
            Map prayerTimesMap = ServiceRegistry.services.getJsonCodec().parseMap(rawMap);

            if (!MapUtils.isEmpty(prayerTimesMap)) {
                map = (Map) prayerTimesMap.get(preferenceName);
            }
        }

        return map;
    }

    /**
     * Wraps the map under its own name before encoding, which is the nesting getPrayerTimesMap
     * unwraps when reading back.
     */
    public boolean saveMapPreference(Map map, String mapName) {
        Map mapToSave = MapUtils.buildMap(false, mapName, map);
        String json = ServiceRegistry.services.getJsonCodec().encodeMap(mapToSave);

        return this.setString(mapName, json);
    }


    /*---------------------------------------------------------------
	 * Sync
	 */

    private SyncListener syncListener;

    /**
     * Any change in the UserPreferences scope reloads the whole cache; which items changed is not
     * used.
     */
    private final class SyncListener implements UserSyncManager.UserSyncListener {
        @Override
        public final void onSync(SyncScope syncScope, Map<Long, SyncItemChange.ChangeType> changeMap) {
            /*
			 * We simply reload the settings cache whenever any UserPreferences
			 * entry changes.
			 */
            if (syncScope.getType().equals("UserPreferences")) {
                UserSettings.reload();
            }
        }
    }

    /**
     * Unlike the typed getters, this separates a stored value that equals a default from no stored
     * value at all, checked for the resolved device and session.
     */
    public final boolean hasPreference(String preferenceKey) {
        return UserPreference.getCached(preferenceKey,
                resolveDevice(preferenceKey),
                resolveSession(preferenceKey)) != null;
    }
}
