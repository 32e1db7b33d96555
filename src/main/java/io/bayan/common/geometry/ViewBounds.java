/*
 * Two orientations, each supplying its fixed reference name as its cache key through CacheKeyed.
 */
package io.bayan.common.geometry;

import io.bayan.common.cache.CacheKeyed;

public enum ViewBounds implements CacheKeyed {
    HORIZONTAL("Horizontal"),
    VERTICAL("Vertical");

    ViewBounds(String referenceName) {
        mReferenceName = referenceName;
    }

    private final String mReferenceName;

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }
}
