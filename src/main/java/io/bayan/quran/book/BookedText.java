package io.bayan.quran.book;

/**
 * A word book's text for a word (WordContent, RootContent, LemmaContent).
 */
public interface BookedText extends Content {
}
