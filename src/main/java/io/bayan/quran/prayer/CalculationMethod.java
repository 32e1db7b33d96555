/*
 * Enumerates prayer-time calculation methods. Each constant pairs a numeric id with a reference
 * name. The reference name serves as the cache key, while the id is what getId reports and what
 * fromId maps back to a constant. getNameResource picks each constant's display string from
 * Strings.Prayer, and getAll exposes the constants in declaration order.
 */
package io.bayan.quran.prayer;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.text.NamedValue;
import io.bayan.quran.resource.Strings;

import java.util.Arrays;
import java.util.List;

public enum CalculationMethod implements CacheKeyed, ReferenceNamed
{
    /**
     * Ids run from 1 to 9 in declaration order. Both fromId and getNameResource list every
     * constant by hand, so a new constant needs a case in each switch or it resolves to null
     * there.
     */
    MUSLIM_WORLD_LEAGUE(1, "MuslimWorldLeague"),
    EGYPTIAN(2, "Egyptian"),
    KARACHI(3, "Karachi"),
    UMM_AL_QURA(4, "UmmAlQura"),
    GULF(5, "Gulf"),
    MOON_SIGHTING_COMMITTEE(6, "MoonSightingCommittee"),
    NORTH_AMERICA(7, "NorthAmerica"),
    KUWAIT(8, "Kuwait"),
    QATAR(9, "Qatar");

    public static CalculationMethod fromId(long id)
    {
        CalculationMethod method;

        // The long id is narrowed to int because a switch cannot take a long.
        switch ((int) id)
        {
            case 1:
                method = MUSLIM_WORLD_LEAGUE;
                break;

            case 2:
                method = EGYPTIAN;
                break;

            case 3:
                method = KARACHI;
                break;

            case 4:
                method = UMM_AL_QURA;
                break;

            case 5:
                method = GULF;
                break;

            case 6:
                method = MOON_SIGHTING_COMMITTEE;
                break;

            case 7:
                method = NORTH_AMERICA;
                break;

            case 8:
                method = KUWAIT;
                break;
            case 9:
                method = QATAR;
                break;

            // An id with no case, such as 0 or 10, yields null rather than an exception, so
            // callers must check the result before using it.
            default:
                method = null;
                break;
        }

        return method;
    }

    CalculationMethod(int value, String referenceName)
    {
        mReferenceName = referenceName;
        mValue = value;
    }

    // ReferenceName //////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final String getCacheKey()
    {
        // The cache key is the reference name, not the id, so UMM_AL_QURA is keyed as "UmmAlQura"
        // rather than 4.
        return mReferenceName;
    }

    @Override
    public final long getId()
    {
        // This widens the stored int, and its value matches the case labels in fromId, so
        // fromId(m.getId()) returns m for each of the nine constants.
        return mValue;
    }

    // Name resource ////////////////////////////////////////////////////////////////////////////////////////////////

    public final NamedValue getNameResource()
    {
        NamedValue namedValue;

        switch (this)
        {
            case MUSLIM_WORLD_LEAGUE:
                namedValue = Strings.Prayer.METHOD_MUSLIM_WORLD_LEAGUE;
                break;

            case EGYPTIAN:
                namedValue = Strings.Prayer.METHOD_EGYPTIAN;
                break;

            case KARACHI:
                namedValue = Strings.Prayer.METHOD_KARACHI;
                break;

            case UMM_AL_QURA:
                namedValue = Strings.Prayer.METHOD_UMM_AL_QURA;
                break;
            case GULF:
                namedValue = Strings.Prayer.METHOD_GULF;
                break;

            case MOON_SIGHTING_COMMITTEE:
                namedValue = Strings.Prayer.METHOD_MOON_SIGHTING_COMMITTEE;
                break;

            case NORTH_AMERICA:
                namedValue = Strings.Prayer.METHOD_NORTH_AMERICA;
                break;

            case KUWAIT:
                namedValue = Strings.Prayer.METHOD_KUWAIT;
                break;

            case QATAR:
                namedValue = Strings.Prayer.METHOD_QATAR;
                break;

            // This branch is reached only if a constant is added without a matching case above.
            default:
                namedValue = null;
                break;
        }

        return namedValue;
    }

    // Data ///////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final int    mValue;
    private final String mReferenceName;

    // Statics ////////////////////////////////////////////////////////////////////////////////////////////////////

    public static List<CalculationMethod> getAll() {
        // Arrays.asList gives a fixed-size list, so add and remove throw. Each call wraps the
        // fresh array that values() returns, so setting an element never affects other callers.
        return Arrays.asList(values());
    }
}
