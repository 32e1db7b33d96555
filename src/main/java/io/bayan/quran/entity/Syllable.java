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
        cacheWord = true;
    }

    /**
     * Returns syllables of the surah's verses whose numbers fall inside the inclusive range, in
     * syllable id order.
     */
    public static List<Syllable> findBySurahAndRange(Surah surah, LongRange verses)
    {
        String syllable = Syllable.class.getSimpleName();
        String verse = Verse.class.getSimpleName();
        String word = Word.class.getSimpleName();

        QueryBuilder query = QueryBuilder.from(syllable).join(word).on(syllable + ".wordId", word + ".id")
                .join(verse).on(word + ".verseId", verse + ".id").where().equal(verse + ".surahId", surah.getId()).and()
                .greaterOrEqual(verse + ".number", verses.getLowerBound()).and()
                .lessOrEqual(verse + ".number", verses.getUpperBound())
                .orderBy(syllable + ".id");

        return EntityStore.getInstance().query(Syllable.class, query);
    }
}
