/*
 * Defines the selectable notification sounds, each with a numeric id, a genre name, an order
 * within that genre and a reference name that doubles as its cache key. fromId maps a stored id
 * back to a constant. getFileName and getSoundName derive a resource name and a localized label
 * from the genre and order. NONE is special-cased in both, so it yields no file name and the
 * localized "none" label.
 */
package io.bayan.quran.service.notification2;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.quran.resource.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public enum AthanSound implements CacheKeyed, ReferenceNamed
{
    NONE(1, "", 0, "None"),
    ATHAN1(2, "ATHAN", 1, "Athan1"),
    ATHAN2(3, "ATHAN", 2, "Athan2"),
    ATHAN3(4, "ATHAN", 3, "Athan3"),
    ATHAN4(5, "ATHAN", 4, "Athan4"),
    ATHAN5(6, "ATHAN", 5, "Athan5");

    public static AthanSound getDefault()
    {
        return ATHAN1;
    }

    /**
     * Narrows the id to int before switching, so only ids 1 to 6 match a constant and every other
     * id returns null, which callers must handle.
     */
    public static AthanSound fromId(long id)
    {
        switch ((int) id)
        {
            case 1:
                return NONE;
            case 2:
                return ATHAN1;
            case 3:
                return ATHAN2;
            case 4:
                return ATHAN3;
            case 5:
                return ATHAN4;
            case 6:
                return ATHAN5;
        }

        return null;
    }

    /**
     * Wraps a fresh values() array in declaration order in a fixed-size list, so add or remove
     * throws UnsupportedOperationException.
     */
    public static List<AthanSound> getAll()
    {
        return Arrays.asList(AthanSound.values());
    }

    AthanSound(int value, String genreName, int order, String referenceName)
    {
        mValue = value;
        mGenreName = genreName;
        mOrder = order;
        mReferenceName = referenceName;
    }

    @Override
    public final long getId()
    {
        return mValue;
    }

    /**
     * Lowercases the genre and appends the order, so ATHAN3 gives "athan-3"; NONE gives null.
     */
    public final String getFileName()
    {
        return this == NONE
                ? null : String.format(Locale.ENGLISH, "%s-%s", mGenreName.toLowerCase(Locale.ROOT), mOrder);
    }

    /**
     * Non-NONE constants whose genre equals ATHAN1's fill the localized name pattern with their
     * order, so ATHAN2 passes 2; any other genre would yield null.
     */
    public final String getSoundName()
    {
        return this == NONE
                ? Strings.Prayer.NOTIFICATION_SOUND_NONE.value()
                : mGenreName.equals(ATHAN1.mGenreName)
                ? String.format(Locale.ENGLISH, Strings.Prayer.NOTIFICATION_SOUND_AZAN_NAME.value(), mOrder)
                : null;
    }

    @Override
    public final String getCacheKey()
    {
        return mReferenceName;
    }

    private final int mValue;
    private final String mGenreName;
    private final int mOrder;
    private final String mReferenceName;
}
