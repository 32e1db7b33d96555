/*
 * Card states stored per card id, each with a numeric id. fromId maps 2 to SEEN and 3 to
 * DISMISSED, and any other value, including 1, to NEW.
 */
package io.bayan.quran.card;

import io.bayan.common.entity.ReferenceNamed;

public enum CardState implements ReferenceNamed
{
    NEW(1),
    SEEN(2),
    DISMISSED(3);

    public final int mValue;
    CardState(int value)
    {
        this.mValue = value;
    }

    public static CardState fromId(long id)
    {
        switch ((int)id)
        {
            case 2:
                return SEEN;

            case 3:
                return DISMISSED;

            default:
                return NEW;
        }
    }

    /**
     * Returns mValue, so fromId(getId()) gives back the same state for all three values.
     */
    @Override
    public final long getId()
    {
        return mValue;
    }
}
