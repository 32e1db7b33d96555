/*
 * Note popover of a verse: it fills the date and text from the popover's data bundle and keeps the
 * opening text. On the final pause it compares the trimmed input with that text and, through
 * NoteStore, does nothing, creates, updates or deletes the note; RESULT_OK tells the caller
 * something changed.
 */
package com.teldatec.controllers.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.core.userdata.NoteStore;
import com.teldatec.quran.R;
import com.teldatec.userdata.NoteEntry;

import io.bayan.quran.entity.Verse;

/**
 * The note popover of a verse: shows and edits the note. The text is saved when the popover
 * closes; clearing the text of an existing note deletes it.
 */
public class NoteActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2111;

    private EditText noteInput;
    private String originalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        ((TextView) findViewById(R.id.text_view_note_date)).setText(data.getString("noteDate", ""));
        originalText = data.getString("noteText", "");
        noteInput = (EditText) findViewById(R.id.edit_text_note);
        noteInput.setText(originalText);
    }

    @Override
    protected void onPause() {
        // onPause also runs when the popover only goes to the background, so checking for
        // finishing saves once, on close.
        if (isFinishing()) {
            saveNote();
        }
        super.onPause();
    }

    private void saveNote() {
        String text = noteInput.getText().toString().trim();
        if (text.equals(originalText.trim())) {
            return;
        }
        long noteId = data.getLong("noteId", 0);
        // A noteId of 0 means there is no existing note, and an id the store no longer finds is
        // treated the same way, as a new note.
        NoteEntry note = noteId == 0 ? null : NoteStore.getNote(noteId);
        if (note == null) {
            if (text.isEmpty()) {
                return;
            }
            note = new NoteEntry();
            note.setVerse(Verse.findById(data.getInt("verseId")));
        } else if (text.isEmpty()) {
            NoteStore.deleteNote(note);
            setResult(RESULT_OK);
            return;
        }
        note.setText(text);
        // RESULT_OK is set only when the store reports success, so a failed save looks unchanged
        // to the caller.
        if (NoteStore.saveNote(note)) {
            setResult(RESULT_OK);
        }
    }
}
