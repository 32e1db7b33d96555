package io.bayan.quran.view.content;

import io.bayan.common.geometry.Size;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.LineFactory;
import io.bayan.quran.layout.word.LineLayout;

/**
 * View for a single line of words, linked back to the full Quran view.
 */
public interface WordsContentView extends LineFactory, ContentView {

    void setWordsContentLayout(LineLayout line);

    void setQuranContentView(QuranContentView quranRef);

    void highlightWord(Word word);

    void setContentScale(double scale);

    Size getWordsBounds();
}
