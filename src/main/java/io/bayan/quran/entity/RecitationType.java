/*
 * Two recitation kinds keyed by ids 1 and 2, which getId exposes for the ReferenceNamed contract.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

public enum RecitationType implements ReferenceNamed {
    RECITATION(1),
    RECITATION_SURAH(2);

    private final int mValue;

    RecitationType(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }
}
