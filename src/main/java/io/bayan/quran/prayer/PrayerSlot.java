package io.bayan.quran.prayer;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.text.NamedValue;
import io.bayan.quran.resource.Strings;

import java.util.Arrays;
import java.util.List;

/**
 * Prayers
 */
public enum PrayerSlot implements CacheKeyed, ReferenceNamed {
    /**
     * The ids run from 1 to 6 and match fromId. The declaration order is the daily order and
     * drives the slot chaining in PrayerTimesService.
     */
    FAJR(1, "Fajr"),
    SHUROUQ(2, "Shurouq"),
    DHUHR(3, "Dhuhr"),
    ASR(4, "Asr"),
    MAGHRIB(5, "Maghrib"),
    ISHA(6, "Isha");
    /**
     * {@link PrayerSlot#getId()}
     */
    private final int mValue;
    /**
     * {@link PrayerSlot#getCacheKey()}
     */
    private final String mReferenceName;

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getId() {
        // The numeric id widened to long. It stays stable even if the declaration order changes.
        return mValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getCacheKey() {
        // The cache key is the English reference name, not the localized display name.
        return mReferenceName;
    }

    /**
     * Display name of the prayer
     *
     * @return The localized name of the prayer
     */
    public final NamedValue getDisplayName() {
        // SHUROUQ uses a non-prayer string key, unlike the others.
        Strings.Prayer result;
        switch (this) {
            case FAJR:
                result = Strings.Prayer.PRAYER_FAJR;
                break;
            case SHUROUQ:
                result = Strings.Prayer.SHUROUQ;
                break;
            case DHUHR:
                result = Strings.Prayer.PRAYER_DHUHR;
                break;
            case ASR:
                result = Strings.Prayer.PRAYER_ASR;
                break;
            case MAGHRIB:
                result = Strings.Prayer.PRAYER_MAGHRIB;
                break;
            case ISHA:
                result = Strings.Prayer.PRAYER_ISHA;
                break;
            default:
                // This branch cannot be reached with the current constants.
                result = Strings.Prayer.PRAYER_FAJR;
                break;
        }
        return result;
    }

    /**
     * Get the prayer for the given id
     *
     * @param id The id of the requested prayer
     * @return The prayer for the given id, or null if none matches
     */
    public static PrayerSlot fromId(long id) {
        // The id is cast to int, so long values outside the int range wrap before matching.
        // Unknown ids return null.
        PrayerSlot result;
        switch ((int) id) {
            case 1:
                result = FAJR;
                break;
            case 2:
                result = SHUROUQ;
                break;
            case 3:
                result = DHUHR;
                break;
            case 4:
                result = ASR;
                break;
            case 5:
                result = MAGHRIB;
                break;
            case 6:
                result = ISHA;
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    public static List<PrayerSlot> getAll() {
        // A new fixed-size list backed by a fresh values() array each call.
        return Arrays.asList(values());
    }

    /**
     * Constructor for the prayer enum
     */
    PrayerSlot(int value, String referenceName) {
        this.mValue = value;
        this.mReferenceName = referenceName;
    }
}
