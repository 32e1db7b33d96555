/*
 * Orders BookmarkEntry objects ascending by getMarkerMode(), using explicit comparisons that
 * return -1, 0 or 1.
 */
package com.teldatec.core.userdata;

import com.teldatec.userdata.BookmarkEntry;

import java.util.Comparator;

public final class BookmarkOrderComparator implements Comparator {
    final BookmarkStore store;

    public BookmarkOrderComparator(BookmarkStore bookmarkStore) {
        store = bookmarkStore;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        BookmarkEntry entry1 = (BookmarkEntry) o1;
        BookmarkEntry entry2 = (BookmarkEntry) o2;
        // For marker modes 2 and 5 the result is -1, so the entry with mode 2 sorts first; equal
        // modes give 0.
        return entry1.getMarkerMode() > entry2.getMarkerMode() ? 1 : entry1.getMarkerMode() < entry2.getMarkerMode() ? -1 : 0;
    }
}
