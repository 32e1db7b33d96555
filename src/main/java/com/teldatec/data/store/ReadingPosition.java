/*
 * Turns every row of the Bookmarks table into a BookmarkEntry through one raw query. The whole
 * result is read into memory before returning, and the cursor is always closed.
 */
package com.teldatec.data.store;

import android.database.Cursor;

import com.teldatec.userdata.BookmarkEntry;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the bookmarks kept in the old version's main database, for the migration to the user
 * database. Each row of its Bookmarks table holds the fields of a BookmarkEntry.
 */
public final class ReadingPosition {
    private final SQLiteDatabase database;

    public ReadingPosition(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Every bookmark of the old database, in its sort order; empty when there is no old database.
     */
    public List<BookmarkEntry> readAll() {
        List<BookmarkEntry> bookmarks = new ArrayList<>();
        // A null database means there is no old database, so the result is an empty list, not an
        // error.
        if (database == null) {
            return bookmarks;
        }
        // The getter indexes below follow this column order, so any column added or moved must be
        // renumbered to match.
        Cursor cursor = database.rawQuery("SELECT id, verseId, surahNumber, verseNumber, page, markerMode, sortOrder, dateText, starred FROM Bookmarks ORDER BY sortOrder", null);
        try {
            while (cursor.moveToNext()) {
                BookmarkEntry bookmark = new BookmarkEntry();
                bookmark.id = cursor.getLong(0);
                bookmark.setVerseId(cursor.getInt(1));
                bookmark.surahNumber = cursor.getInt(2);
                bookmark.verseNumber = cursor.getInt(3);
                // The page, verse id and marker mode go through setters, while the other fields
                // are assigned directly.
                bookmark.setPage(cursor.getInt(4));
                bookmark.setMarkerMode(cursor.getInt(5));
                bookmark.sortOrder = cursor.getInt(6);
                bookmark.dateText = cursor.getString(7);
                // The flag is stored as an integer, and any non-zero value counts as starred.
                bookmark.starred = cursor.getInt(8) != 0;
                bookmarks.add(bookmark);
            }
        } finally {
            // Closed in finally, so a failing row read does not leave the cursor open.
            cursor.close();
        }
        return bookmarks;
    }
}
