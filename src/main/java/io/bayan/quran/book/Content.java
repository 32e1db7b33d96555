/*
 * Links a piece of displayable text to the book it comes from.
 */
package io.bayan.quran.book;

/**
 * A piece of text that belongs to a book (VerseContent, and the BookedText kinds).
 */
public interface Content {

    Book getBook();

    /**
     * @return the text to show for this content.
     */
    String getText();
}
