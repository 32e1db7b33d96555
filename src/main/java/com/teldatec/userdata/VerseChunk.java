/*
 * Holds one piece of text taken from verse content, with a position and a count; isStart is true
 * only for position 0.
 */
package com.teldatec.userdata;

import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;

public final class VerseChunk {
    public VerseContent verseContent;
    public String text;
    private int position;
    private int count;

    public VerseChunk(final VerseContent verseContent, final String text, final int position, final int count) {
        this.verseContent = verseContent;
        this.text = text;
        this.position = position;
        this.count = count;
    }

    public final VerseBook getVerseBook() {
        // The book comes straight from the content's verseBook field.
        return verseContent.verseBook;
    }

    public final boolean isStart() {
        return position == 0;
    }
}
