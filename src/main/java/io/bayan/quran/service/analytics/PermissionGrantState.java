/*
 * Permission request outcomes, sent by their reference names "Granted" or "Denied" through
 * getCacheKey rather than by their constant names.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

public enum PermissionGrantState implements CacheKeyed {

    GRANTED("Granted"),
    DENIED("Denied");

    private final String mReferenceName;

    private PermissionGrantState(String referenceName) {
        this.mReferenceName = referenceName;
    }

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }
}
