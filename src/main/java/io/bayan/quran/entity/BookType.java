/*
 * Three book kinds keyed by ids 1 to 3, with getId giving the id and fromId mapping it back to a
 * kind.
 */
package io.bayan.quran.entity;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Types of books.
 */
public enum BookType implements ReferenceNamed {
    WORD_BOOK(1), LEMMA_BOOK(2), ROOT_BOOK(3);

    private final int mValue;

    BookType(final int value) {
        this.mValue = value;
    }

    @Override
    public final long getId() {
        return mValue;
    }

    /**
     * This never returns null: any id other than 2 or 3, including 0 or a negative id, yields
     * WORD_BOOK.
     */
    public static BookType fromId(final long id) {
        BookType result = WORD_BOOK;

        switch ((int) id) {
            case 2:
                result = LEMMA_BOOK;
                break;
            case 3:
                result = ROOT_BOOK;
                break;
        }

        return result;
    }
}
