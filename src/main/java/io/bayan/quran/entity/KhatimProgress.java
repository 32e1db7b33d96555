/*
 * Four progress steps keyed 0 to 3 in increasing order, with fromId resolving a stored id back to
 * a step.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Khatim progress steps.
 */
public enum KhatimProgress implements ReferenceNamed {
    BEGINNING(0), QUARTER(1), HALF(2), THREE_QUARTERS(3);

    private final int mValue;

    KhatimProgress(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * Any id outside 1 to 3 maps to BEGINNING, so out-of-range values such as 4 or -1 read as
     * BEGINNING rather than null.
     */
    public static KhatimProgress fromId(final long id) {
        KhatimProgress result = BEGINNING;
        switch ((int) id) {
            case 1:
                result = QUARTER;
                break;
            case 2:
                result = HALF;
                break;
            case 3:
                result = THREE_QUARTERS;
                break;
        }
        return result;
    }
}
