/*
 * Reads notes from the Note entity, wraps each one in a NoteEntry and sorts the entries by date
 * string; saving and deleting go through the entry. A full listing covers either all notes or only
 * those of the current Session, newest first. Notes for a single verse come back oldest first.
 */
package com.teldatec.core.userdata;

import com.teldatec.userdata.NoteEntry;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class NoteStore {

    private static NoteStore instance = new NoteStore();

    private NoteStore() {
    }

    public static NoteStore getInstance() {
        return instance;
    }

    /**
     * When findFromAll is false and there is no current session, an empty list is returned without
     * querying any notes.
     */
    public final List<NoteEntry> getNotes(boolean findFromAll) {
        List<Note> notes;
        if (findFromAll) {
            notes = Note.getAll();
        } else {
            Session currentSession = Session.getCurrent();
            if (currentSession == null) {
                return new ArrayList<>();
            }

            notes = Note.findBySession2(currentSession);
        }

        List<NoteEntry> notesInfo = new ArrayList<>();
        // An empty result skips wrapping and sorting; sortNotes sorts the list in place and
        // returns that same list.
        if (!ListUtils.isEmpty(notes)) {
            for (Note note : notes) {
                notesInfo.add(new NoteEntry(note));
            }
            notesInfo = sortNotes(notesInfo, false);
        }

        return notesInfo;
    }

    public final List<NoteEntry> getNotesForVerse(int verseId) {
        List<Note> notes = Note.findByVerse(verseId);
        List<NoteEntry> notesInfo = new ArrayList<>();

        if (!ListUtils.isEmpty(notes)) {
            for (Note note : notes) {
                notesInfo.add(new NoteEntry(note));
            }
            notesInfo = sortNotes(notesInfo, true);
        }

        return notesInfo;
    }

    /**
     * Returns null when no note has that id, rather than wrapping a missing note.
     */
    public static NoteEntry getNote(long orderId) {
        Note note = Note.findById(orderId);
        return note == null ? null : new NoteEntry(note);
    }

    /**
     * A null entry yields false; otherwise the entry's own save() decides the result.
     */
    public static boolean saveNote(NoteEntry note) {
        return note == null ? false : note.save();
    }

    /**
     * Returns false unless both the entry and its wrapped note are present; in that case it
     * returns the note's delete() result.
     */
    public static boolean deleteNote(NoteEntry note) {
        boolean deleted = false;
        if ((note != null) && (note.note != null)) {
            deleted = note.note.delete();
        }

        return deleted;
    }

    /**
     * Date strings compare lexically, and factor flips the sign: comparing "2" with "1" gives a
     * positive value, which turns negative when isAsc is false, so "2" sorts first.
     */
    private List<NoteEntry> sortNotes(List<NoteEntry> list, final boolean isAsc) {
        final int factor = isAsc ? 1 : -1;

        Collections.sort(list, new Comparator<NoteEntry>() {

            @Override
            public int compare(NoteEntry arg1, NoteEntry arg2) {
                return arg1.getDateString().compareTo(arg2.getDateString()) * factor;
            }
        });

        return list;
    }
}
