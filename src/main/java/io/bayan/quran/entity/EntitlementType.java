/*
 * Six entitlements, each keyed by a numeric id from 1 to 6; getId exposes the id and fromId turns
 * a stored id back into a constant.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Types of entitlements.
 */
public enum EntitlementType implements ReferenceNamed {
    RECITATION_DOWNLOAD(1), RECITATION_HD(2), SESSION_KHATIM(3), SESSION_COLOR_TAJWEED(4), VIDEO_DOWNLOAD(5), VIDEO_STREAM(6);

    private final int mValue;

    EntitlementType(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * Returns null for ids outside 1 to 6, so a caller must handle null rather than receive a
     * default. The id is cast to int first, so 4294967298 wraps to 2 and gives RECITATION_HD.
     */
    public static EntitlementType fromId(final long id) {
        EntitlementType result = null;

        switch ((int) id) {
            case 1:
                result = RECITATION_DOWNLOAD;
                break;
            case 2:
                result = RECITATION_HD;
                break;
            case 3:
                result = SESSION_KHATIM;
                break;
            case 4:
                result = SESSION_COLOR_TAJWEED;
                break;
            case 5:
                result = VIDEO_DOWNLOAD;
                break;
            case 6:
                result = VIDEO_STREAM;
                break;
        }

        return result;
    }
}
