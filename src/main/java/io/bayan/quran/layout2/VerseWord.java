/*
 * Word layout for a verse-number word that keeps a reference to its verse.
 */
package io.bayan.quran.layout2;

import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.word.WordLayout;

/**
* a single verse number
*/
public final class VerseWord extends WordLayout {
    public Verse verse;

    public VerseWord(Word w, Verse v)
    {
        super(w);
        this.verse = v;
    }

}
