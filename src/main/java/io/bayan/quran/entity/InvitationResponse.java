/*
 * Four invitation responses keyed by ids 0 to 3, where NONE is also what fromId returns for any id
 * it does not recognize.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Responses to invitations.
 */
public enum InvitationResponse implements ReferenceNamed {
    NONE(0), ACCEPT(1), DECLINE(2), FLAG(3);

    private final int mValue;

    InvitationResponse(final int value) {
        mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * This never returns null: ids such as 0, 7 or -1 all give NONE.
     */
    public static InvitationResponse fromId(final long id) {
        InvitationResponse result = NONE;
        switch ((int) id) {
            case 1:
                result = ACCEPT;
                break;
            case 2:
                result = DECLINE;
                break;
            case 3:
                result = FLAG;
                break;
        }
        return result;
    }
}
