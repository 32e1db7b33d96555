/*
 * Shows the user's notes in a list, fetched from NoteStore with the all-sessions setting, and
 * hands a tapped note's id to PopoverLauncher. A long press or the edit menu item starts a support
 * action mode that sets the adapter's selection mode; its delete action removes the selected
 * entries from NoteStore and the adapter, then rebuilds the list. The list and adapter are static,
 * so the static reloadNotes can refill them from outside, but it only fills an adapter that
 * setupList has already created. Action mode is ended on pause and when the page stops being
 * visible to the user.
 */
package com.teldatec.controllers.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.userdata.NoteEntry;
import com.teldatec.modes.BookmarkNoteMode;
import com.teldatec.controllers.adapters.NoteListAdapter;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.userdata.NoteStore;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.ArrayList;
import java.util.List;

public final class NotesBookmarksFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        IhdaFragmentCallback {
    private AppCompatActivity activity;

    private ListView mListView;
    private TextView emptyView;
    /**
     * Static, so it is shared by every instance and by reloadNotes; setupList replaces it with a
     * new adapter each time it runs.
     */
    private static NoteListAdapter notesAdapter;
    /**
     * Reassigned from NoteStore by setupList and reloadNotes; the delete action reads it to map
     * selected positions back to entries.
     */
    private static List<NoteEntry> notesList;

    private ViewGroup rootView;

    /**
     * Non-null only while the action mode is running; startActionMode checks it so a second mode
     * is not started, and onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Colour to restore when the mode ends; the starting value is replaced in
        // onCreateActionMode by the colour current at that moment.
        private int statusBarColor = BayanApplication.dw(R.color.colorPrimaryDark);

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The current colour is saved before the action-mode colour is applied, so
            // onDestroyActionMode can put the original back.
            statusBarColor = UiUtils.getStatusBarColor(activity);
            UiUtils.setStatusBarColor(activity, BayanApplication.dw(R.color.colorActionModeDark));

            mode.getMenuInflater().inflate(R.menu.bookmarks_notes_action_mode_menu, menu);

            MenuItem deleteMenuItem = menu.findItem(R.id.item_delete);

            deleteMenuItem.setTitle(Strings.Common.DELETE.value());

            BitmapLoader.setMenuIconTinted(deleteMenuItem, "vector_delete", BayanApplication.dw(R.color.white));

            // The adapter flag is set before the redraw, so the rows are redrawn in selection
            // mode.
            notesAdapter.selectionMode = true;
            notesAdapter.notifyDataSetChanged();

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean shouldSetupList = false;
            switch (item.getItemId()) {
                case R.id.item_delete:
                    // delete
                    final ArrayList<Integer> checkedItemPositions = notesAdapter.selectedPositions;

                    for (int i = 0; i < checkedItemPositions.size(); i++) {
                        Integer index = checkedItemPositions.get(i);

                        final NoteEntry entry = notesAdapter.getItem(index);

                        NoteStore.getInstance().deleteNote(entry);

                        AnalyticsLogger.logNoteDelete(entry.note, AnalyticsListSource.NOTE_LIST);
                    }

                    // A copy made before any removal; the copy is never changed, so each selected
                    // position is looked up against the original order while entries leave the
                    // adapter.
                    final List<NoteEntry> notesList = new ArrayList<>();

                    for (NoteEntry notes : NotesBookmarksFragment.notesList) {
                        notesList.add(notes);
                    }

                    for (int i = 0; i < checkedItemPositions.size(); i++) {
                        // Remove selected items following the positions
                        final NoteEntry NoteEntry = notesList.get(checkedItemPositions.get(i));
                        notesAdapter.remove(NoteEntry);
                    }

                    // setupList refetches from NoteStore and builds a new adapter, so the list
                    // shown afterwards comes from the store rather than from the adapter edits
                    // above.
                    setupList();

                    notesAdapter.notifyDataSetChanged();

                    // Lets other views that show notes drop the deleted entries.
                    QuranViewFactory.getInstance().refreshContentViews();

                    // Empties the selection list the loops above read, so those positions are not
                    // used again.
                    checkedItemPositions.clear();

                    shouldSetupList = true;

                    break;
            }

            // True marks the click as handled only for the delete item; any other item returns
            // false.
            return shouldSetupList;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            UiUtils.setStatusBarColor(getActivity(), statusBarColor);
            // Clears the starred marks set by long presses, so the next mode starts with no
            // entries marked.
            for (NoteEntry noteEntry : notesAdapter.notes) {
                noteEntry.starred = false;
            }
            actionMode = null;
            notesAdapter.selectionMode = false;
            notesAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater
                .inflate(R.layout.fragment_bookmarks_notes, null);

        // Cached for the action mode callback, setupList and the settings menu lookup.
        activity = (AppCompatActivity) getActivity();

        mListView = (ListView) rootView.findViewById(R.id.listItemSearch);
        emptyView = (TextView) rootView.findViewById(R.id.textViewNoItemsNotesBookmark);

        setupList();

        mListView.setDivider(null);
        mListView.setTextFilterEnabled(true);

        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ending the mode on pause also restores the status bar colour through
        // onDestroyActionMode.
        finishActionMode();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs when the pager moves away from this page, so a selection does not stay open on a
        // hidden page.
        if (!isVisibleToUser)
            finishActionMode();
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume so the list reflects store changes made while the fragment
        // was paused.
        reloadNotes();
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        refresh();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void startActionMode() {
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(
                    actionModeCallback);
        }
    }

    public final void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private static boolean includeAllNotes;

    /**
     * Clears the current list and adapter, refetches from NoteStore and refills the adapter; if
     * setupList has not yet created an adapter, it only stores the new list and returns.
     */
    public static void reloadNotes() {
        if (notesList != null) {
            notesList.clear();
        }

        if (notesAdapter != null) {
            notesAdapter.clear();
        }

        includeAllNotes = UserSettings.getInstance().isNotesBookmarkAllSessions();
        notesList = NoteStore.getInstance().getNotes(includeAllNotes);

        // The store may return null, and there is no adapter to fill before the view exists.
        if (notesList == null || notesAdapter == null) {
            return;
        }

        for (NoteEntry item : notesList) {
            notesAdapter.add(item);
        }

        notesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        // Section title rows are not clickable
        if (view.getTag() == "titleRow") {
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("mode", BookmarkNoteMode.NOTE_MODE.toString());
        // The id comes from the adapter's getItemId for the tapped row and is sent with the note
        // mode.
        intent.putExtra("id", id);

        // Overlays are dismissed before the intent is handled.
        QuranActivity.getInstance().dismissOverlays();

        PopoverLauncher.handleBookmarkNoteIntent(intent);

        final Fragment parentFragment = getParentFragment();

        // When the pager asks to finish on selection, the hosting activity closes after the note
        // is handed off.
        if (parentFragment instanceof BookmarksNotesPager) {
            final BookmarksNotesPager bookmarksPager = (BookmarksNotesPager) parentFragment;
            if (bookmarksPager.shouldFinishOnSelection()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startActionMode();
        // The position is used directly as an index into the adapter's notes to mark that entry;
        // returning true consumes the long press.
        notesAdapter.notes.get(position).starred = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
            // Both home ids are consumed with no action and fall through to return true.
            case R.id.home:

                break;
            case R.id.action_edit_notes_bookmarks:
                startActionMode();
                break;
            case R.id.action_settings_notes_bookmarks:
                // The settings menu is anchored to the toolbar view of that menu item.
                View menu = activity.findViewById(R.id.action_settings_notes_bookmarks);
                BookmarksNotesPager parent = (BookmarksNotesPager) this.getParentFragment();
                parent.showSettingsMenu(menu);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resetChildFragmentManager();
    }

    @Override
    public void refresh() {

        BookmarksNotesPager parent = (BookmarksNotesPager) this.getParentFragment();
        parent.getSettingsMenuItem().setVisible(true);

        User user = User.getCurrentUser();
        boolean includeSync = false;
        if (user != null) {
            includeSync = !user.getAccountType().isGuest();
        }

        parent.getSyncMenuItem().setVisible(includeSync);
    }

    /**
     * Builds a fresh adapter over a new list from NoteStore; for example, when the store returns
     * no notes the count is 0, so the empty view is shown with the no-notes text.
     */
    void setupList() {
        includeAllNotes = UserSettings.getInstance().isNotesBookmarkAllSessions();

        notesList = NoteStore.getInstance().getNotes(includeAllNotes);

        notesAdapter = new NoteListAdapter(activity, notesList);
        mListView.setAdapter(notesAdapter);
        if (notesAdapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(Strings.Note.NO_NOTES.value());
        }
    }
}
