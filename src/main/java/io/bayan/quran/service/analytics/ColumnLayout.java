/*
 * Two column layouts used as analytics values; getCacheKey returns each one's fixed reference
 * string, such as DualColumns for DUAL_COLUMN.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

public enum ColumnLayout implements CacheKeyed {
    SINGLE_COLUMN("SingleColumn"),
    DUAL_COLUMN("DualColumns");

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    private final String mReferenceName;

    ColumnLayout(final String referenceName) {
        mReferenceName = referenceName;
    }
}
