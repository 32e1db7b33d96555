/*
 * Wraps a bookmark for display and editing. When a Bookmark is attached, getters read from it and
 * setters write through to it; otherwise the plain fields hold the values. Setters also update the
 * local field, so that value is still there if the public bookmark field is later cleared.
 */
package com.teldatec.userdata;

import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.BookmarkType;
import io.bayan.quran.entity.Verse;
import com.teldatec.text.DateUtils;

/**
 * The Bookmark entry does not only hold the bookmark, but also enables editing it.
 */
public final class BookmarkEntry {
    /**
     * Stored by setVerseId but not read by getVerse, which looks up by surah and verse number.
     */
    public int verseId;
    public int surahNumber, verseNumber;
    public int sortOrder;
    public String dateText;

    public boolean starred;
    /**
     * Read only when no bookmark is attached.
     */
    private int page;
    private int markerMode;
    public long id;

    public Bookmark bookmark;

    private Verse verse;

    public BookmarkEntry() {
    }

    public BookmarkEntry(final Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public final int getPage() {
        return bookmark != null ? (int) bookmark.getPageNumber() : page;
    }


    public final Verse getVerse() {
        // Resolved lazily and cached. Without a bookmark, the lookup by surah and verse number
        // also stores the verse's id in id; when nothing is found, null is returned uncached so
        // the next call tries again.
        if (verse == null) {
            if (bookmark != null)
                verse = bookmark.getVerse();
            else {
                verse = Verse.findByNumber(surahNumber, verseNumber);
                if (verse == null)
                    return null;
                id = verse.getId();
            }
        }
        return verse;
    }

    public final int getSurahNumber() {
        // With a bookmark, the surah comes from the bookmark's verse.
        return bookmark != null ? (int) getVerse().getSurah().getNumber() : surahNumber;
    }


    public final int getMarkerMode() {
        // With a bookmark, the mode is the mValue of its bookmark type.
        return bookmark != null ? bookmark.getBookmarkType().mValue : markerMode;
    }

    public final String getDateText() {
        return bookmark != null ? DateUtils.format(bookmark.getCreatedDate()) : dateText;
    }

    public final void setPage(final int page) {
        if (bookmark != null)
            bookmark.setPageNumber(page);
        this.page = page;
    }

    public final void setMarkerMode(final int mode) {
        if (bookmark != null)
            bookmark.setBookmarkType(BookmarkType.fromValue(mode));
        markerMode = mode;
    }

    public final void setVerseId(final int verseId) {
        if (bookmark != null)
            bookmark.setVerse(Verse.findById(verseId));
        // Clears the cached verse so the next getVerse resolves it again.
        verse = null;
        this.verseId = verseId;
    }
}
