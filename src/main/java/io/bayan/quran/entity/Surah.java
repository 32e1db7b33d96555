/*
 * Surah entity with lookups by id and by header or basmalah line, and a localized name. Every
 * surah is cached with no practical size limit, together with its start page and start hizb. The
 * lookups by line scan the full surah list each time.
 */
package io.bayan.quran.entity;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.base.SurahEntity;

import java.util.Locale;

@CacheOptions(size = Integer.MAX_VALUE)
@PrefetchRelations({
        @Relation(name = "startPageId", type = Page.class),
        @Relation(name = "startHizbId", type = Hizb.class),
})
public class Surah extends SurahEntity implements CacheKeyed
{
    static
    {
        cacheStartPage = true;
        cacheStartHizb = true;
    }

    // Fixed ids 1 and 2 back getFatiha and getBaqarah.
    public static Surah getFatiha()
    {
        return findSurahById(1L);
    }

    public static Surah getBaqarah()
    {
        return findSurahById(2L);
    }

    public static Surah findByBasmalahLine(Line line)
    {
        // Linear scan; a surah without a basmalah line reads 0 and matches only a line whose id is
        // 0.
        for(Surah surah : getAllSurahs())
        {
            if(surah.getLong("basmalahLineId", 0L) == line.getId())
                return surah;
        }
        return null;
    }

    public static Surah findByHeaderLine(Line line)
    {
        for(Surah surah : getAllSurahs())
        {
            if(surah.getLong("headerLineId", 0L) == line.getId())
                return surah;
        }
        return null;
    }

    @Override
    public final String getLocalizedName()
    {
        // English users get the transliterated name; every other language uses the base lookup.
        if(AppBootstrap.getAppLanguage() == Language.ENGLISH)
            return getNameIn(Language.ENGLISH_TRANSLITERATION);
        else
            return super.getLocalizedName();
    }

    public final Verse getFirstVerse()
    {
        // Verse 1 of the surah with this surah's number.
        return Verse.findByNumber(getNumber(), 1L);
    }

    public static String getSymbol()
    {
        // Formats a fixed character code as a one-character string.
        return String.format("%c", (char) 243);
    }

    public final boolean isFatiha()
    {
        // Compares, through equals, against the surah loaded with id 1.
        return this.equals(Surah.findSurahById(1L));
    }

    @Override
    public final String getCacheKey()
    {
        // Locale.US keeps the key's digits ASCII; surah 2 gives Surah-2.
        return String.format(Locale.US, "Surah-%d", getNumber());
    }

}
