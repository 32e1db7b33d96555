/*
 * Word layout for a word, with no data beyond WordLayout.
 */
package io.bayan.quran.layout2;

import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.word.WordLayout;

public final class WordBox extends WordLayout {

    public WordBox(Word w)
    {
        super(w);
    }


}
