/*
 * Two video qualities, each holding a numeric id, an English reference name used as its cache key,
 * and a short name. last picks the final declared constant, and toggle flips between the two
 * qualities. fromId resolves ids, with standard definition as its default.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;

public enum VideoQuality implements CacheKeyed, ReferenceNamed {
    STANDARD_DEFINITION(1, "StandardDefinition", "SD"),
    HIGH_DEFINITION(2, "HighDefinition", "HD");

    /**
     * The id and the short name are public and read directly, while the reference name is reached
     * only through getCacheKey.
     */
    public final int mValue;
    private final String mReferenceName;
    public final String mShortName;

    VideoQuality(final int value, final String referenceName, final String shortName) {
        mValue = value;
        mReferenceName = referenceName;
        mShortName = shortName;
    }

    /**
     * Takes the last declared constant, which is HIGH_DEFINITION as declared; adding or reordering
     * constants changes what it returns.
     */
    public static VideoQuality last() {
        final VideoQuality[] values = values();
        return values[values.length - 1];
    }

    @Override
    public final long getId() {
        return mValue;
    }

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    /**
     * HIGH_DEFINITION becomes STANDARD_DEFINITION, and any other constant becomes HIGH_DEFINITION.
     */
    public final VideoQuality toggle() {
        VideoQuality result;
        switch (this) {
            case HIGH_DEFINITION:
                result = STANDARD_DEFINITION;
                break;
            default:
                result = HIGH_DEFINITION;
        }
        return result;
    }

    /**
     * Any id other than 2 gives STANDARD_DEFINITION, so this never returns null.
     */
    public static VideoQuality fromId(final long id) {
        VideoQuality result = STANDARD_DEFINITION;
        switch ((int) id) {
            case 2:
                result = HIGH_DEFINITION;
                break;
        }
        return result;
    }
}
