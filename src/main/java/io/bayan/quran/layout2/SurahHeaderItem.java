/*
 * Wraps a word as a WordLayout and keeps the Surah it was created with.
 */
package io.bayan.quran.layout2;

import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.word.WordLayout;

public final class SurahHeaderItem extends WordLayout {
    private Surah surah;

    public SurahHeaderItem(Word word, Surah surah) {
        super(word);
        this.surah = surah;
    }
}
