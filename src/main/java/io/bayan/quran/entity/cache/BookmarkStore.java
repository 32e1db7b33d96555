/*
 * Builds a per-page bookmark index: loadItems, which runs inside the base constructor, splits the
 * page's bookmarks by type. Verse bookmarks go into the inherited verse map, and the page bookmark
 * goes into a public field. Callers then read verse bookmarks through containsVerse and
 * getByVerse.
 */
package io.bayan.quran.entity.cache;

import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;

import java.util.HashMap;
import java.util.List;

/**
 * A verse-based cache for bookmarks.
 */
public final class BookmarkStore extends VerseCache<Bookmark> {

    /**
     * The page that was bookmarked.
     */
    public Bookmark pageBookmark;

    /**
     * Constructs a new bookmark cache.
     *
     * @param page A page.
     */
    public BookmarkStore(Page page) {
        super(page);
    }

    @Override
    public final void loadItems(Page page) {
        // A fresh map on each load drops the entries from any earlier load.
        itemsByVerse = new HashMap<>();
        List<Bookmark> bookmarks = Bookmark.findBySessionAndPage(page);

        if (!ListUtils.isEmpty(bookmarks)) {
            Verse key;
            for (Bookmark bookmark : bookmarks) {
                switch (bookmark.getBookmarkType()) {
                    case VERSE_BOOKMARK:
                        key = bookmark.getVerse();

                        // Each verse holds one bookmark, so a later bookmark for the same verse
                        // replaces the earlier one.
                        itemsByVerse.put(key, bookmark);
                        break;
                    case PAGE_BOOKMARK:
                        // If several page bookmarks come back, the last one in the list is kept.
                        pageBookmark = bookmark;
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
