/*
 * Lists the notification kinds that the handler recognizes by constant name, each with a fixed
 * numeric id returned from getId.
 */
package io.bayan.quran.service.notification2;

import io.bayan.common.entity.ReferenceNamed;

public enum NotificationType implements ReferenceNamed
{
    RECEIVED_GIFT(1),
    USER_PASS_WAITLIST(2),
    PRAYER_TIMES(3);

    NotificationType(int value)
    {
        mValue = value;
    }

    @Override
    public final long getId()
    {
        return mValue;
    }

    private final int mValue;
}
