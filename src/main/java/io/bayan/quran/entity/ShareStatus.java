/*
 * Five share states keyed by ids 0 to 4, with NONE serving both as id 0 and as the fallback of
 * fromId.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Share status.
 */
public enum ShareStatus implements ReferenceNamed {
    NONE(0), DRAFT(1), PURCHASING(2), SENDING(3), SENT(4);

    /**
     * This field is package-private, so classes in this package can read it directly.
     */
    final int mValue;

    ShareStatus(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * This never returns null; ids outside 1 to 4, such as 5 or -1, give NONE.
     */
    public static ShareStatus fromId(final long id) {
        ShareStatus result = NONE;
        switch ((int) id) {
            case 1:
                result = DRAFT;
                break;
            case 2:
                result = PURCHASING;
                break;
            case 3:
                result = SENDING;
                break;
            case 4:
                result = SENT;
                break;
        }
        return result;
    }
}
