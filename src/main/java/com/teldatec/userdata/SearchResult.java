/*
 * Holds one search hit: verse content with a translation key, whose text overrideText can replace.
 */
package com.teldatec.userdata;

import io.bayan.quran.entity.VerseContent;

public final class SearchResult {
    public VerseContent verseContent;
    public String translationKey;
    // used to override verse text with custom text
    public String overrideText;

    public SearchResult(final VerseContent verseContent, final String translationKey) {
        this.verseContent = verseContent;
        this.translationKey = translationKey;
    }

    public final String getText() {
        // overrideText is used whenever it is non-null.
        return overrideText != null ? overrideText : verseContent.getText();
    }

    public final int getVerseId() {
        // Id of the content's start verse, narrowed from long to int.
        return (int) verseContent.getStartVerse().getId();
    }
}
