/*
 * Word layout that carries the surah it belongs to alongside its word.
 */
package io.bayan.quran.layout2;

import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.word.WordLayout;

public final class SurahWord extends WordLayout {
    public Surah surah;
    public SurahWord(Word w, Surah s)
    {
        super(w);
        this.surah = s;
    }


}
