/*
 * Shows a popover with one checkbox that decides whether the note or bookmark list covers all
 * sessions. The static mode chooses only the title. It is set with setMode before the activity
 * starts and stays in effect for later instances.
 */
package io.bayan.quran.controller.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.quran.R;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

/**
 * The settings of the bookmark or note list (the mode is set before the popover starts): whether
 * the list shows the items of all sessions or only the current one. The result is OK when it
 * changed.
 */
public class NoteBookmarkSettingActivity extends BasePopoverActivity {

    public static final int REQUEST_CODE = 2207;

    public enum NoteBookmarkSettingMode {
        BOOKMARK_MODE, NOTE_MODE
    }

    /**
     * Static, so the last value set carries over to the next popover; BOOKMARK_MODE is used if
     * setMode was never called.
     */
    private static NoteBookmarkSettingMode mode = NoteBookmarkSettingMode.BOOKMARK_MODE;

    public static void setMode(NoteBookmarkSettingMode settingMode) {
        mode = settingMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_bookmark_setting);
        setTitle(mode == NoteBookmarkSettingMode.NOTE_MODE ? Strings.Note.NOTES.value() : Strings.Bookmark.BOOKMARKS.value());
        // Set first, so closing without touching the checkbox reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        CheckBox allSessions = (CheckBox) findViewById(R.id.check_box_all_sessions);
        allSessions.setText(Strings.Session.ALL_SESSIONS_NOTE.value());
        allSessions.setChecked(UserSettings.getInstance().isNotesBookmarkAllSessions());
        allSessions.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same key isNotesBookmarkAllSessions reads.
                UserSettings.getInstance().setBoolean("notesNookmarkAllSessions", isChecked);
                // Any toggle makes the result OK, even one that puts the box back to its starting
                // state.
                setResult(RESULT_OK);
            }
        });
    }
}
