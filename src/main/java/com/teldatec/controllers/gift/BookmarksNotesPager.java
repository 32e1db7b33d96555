/*
 * Builds the Me screen as five tabs in a ViewPager and keeps one options menu for all of them. The
 * static initialSection is read once in onCreateView and then cleared. The static resultCallback
 * is called once in onDestroy. Each page change invalidates the menu, and onPrepareOptionsMenu
 * asks the current page, through IhdaFragmentCallback.refresh, to show its items using the getters
 * here. Only the sync item is handled in this class.
 */
package com.teldatec.controllers.gift;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teldatec.controllers.activities.MeActivity;
import com.teldatec.controllers.adapters.ItemPagerAdapter;
import com.teldatec.controllers.menu.IhdaFragmentCallback;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.controller.activity.NoteBookmarkSettingActivity;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.user.User;
import io.bayan.quran.view.MeSection;

/**
 * The Me screen: user info, Acme Pro, subscriptions, bookmarks and notes as tabs. The pager owns
 * the options menu (edit, settings, sync); each page shows the items it needs in refresh(). The
 * section to open first and the caller's callback are set before the screen starts.
 */
public final class BookmarksNotesPager extends BaseFragment {

    /** The section that each page shows, in the order of the pages. */
    static final MeSection[] PAGES = {MeSection.USER_INFO, MeSection.BAYAN_BETA, MeSection.SUBSCRIPTIONS,
            MeSection.BOOKMARKS, MeSection.NOTES};

    /**
     * Static, so it outlives the fragment; it is used once and cleared.
     */
    private static MeSection initialSection;
    /**
     * Static; kept until a standalone pager is destroyed.
     */
    private static ValueCallback<Boolean> resultCallback;

    private ItemPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private MenuItem editMenuItem;
    private MenuItem settingsMenuItem;
    private MenuItem syncMenuItem;

    public static void setInitialSection(MeSection section) {
        initialSection = section;
    }

    public static void setResultCallback(ValueCallback<Boolean> callback) {
        resultCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bookmarks_notes_pager, container, false);
        // Without this, the menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        // The child fragment manager ties the pages to this fragment.
        pagerAdapter = new ItemPagerAdapter(getActivity(), getChildFragmentManager());
        // Keep the same order as PAGES, because the initial section is turned into an index
        // through PAGES.
        pagerAdapter.addFragment(new UserInfoFragment(), Strings.User.INFO.value());
        pagerAdapter.addFragment(BayanProFragment.newInstance(true), Strings.Subscription.BAYAN_SUBSCRIPTION.value());
        pagerAdapter.addFragment(new UserSubscriptionsFragment(), Strings.Subscription.SUBSCRIPTIONS.value());
        pagerAdapter.addFragment(new BookmarksNotesFragment(), Strings.Bookmark.BOOKMARKS.value());
        pagerAdapter.addFragment(new NotesBookmarksFragment(), Strings.Note.NOTES.value());

        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebuilds the menu, so the newly selected page shows its own items.
                getActivity().invalidateOptionsMenu();
            }
        });
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        if (initialSection != null) {
            // The tab index is the section's position in PAGES; for example, NOTES is 4, the fifth
            // tab.
            viewPager.setCurrentItem(java.util.Arrays.asList(PAGES).indexOf(initialSection));
            // Cleared so that a later recreation opens on the default page.
            initialSection = null;
        }
        return rootView;
    }

    /**
     * The items start hidden; the current page shows its own in refresh().
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        editMenuItem = menu.add(Menu.NONE, R.id.action_edit_notes_bookmarks, Menu.NONE, Strings.Common.EDIT.value());
        settingsMenuItem = menu.add(Menu.NONE, R.id.action_settings_notes_bookmarks, Menu.NONE, Strings.Common.SETTINGS.value());
        // No title: the item is shown by its tinted icon.
        syncMenuItem = menu.add(Menu.NONE, R.id.action_sync_notes_bookmarks, Menu.NONE, "");
        BitmapLoader.setMenuIconTinted(syncMenuItem, "vector_sync", PopoverLauncher.getPopoverBodyColor());
        for (MenuItem item : new MenuItem[]{editMenuItem, settingsMenuItem, syncMenuItem}) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Both are null until onCreateView has run.
        if (pagerAdapter != null && viewPager != null) {
            BaseFragment page = pagerAdapter.getFragment(viewPager.getCurrentItem());
            // Only an attached page that implements the callback changes the items; otherwise they
            // stay hidden as onCreateOptionsMenu left them.
            if (page instanceof IhdaFragmentCallback && page.isAdded()) {
                ((IhdaFragmentCallback) page).refresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sync_notes_bookmarks) {
            // Syncs the signed-in user's data, bookmarks and notes included.
            User user = User.getCurrentUser();
            // With no signed-in user the tap does nothing, but it is still consumed.
            if (user != null) {
                UserSyncManager.getInstance().startSync(user);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public MenuItem getEditMenuItem() {
        return editMenuItem;
    }

    public MenuItem getSettingsMenuItem() {
        return settingsMenuItem;
    }

    public MenuItem getSyncMenuItem() {
        return syncMenuItem;
    }

    /**
     * The bookmark page's own item: the edit item.
     */
    public MenuItem getBookmarkMenuItem() {
        return editMenuItem;
    }

    /**
     * The note page's own item: the settings item.
     */
    public MenuItem getNoteMenuItem() {
        return settingsMenuItem;
    }

    /**
     * Returns the same item as getEditMenuItem.
     */
    public MenuItem getPrimaryMenuItem() {
        return editMenuItem;
    }

    /**
     * Returns the same item as getSettingsMenuItem.
     */
    public MenuItem getSecondaryMenuItem() {
        return settingsMenuItem;
    }

    /**
     * These two return the same items as the primary and secondary getters above.
     */
    public MenuItem getPrimaryActionItem() {
        return editMenuItem;
    }

    public MenuItem getSecondaryActionItem() {
        return settingsMenuItem;
    }

    /**
     * True when the pager has its own screen (MeActivity) rather than a tab of the reader.
     */
    public boolean isStandalone() {
        return getActivity() instanceof MeActivity;
    }

    public boolean shouldFinishOnSelection() {
        // Only the standalone screen closes after a selection.
        return isStandalone();
    }

    public void showSettingsPopover(View anchor) {
        showSettings(NoteBookmarkSettingActivity.NoteBookmarkSettingMode.BOOKMARK_MODE, anchor);
    }

    public void showSettingsMenu(View anchor) {
        showSettings(NoteBookmarkSettingActivity.NoteBookmarkSettingMode.NOTE_MODE, anchor);
    }

    private void showSettings(NoteBookmarkSettingActivity.NoteBookmarkSettingMode mode, View anchor) {
        // Without an anchor, null bounds are passed to the launcher.
        Bounds bounds = null;
        if (anchor != null) {
            Point2 position = ViewUtils.getScreenLocation(anchor);
            // Screen position and size of the anchor; for example, a 48x48 view at (300, 20) gives
            // (300, 20, 48, 48).
            bounds = new Bounds(position.getX(), position.getY(), anchor.getWidth(), anchor.getHeight());
        }
        PopoverLauncher.showNoteBookmarkSettings(getActivity(), mode, bounds);
    }

    @Override
    public void onDestroy() {
        // Only a standalone pager reports; when embedded, the callback stays set.
        if (resultCallback != null && isStandalone()) {
            ValueCallback<Boolean> callback = resultCallback;
            // Cleared before the call so that the callback fires at most once.
            resultCallback = null;
            callback.onSuccess(true);
        }
        super.onDestroy();
    }
}
