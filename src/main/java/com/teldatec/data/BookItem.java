/*
 * A list row that carries a verse book and its own selection flag.
 */
package com.teldatec.data;

import io.bayan.quran.entity.VerseBook;

/**
 * A list row holding a verse book.
 */
public class BookItem extends ListItem {
    public VerseBook book;
    /**
     * Per-row selection state, false on creation.
     */
    public boolean selected;

    public BookItem(final VerseBook book) {
        this.book = book;
    }
}
