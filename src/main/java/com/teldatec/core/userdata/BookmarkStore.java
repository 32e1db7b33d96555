/*
 * Static helpers over the Bookmark entity for verse bookmarks. Toggling adds or deletes a verse's
 * bookmark and then refreshes that verse's view. Lookups test for a bookmark or wrap one in a
 * BookmarkEntry, and removal deletes the entity behind an entry.
 */
package com.teldatec.core.userdata;

import com.teldatec.userdata.BookmarkEntry;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.view.navigation.QuranViewFactory;

public final class BookmarkStore {

    private static BookmarkStore instance = new BookmarkStore();

    private BookmarkStore() {
    }

    public static BookmarkStore getInstance() {
        return instance;
    }

    /**
     * The refresh runs after either branch, so the displayed verse matches the bookmark state just
     * written.
     */
    public static void toggleBookmark(Verse verse) {
        Bookmark bookmark = Bookmark.findVerseBookmark(verse.getId());
        if (bookmark == null) {
            Bookmark.addVerseBookmark(verse);
        } else {
            bookmark.delete();
        }

        QuranViewFactory.getInstance().refreshVerse(verse);
    }

    public static boolean hasBookmark(int verseNo) {
        Bookmark bookmark = Bookmark.findVerseBookmark(verseNo);
        boolean hasBookmark = bookmark != null;

        return hasBookmark;
    }

    public static BookmarkEntry getBookmark(long orderId) {
        Bookmark bookmark = Bookmark.getBookmark(orderId);
        return new BookmarkEntry(bookmark);
    }

    /**
     * Returns false when the entry or its wrapped bookmark is null; otherwise it returns the
     * result of delete().
     */
    public static boolean removeBookmark(BookmarkEntry bookmarkEntry) {
        boolean deleted = false;
        if ((bookmarkEntry != null) && bookmarkEntry.bookmark != null) {
            deleted = bookmarkEntry.bookmark.delete();
        }

        return deleted;
    }

}
