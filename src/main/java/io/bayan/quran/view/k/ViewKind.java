package io.bayan.quran.view.k;

/**
 * Kind of view in the reader; only QURAN_TEXT counts as Qur'an text.
 */
public enum ViewKind {
    /**
     * A view containing Qur'an text.
     */
    QURAN_TEXT,
    /**
     * A view containing Qur'an verse content.
     */
    INLINE_VERSE_CONTENT,
    /**
     * A view containing Qur'an word content.
     */
    INLINE_WORD_CONTENT;

    public final boolean isQuranText() {
        return this == QURAN_TEXT;
    }

}
