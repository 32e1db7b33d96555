/*
 * Enumerates the login providers, each carrying a fixed reference name that also serves as its
 * cache key, e.g. GOOGLE yields "Google".
 */
package io.bayan.common.service.auth;

import io.bayan.common.cache.CacheKeyed;

public enum AuthProvider implements CacheKeyed {
    ACCOUNT_KIT_PHONE("AccountKitPhone"),
    FACEBOOK("Facebook"),
    GOOGLE("Google"),
    BAYAN_EMAIL("BayanEmail"),
    BAYAN_GUEST("BayanGuest");
    
    private final String mReferenceName;

    private AuthProvider(String reference) {
        this.mReferenceName = reference;
    }

    @Override
    public final String getCacheKey() {
        return this.mReferenceName;
    }
}
