/*
 * Lists the user's bookmarks, taken from every session or only the current one depending on a user
 * setting. After them come entries for the pages currently open on the user's devices.
 * loadBookmarks rebuilds the list and installs a new adapter each time it runs: in onCreateView,
 * in onResume and after a delete. Tapping a row opens its page in the Quran tab. A long press or
 * the edit menu item starts a contextual action mode that allows several rows to be selected and
 * deleted. The action mode is ended when the fragment pauses or its tab stops being visible.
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

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.adapters.BookmarkAdapter;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.userdata.BookmarkNameComparator;
import com.teldatec.core.userdata.BookmarkOrderComparator;
import com.teldatec.core.userdata.BookmarkStore;
import com.teldatec.userdata.BookmarkEntry;
import com.teldatec.modes.BookmarkNoteMode;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.card.FeatureCard;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.service.tip.Tips;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class BookmarksNotesFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, IhdaFragmentCallback {

    private ViewGroup rootView;
    private AppCompatActivity activity;

    private ListView mListView;
    private TextView noItemsText;

    private BookmarkAdapter bookmarksAdapter;

    /**
     * The adapter's data: sorted bookmarks first, then the device-page entries appended unsorted.
     */
    private List<BookmarkEntry> bookmarkItems;

    private ActionMode actionMode;

    /**
     * Read from user settings again at each load, so a change to the setting takes effect on the
     * next loadBookmarks call.
     */
    private boolean useCloudBookmarks;

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Starts as the primary dark color. onCreateActionMode replaces it with the status bar
        // color in use at that moment, and onDestroyActionMode restores it.
        private int originalStatusBarColor = BayanApplication.getColorById(R.color.colorPrimaryDark);

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            originalStatusBarColor = UiUtils.getStatusBarColor(activity);
            UiUtils.setStatusBarColor(activity, BayanApplication.getColorById(R.color.colorActionModeDark));
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.bookmarks_notes_action_mode_menu, menu);
            MenuItem deleteItem = menu.findItem(R.id.item_delete);

            String deleteText = Strings.Common.DELETE.value();
            deleteItem.setTitle(deleteText);
            BitmapLoader.setMenuIconTinted(deleteItem, "vector_delete", BayanApplication
                    .getColorById(R.color.white));

            // The adapter renders selection UI while this flag is set. notifyDataSetChanged
            // redraws the rows in that state.
            bookmarksAdapter.selectionMode = true;
            bookmarksAdapter.notifyDataSetChanged();
            return true;
        }

        // Called each time the action mode is prepared
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the action mode the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean needRefresh = false;
            switch (item.getItemId()) {
                case R.id.item_delete:
                    // Positions are adapter positions of the selected rows. Each selected entry is
                    // removed from the BookmarkStore and logged as either a page or a verse
                    // unbookmark.
                    ArrayList<Integer> positions = bookmarksAdapter.selectedPositions;
                    for (int i = 0; i < positions.size(); i++) {
                        int position = positions.get(i);
                        BookmarkEntry entry = bookmarksAdapter.getItem(position);
                        // remove from local cache
                        BookmarkStore bookmarkStore = BookmarkStore.getInstance();
                        bookmarkStore.removeBookmark(entry);

                        // analytics log; marker mode 1 is a page bookmark
                        if (entry.getMarkerMode() == 1) {
                            AnalyticsLogger.logPageUnbookmark(Page.findById(entry.getPage()),
                                    AnalyticsListSource.BOOKMARK_LIST);
                        } else {
                            AnalyticsLogger.logVerseUnbookmark(entry.getVerse(), AnalyticsListSource.BOOKMARK_LIST);
                        }
                    }

                    // Positions are resolved against this snapshot, so removing earlier entries
                    // from the adapter does not shift the positions of the entries that follow.
                    List<BookmarkEntry> items = new ArrayList<BookmarkEntry>();
                    for (BookmarkEntry item1 : bookmarkItems) {
                        items.add(item1);
                    }
                    for (int i = 0; i < positions.size(); i++) {
                        BookmarkEntry o = items.get(positions.get(i));
                        bookmarksAdapter.remove(o);
                    }

                    // Rebuilds the list from the store and sets a new adapter. The content views
                    // are then refreshed so they no longer show the deleted bookmarks.
                    loadBookmarks();
                    bookmarksAdapter.notifyDataSetChanged();
                    QuranViewFactory.getInstance().refreshContentViews();
                    needRefresh = true;
                    bookmarksAdapter.selectedPositions.clear();
                    break;
            }
            return needRefresh;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores the color saved in onCreateActionMode.
            UiUtils.setStatusBarColor(getActivity(), originalStatusBarColor);

            // Clears the starred flag on every row so no selection is carried into the next action
            // mode. Nulling actionMode lets startActionMode begin a new one.
            for (BookmarkEntry e : bookmarksAdapter.bookmarks) {
                e.starred = false;
            }
            actionMode = null;
            bookmarksAdapter.selectionMode = false;
            bookmarksAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bookmarks_notes, null);

        activity = (AppCompatActivity) getActivity();

        mListView = (ListView) rootView.findViewById(R.id.listItemSearch);
        noItemsText = (TextView) rootView.findViewById(R.id.textViewNoItemsNotesBookmark);

        loadBookmarks();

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
        // Ends any open action mode so it does not stay active while the fragment is paused.
        finishActionMode();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible, the tip is marked shown and a feature card is dismissed.
        // When the tab is hidden, any open action mode is ended.
        if (isVisibleToUser) {

            Tips.markShown(TipType.CURRENT_PAGE_ON_OTHER_DEVICE, true);
            FeatureCard.dismissFeatureCard(6L);

        } else {
            finishActionMode();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list follows the all-sessions setting, changed while the fragment was paused.
        loadBookmarks();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Runs each time the options menu is created, so the parent pager's edit and settings
        // items are set up again.
        refresh();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void startActionMode() {
        // Only one action mode runs at a time. A second long press while one is active leaves the
        // current one in place.
        if (actionMode == null) {
            actionMode = activity.startSupportActionMode(actionModeCallback);
        }
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        if (view.getTag() != "titleRow") {

            Intent intent = new Intent();

            // The row's page number, bookmark mode and row id are passed in an intent. The Quran
            // tab is selected before PopoverLauncher handles the intent. The activity is closed
            // only when the parent pager is standalone.
            BookmarkEntry bookmarkEntry = (BookmarkEntry) adapterView.getAdapter().getItem(position);
            intent.putExtra("pageNumber", bookmarkEntry.getPage());
            String Mode = BookmarkNoteMode.BOOKMARK_MODE.toString();
            intent.putExtra("mode", Mode);
            intent.putExtra("id", l);
            QuranActivity.getActiveInstance().selectQuranTab();

            PopoverLauncher.handleBookmarkNoteIntent(intent);

            Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof BookmarksNotesPager) {
                BookmarksNotesPager bookmarksNotesPager = (BookmarksNotesPager) parentFragment;
                if (bookmarksNotesPager.isStandalone()) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        startActionMode();
        // The action mode starts first, then the long-pressed row is marked as starred.
        bookmarksAdapter.bookmarks.get(position).starred = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Edit starts the action mode. Settings shows the pager's popover anchored to the menu
            // item's view. Both home ids are consumed without doing anything, and every handled
            // case returns true.
            case R.id.action_edit_notes_bookmarks:
                startActionMode();
                break;
            case R.id.action_settings_notes_bookmarks:
                View menuItem = activity.findViewById(R.id.action_settings_notes_bookmarks);
                BookmarksNotesPager pager = (BookmarksNotesPager) getParentFragment();
                pager.showSettingsPopover(menuItem);
                break;
            case android.R.id.home:
                break;
            case R.id.home:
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
        // The edit item is always shown. The settings item is shown only when a user is signed in
        // with a non-guest account; when no user is signed in, it is hidden.
        BookmarksNotesPager parentFragment = (BookmarksNotesPager) getParentFragment();
        parentFragment.getEditMenuItem().setVisible(true);

        User u = User.getCurrentUser();
        boolean linked = u != null ? !u.getAccountType().isGuest() : false;
        parentFragment.getSettingsMenuItem().setVisible(linked);
    }

    void loadBookmarks() {
        useCloudBookmarks = UserSettings.getInstance().isNotesBookmarkAllSessions();

        BookmarkStore bookmarkStore = BookmarkStore.getInstance();
        List<Bookmark> bookmarks;

        List<BookmarkEntry> bookmarkEntries = new ArrayList<BookmarkEntry>();

        if (useCloudBookmarks) {
            bookmarks = Bookmark.getAllBookmarks();
        } else {
            Session currentSession = Session.getCurrent();

            if (currentSession == null) {
                // With no current session, bookmarks stays null, so the bookmark part of the list
                // is empty.
                bookmarks = null; // no session: empty list
            } else {
                bookmarks = Bookmark.findBySession(currentSession);
            }
        }
        if (bookmarks != null && !ListUtils.isEmpty(bookmarks)) {
            for (Bookmark b : bookmarks) {
                BookmarkEntry e = new BookmarkEntry(b);

                bookmarkEntries.add(e);
            }
            // Collections.sort is stable, so sorting by name first and then by order leaves the
            // entries in order-comparator order, with names breaking ties between equal orders.
            Collections.sort(bookmarkEntries, new BookmarkNameComparator(bookmarkStore));
            Collections.sort(bookmarkEntries, new BookmarkOrderComparator(bookmarkStore));
        }
        bookmarkItems = bookmarkEntries;

        BayanQuranApplication.isProdBuild();
        // Device-page entries are appended after the sort, so they always come after the
        // bookmarks.
        List<BookmarkEntry> quranPageStates = loadQuranPages();
        bookmarkItems.addAll(quranPageStates);

        // A new adapter replaces the old one on every load, so the old adapter's selection state
        // is dropped with it.
        bookmarksAdapter = new BookmarkAdapter(activity, bookmarkItems);

        mListView.setAdapter(bookmarksAdapter);
        // The empty-state text is shown only when the list has no rows, including the device-page
        // entries.
        if (bookmarksAdapter.getCount() > 0) {
            noItemsText.setVisibility(View.GONE);
        } else {
            noItemsText.setVisibility(View.VISIBLE);
            noItemsText.setText(Strings.Bookmark.NO_BOOKMARKS.value());
        }
    }

    // Entries for the pages currently open on the user's devices
    private static List<BookmarkEntry> loadQuranPages() {

        // Returns an empty list when no user is signed in or when the device-page map is empty.
        List<BookmarkEntry> list = new ArrayList<>();
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            Map<Device, Page> ps = User.getDevicePages();

            if (MapUtils.isEmpty(ps)) {
                return list;
            }

            for (Page p : ps.values()) {
                // Null pages are skipped. Every other page becomes an entry built from its first
                // verse, with the fixed id -3 and marker mode 3.
                if (p != null) {
                    Verse verse = p.getFirstVerse();

                    BookmarkEntry bookmarkEntry = new BookmarkEntry();
                    bookmarkEntry.id = -3L;
                    bookmarkEntry.setPage((int) (p.getId()));
                    bookmarkEntry.surahNumber = (int) verse.getSurah().getNumber();
                    bookmarkEntry.verseNumber = (int) verse.getNumber();
                    bookmarkEntry.setMarkerMode(3);
                    bookmarkEntry.setVerseId((int) verse.getId());
                    list.add(bookmarkEntry);
                }
            }
        }
        return list;
    }
}
