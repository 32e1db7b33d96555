/*
 * Three line kinds keyed by ids 1 to 3, with fromId mapping stored ids back to a kind.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Types of lines.
 */
public enum LineType implements ReferenceNamed {
    NORMAL(1), HEADER(2), BASMALAH(3);

    private final int mValue;

    LineType(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * This never returns null; any id other than 2 or 3 becomes NORMAL.
     */
    public static LineType fromId(final long id) {
        LineType result = NORMAL;

        switch ((int) id) {
            case 2:
                result = HEADER;
                break;
            case 3:
                result = BASMALAH;
                break;
        }

        return result;
    }
}
