/*
 * Categories of items in analytics events, each sent by a fixed reference name such as
 * "VerseBookSample" through getCacheKey. Two helpers map a book to its full or sample category by
 * its concrete type.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.WordBook;

public enum ItemCategory implements CacheKeyed {

    MY_LIBRARY("MyLibrary"),
    BOOKSTORE("Bookstore"),
    VERSE_BOOK("VerseBook"),
    VERSE_BOOK_SAMPLE("VerseBookSample"),
    WORD_BOOK("WordBook"),
    WORD_BOOK_SAMPLE("WordBookSample"),
    RECITATION("Recitation"),
    RECITATION_SURAH("RecitationSurah"),
    RECITATION_PART("RecitationPart"),
    RECITATION_SAMPLE("RecitationSample"),
    SEARCH_RESULT("SearchResult"),
    PAGE_BOOKMARK("PageBookmark"),
    VERSE_BOOKMARK("VerseBookmark"),
    CURRENT_PAGE_BOOKMARK("CurrentPageBookmark"),
    NOTE("Note"),
    JUZ("Juz"),
    HIZB("Hizb"),
    SURAH("Surah"),
    VERSE("Verse"),
    TWO_WORDS("TwoWords"),
    WORD("Word"),
    SYLLABLE("Syllable"),
    PAGE("Page"),
    MENU_ITEM("MenuItem"),
    VIDEO("Video"),
    GIFT("Gift"),
    PRAYER("Prayer"),
    ATHKAR("Athkar");

    private final String mReferenceName;

    ItemCategory(String referenceName) {
        this.mReferenceName = referenceName;
    }

    @Override
    public final String getCacheKey() {
        return mReferenceName;
    }

    /**
     * VerseBook is tested first, and any other book yields null, which buildItemParams treats as
     * no category, as in logPurchase.
     */
    public static ItemCategory fromBook(Book book) {
        ItemCategory category = null;

        if (book instanceof VerseBook) {
            category = VERSE_BOOK;
        } else if (book instanceof WordBook) {
            category = WORD_BOOK;
        }

        return category;
    }

    /**
     * Same type test as fromBook but picks the sample categories, returning null for a book that
     * is neither a verse book nor a word book.
     */
    public static ItemCategory fromBookSample(Book book) {
        ItemCategory category = null;

        if (book instanceof VerseBook) {
            category = VERSE_BOOK_SAMPLE;
        } else if (book instanceof WordBook) {
            category = WORD_BOOK_SAMPLE;
        }

        return category;
    }
}
