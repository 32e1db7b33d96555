/*
 * Two prayer reminder kinds, on time and before time, keyed by ids 1 and 2 and exposed through
 * getId.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

public enum ReminderType implements ReferenceNamed {
    PRAYER_ON_TIME(1),
    PRAYER_BEFORE_TIME(2);
    private final int mValue;

    ReminderType(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }
}
