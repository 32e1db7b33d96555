/*
 * Wraps a note for display and editing. Getters read from an attached Note when there is one and
 * from the plain fields otherwise, and setters write to both. save builds a Note from the entry's
 * verse and text when none is attached, gives it the current session if it has none, and then
 * saves it. It returns false whenever no session is current.
 */
package com.teldatec.userdata;

import io.bayan.common.entity.Entity;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;
import com.teldatec.text.DateUtils;

public final class NoteEntry {
    private String text;
    public int surahNumber;
    public int verseNumber;

    public Note note;
    private Verse verse;
    public boolean starred;
    public String dateText;
    public String label;
    public long id;
    public int page;

    public NoteEntry() {
    }

    public NoteEntry(final Note note) {
        this.note = note;
    }


    /**
     * With a note attached, the entry's own id field is ignored.
     */
    public final long getId() {
        return note != null ? note.getId() : id;
    }

    public final String getFormattedDate() {
        return note != null ? DateUtils.format(note.getModifiedDate()) : dateText;
    }


    public final String getDateString() {
        // Uses the date's own toString, unlike the DateUtils formatting in getFormattedDate.
        return note != null ? note.getModifiedDate().toString() : dateText;
    }

    public final String getText() {
        return note != null ? note.getText() : text;
    }

    public final Verse getVerse() {
        if (verse == null) {
            if (note != null)
                verse = note.getVerse();
            else {
                verse = Verse.findByNumber(surahNumber, verseNumber);
                // The looked-up verse is cached, and id is replaced by the verse's id when one is found.
                if (verse != null)
                    id = verse.getId();
            }
        }
        return verse;
    }

    public final void setText(final String text) {
        if (note != null)
            note.setText(text);
        this.text = text;
    }


    public final void setVerse(final Verse verse) {
        if (note != null)
            note.setVerse(verse);
        this.verse = verse;
    }

    /**
     * Returns false without saving when no session is current, both when building a new note and
     * when the attached note has no session.
     */
    public final boolean save() {
        if (note == null) {
            note = createNote();
            if (note == null)
                return false;
        }
        if (note.getSession() == null) {
            final Session session = Session.getCurrent();
            if (session == null)
                return false;
            note.setSession(session);
        }
        final boolean result = note.save(Entity.EMPTY);
        return result;
    }

    public final Note createNote() {
        final Note note = new Note();
        // Called only when no note is attached, so the verse comes from the surah and verse lookup
        // and the text from the local field.
        note.setVerse(getVerse());
        note.setText(getText());
        note.setDevice(Device.getCurrent());
        final Session session = Session.getCurrent();
        // Without a current session, the built note is discarded and null is returned.
        if (session == null)
            return null;
        note.setSession(session);
        return note;
    }


    @Override
    public final boolean equals(final Object o) {
        // Entries are equal when their ids match and their texts match, with two null texts
        // counting as equal.
        final boolean result = o instanceof NoteEntry ? ((NoteEntry) o) != null && getId() == ((NoteEntry) o).getId() && (getText() == null ? ((NoteEntry) o).getText() == null : getText().equals(((NoteEntry) o).getText())) : false;
        return result;
    }
}
