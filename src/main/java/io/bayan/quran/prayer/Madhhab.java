/*
 * Lists two juristic schools with the same shape as CalculationMethod. Ids 1 and 2 map back
 * through fromId, the reference name is the cache key, and getNameResource picks the display
 * string for each school.
 */
package io.bayan.quran.prayer;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.text.NamedValue;
import io.bayan.quran.resource.Strings;

import java.util.Arrays;
import java.util.List;

public enum Madhhab implements CacheKeyed, ReferenceNamed
{
    SHAFI(1, "Shafi"), HANAFI(2, "Hanafi");

    public static Madhhab fromId(long id)
    {
        Madhhab value;

        switch ((int) id)
        {
            case 1:
                value = SHAFI;
                break;

            case 2:
                value = HANAFI;
                break;

            // Any id other than 1 or 2, such as 0 or 3, returns null, so a stored id outside that
            // pair gives no school.
            default:
                value = null;
                break;
        }

        return value;
    }

    Madhhab(int value, String referenceName)
    {
        mReferenceName = referenceName;
        mValue = value;
    }

    // ReferenceName //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final String getCacheKey()
    {
        // The key is "Shafi" or "Hanafi", never the numeric id.
        return mReferenceName;
    }

    @Override
    public final long getId()
    {
        return mValue;
    }

    // Name resource ////////////////////////////////////////////////////////////////////////////////////////////////

    public final NamedValue getNameResource()
    {
        NamedValue nameResource;

        switch (this)
        {
            case SHAFI:
                nameResource = Strings.Prayer.MATHHAB_SHAFI;
                break;

            case HANAFI:
                nameResource = Strings.Prayer.MATHHAB_HANAFI;
                break;

            default:
                // This is reached only if a constant is added without a case here.
                nameResource = null;
                break;
        }

        return nameResource;
    }

    // Data ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final int    mValue;
    private final String mReferenceName;

    // Statics ////////////////////////////////////////////////////////////////////////////////////////////////////

    public static List<Madhhab> getAll() {
        // The list is fixed-size and built from a fresh array on every call.
        return Arrays.asList(values());
    }
}
