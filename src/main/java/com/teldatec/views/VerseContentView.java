/*
 * Holds the verse, text and VerseChunk of one row in plain fields with getters and setters.
 * ContentView reads getVerse to find rows, measure heights from a verse and sync scrolling.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.teldatec.userdata.VerseChunk;

import io.bayan.quran.entity.Verse;

/**
 * One row of a book column: a rendered chunk of a verse book's text (drawn as the background
 * bitmap), with the verse it starts at and the chunk it shows.
 */
public class VerseContentView extends FrameLayout {
    private Verse verse;
    private String contentText;
    private VerseChunk verseContentParagraph;

    public VerseContentView(Context context) {
        this(context, null);
    }

    public VerseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Verse getVerse() {
        return verse;
    }

    public void setVerse(Verse verse) {
        this.verse = verse;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        // The text also becomes the row's content description, which accessibility services read
        // out.
        setContentDescription(contentText);
    }

    public VerseChunk getVerseContentParagraph() {
        return verseContentParagraph;
    }

    public void setVerseContentParagraph(VerseChunk verseContentParagraph) {
        this.verseContentParagraph = verseContentParagraph;
    }
}
