/*
 * Five text alignment options keyed by ids 1 to 5, with AUTOMATIC serving both as id 1 and as the
 * fallback of fromId.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Text alignment options.
 */
public enum TextAlignment implements ReferenceNamed {
    AUTOMATIC(1), LEFT(2), RIGHT(3), CENTER(4), JUSTIFY(5);

    private final int mValue;

    TextAlignment(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * This never returns null; any id other than 2 to 5, including 0 or 6, gives AUTOMATIC.
     */
    public static TextAlignment fromId(final long id) {
        TextAlignment result = AUTOMATIC;

        switch ((int) id) {
            case 2:
                result = LEFT;
                break;
            case 3:
                result = RIGHT;
                break;
            case 4:
                result = CENTER;
                break;
            case 5:
                result = JUSTIFY;
                break;
        }

        return result;
    }
}
