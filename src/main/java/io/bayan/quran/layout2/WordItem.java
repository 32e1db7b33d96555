/*
 * A plain WordLayout for a word; LayoutBlock tells it apart by type.
 */
package io.bayan.quran.layout2;

import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.word.WordLayout;

public final class WordItem extends WordLayout {
    public WordItem(Word word) {
        super(word);
    }
}
