/*
 * Sajdah markers tied to words, with a lookup from a word to its sajdah and a display name shared
 * by all of them.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.quran.entity.base.SajdahEntity;
import io.bayan.quran.resource.Strings;

@CacheOptions(size = Integer.MAX_VALUE)
@PrefetchRelations({
        @Relation(name = "markerWordId", type = Word.class),
        @Relation(name = "sajdahWordId", type = Word.class)
})
public class Sajdah extends SajdahEntity
{
    // Turns on caching for both prefetched word relations.
    static
    {
        cacheMarkerWord = true;
        cacheSajdahWord = true;
    }

    public static Sajdah findByWord(Word word)
    {
        // Returns the first sajdah, in getAllSajdahs order, whose sajdah word equals the given
        // word or comes after it; returns null when there is none.
        for(Sajdah sajdah : getAllSajdahs())
        {
            if(sajdah.getSajdahWord().equals(word) || sajdah.getSajdahWord().isAfter(word))
                return sajdah;
        }
        return null;
    }

    public static String getName()
    {
        return Strings.Quran.SAJDAH.value();
    }
}
