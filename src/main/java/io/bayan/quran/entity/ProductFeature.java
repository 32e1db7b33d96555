/*
 * Eight in-app features, each with a numeric id and an English reference name. The id serves
 * ReferenceNamed lookups through getId and fromId. The reference name is what getCacheKey returns,
 * so each name string acts as that feature's cache key.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;

/**
 * In-app product features.
 */
public enum ProductFeature implements CacheKeyed, ReferenceNamed {
    /**
     * The second argument is the reference name that getCacheKey returns, so WORDS is keyed as
     * "Words".
     */
    WORDS(1, "Words"),
    LIBRARY(2, "Library"),
    RECITATIONS(3, "Recitations"),
    PHONICS(4, "Phonics"),
    SESSIONS(5, "Sessions"),
    VIDEOS(6, "Videos"),
    SUBSCRIPTION(7, "Subscription"),
    GIFTS(8, "Gifts");

    private final int mValue;
    /**
     * Renaming one of these strings changes the cache key its feature is stored under.
     */
    private final String mReferenceName;

    ProductFeature(final int value, final String referenceName) {
        mValue = value;
        mReferenceName = referenceName;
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
     * Ids outside 1 to 8 return null rather than a default constant, so callers must check the
     * result.
     */
    public static ProductFeature fromId(final long id) {
        ProductFeature result = null;
        switch ((int) id) {
            case 1:
                result = WORDS;
                break;
            case 2:
                result = LIBRARY;
                break;
            case 3:
                result = RECITATIONS;
                break;
            case 4:
                result = PHONICS;
                break;
            case 5:
                result = SESSIONS;
                break;
            case 6:
                result = VIDEOS;
                break;
            case 7:
                result = SUBSCRIPTION;
                break;
            case 8:
                result = GIFTS;
                break;
        }
        return result;
    }
}
