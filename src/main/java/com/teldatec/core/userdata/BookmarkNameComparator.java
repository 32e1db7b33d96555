/*
 * Orders BookmarkEntry objects by getDateText() in reverse string order, so entries whose text
 * sorts later come first.
 */
package com.teldatec.core.userdata;

import com.teldatec.userdata.BookmarkEntry;

import java.util.Comparator;

public final class BookmarkNameComparator implements Comparator {
    final BookmarkStore store;

    public BookmarkNameComparator(BookmarkStore bookmarkStore) {
        store = bookmarkStore;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        BookmarkEntry entry1 = (BookmarkEntry) o1;
        BookmarkEntry entry2 = (BookmarkEntry) o2;
        // For example, texts "b" and "a" compare to a positive value, and times -1 that is
        // negative, so "b" sorts before "a".
        return entry1.getDateText().compareTo(entry2.getDateText()) * -1;
    }
}
