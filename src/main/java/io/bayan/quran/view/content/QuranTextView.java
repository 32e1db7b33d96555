/*
 * A view that draws a Quran layout and can show words or verses and highlight a word, syllable or
 * verse.
 */
package io.bayan.quran.view.content;

import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout2.LayoutBlock;

public interface QuranTextView extends ContentView {

    void setLayout(LayoutBlock layout);

    void showWords();

    void showVerses();

    void clearHighlights();

    void highlightWord(Word word);

    void highlightSyllable(Syllable syllable);

    void highlightVerse(Verse verse);
}
