/*
 * Turns every row of the Notes table into a NoteEntry through one raw query, with the same
 * null-database and cursor-closing rules as the bookmark reader.
 */
package com.teldatec.data.store;

import android.database.Cursor;

import com.teldatec.userdata.NoteEntry;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the notes kept in the old version's main database, for the migration to the user database.
 * Each row of its Notes table holds the fields of a NoteEntry.
 */
public final class ReadingStore {
    private final SQLiteDatabase database;

    public ReadingStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Every note of the old database, in id order; empty when there is no old database.
     */
    public List<NoteEntry> readAll() {
        List<NoteEntry> notes = new ArrayList<>();
        if (database == null) {
            return notes;
        }
        // Each column's position in this SELECT is the index passed to the getter below, for
        // example text at 4 and starred at 7.
        Cursor cursor = database.rawQuery("SELECT id, surahNumber, verseNumber, page, text, label, dateText, starred FROM Notes ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                NoteEntry note = new NoteEntry();
                note.id = cursor.getLong(0);
                note.surahNumber = cursor.getInt(1);
                note.verseNumber = cursor.getInt(2);
                note.page = cursor.getInt(3);
                // The text goes through setText, while the other fields are assigned directly.
                note.setText(cursor.getString(4));
                note.label = cursor.getString(5);
                note.dateText = cursor.getString(6);
                // Any non-zero integer counts as starred.
                note.starred = cursor.getInt(7) != 0;
                notes.add(note);
            }
        } finally {
            // Closed in finally, even when reading a row throws.
            cursor.close();
        }
        return notes;
    }
}
