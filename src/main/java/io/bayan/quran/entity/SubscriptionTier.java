/*
 * Three subscription tiers, each with a numeric id for ReferenceNamed lookups and an English name
 * returned as its cache key. Identity checks are provided for each tier.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;

/**
 * Subscription tiers.
 */
public enum SubscriptionTier implements CacheKeyed, ReferenceNamed {
    GUEST(1, "Guest"),
    BASIC(2, "Basic"),
    PRO(3, "Pro");

    private final int mValue;
    private final String mReferenceName;

    SubscriptionTier(final int value, final String referenceName) {
        mValue = value;
        mReferenceName = referenceName;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * Returns the English name, so GUEST is keyed as "Guest".
     */
    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    /**
     * Enum constants are singletons, so == is enough for these checks.
     */
    public final boolean isGuest() {
        return this == GUEST;
    }

    public final boolean isBasic() {
        return this == BASIC;
    }

    public final boolean isPro() {
        return this == PRO;
    }

    /**
     * Ids outside 1 to 3 return null. Callers must check the result before calling isGuest or the
     * other checks on it.
     */
    public static SubscriptionTier fromId(final long id) {
        SubscriptionTier result = null;
        switch ((int) id) {
            case 1:
                result = GUEST;
                break;
            case 2:
                result = BASIC;
                break;
            case 3:
                result = PRO;
                break;
        }
        return result;
    }
}
