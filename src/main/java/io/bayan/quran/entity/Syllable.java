/*
 * Syllable entity with a query that returns the syllables of a verse range in one surah, found
 * through their words and verses.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.range.LongRange;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.entity.base.SyllableEntity;

import java.util.List;

public class Syllable extends SyllableEntity
{
    static
    {
        // Turns on caching for the word relation.
        cacheWord = true;
    }

    public static List<Syllable> findBySurahAndRange(Surah surah, LongRange verses)
    {
        String syllable = Syllable.class.getSimpleName();
        String verse = Verse.class.getSimpleName();
        String word = Word.class.getSimpleName();

        // Joins Syllable to Word to Verse and keeps rows whose verse has this surah id and a
        // number inside the range, both ends included; bounds 3 and 5 cover verses 3, 4 and 5.
        // Results come in syllable id order.
        QueryBuilder query = QueryBuilder.selectFrom(syllable).innerJoin(word).on(syllable + ".wordId", word + ".id")
                .innerJoin(verse).on(word + ".verseId", verse + ".id").where().equal(verse + ".surahId", surah.getId()).and()
                .greaterThanOrEqual(verse + ".number", verses.getLowerBound()).and()
                .lessThanOrEqual(verse + ".number", verses.getUpperBound())
                .orderBy(syllable + ".id");

        return EntityStore.getInstance().query(Syllable.class, query);
    }
}
