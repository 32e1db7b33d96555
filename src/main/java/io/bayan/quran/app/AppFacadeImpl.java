/*
 * Supplies the app's shared objects, with nearly every getter returning the singleton from that
 * class's getInstance call, so repeated calls yield the same object; subscriptionSync is the only
 * state held per facade. shareText hands a plain-text send intent to the current activity on the
 * UI thread. When DatabaseHelper reports that migration is needed, updateBackupState moves legacy
 * notes, then bookmarks, then the last page into the current storage, skipping the later stages
 * once one fails. It then calls BitmapLoader.deleteDatabase on full success and renameDatabase
 * otherwise.
 */
package io.bayan.quran.app;

import android.app.Activity;
import android.content.Intent;

import com.teldatec.core.download.LastPageRestorer;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.userdata.ArchiveHolder;
import com.teldatec.core.userdata.ReaderHolder;
import com.teldatec.database.DatabaseHelper;
import com.teldatec.userdata.NoteEntry;
import com.teldatec.userdata.BookmarkEntry;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.BookmarkType;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.navigation.AppNavigator;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.ResourceManager;
import io.bayan.quran.service.analytics.AnalyticsTracker;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.billing.PlayStoreBilling;
import io.bayan.quran.service.billing.PurchaseService2;
import io.bayan.quran.view.ViewFactory2;
import io.bayan.quran.view.PanelProvider;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.navigation.BottomNavigationController;
import io.bayan.quran.view.navigation.QuranNavigator;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.List;

/**
 * Implementation for app facades.
 */
public final class AppFacadeImpl implements AppFacade {
    /**
     * Created with the facade and returned as-is by getSubscriptionSync, unlike the other getters,
     * which reach class-level singletons.
     */
    private final SubscriptionSync subscriptionSync = new SubscriptionSync();

    @Override
    public final PurchaseService2 getSyncService() {
        return PlayStoreBilling.getInstance();
    }

    @Override
    public final QuranNavigator getNavigator() {
        return QuranViewFactory.getInstance();
    }

    @Override
    public final QuranView getReaderView() {
        return BottomNavigationController.getInstance();
    }

    @Override
    public final Navigator getSearchView() {
        return AppNavigator.getInstance();
    }

    @Override
    public final PanelProvider getPageView() {
        return ViewFactory2.getInstance();
    }

    @Override
    public final ResourceLocator getResourceCatalog() {
        return ResourceManager.getInstance2();
    }

    @Override
    public final PeriodicConfigRefresher getRefresher() {
        return RemoteConfig.getInstance();
    }

    @Override
    public final void shareText(final String subject, final String text) {
        // Read before posting, so the runnable starts the intent from the activity that was
        // current when shareText was called, even if another one becomes current first.
        final Activity activity = BayanApplication.getInstance().getCurrentActivity();
        MainThreadExecutor.getInstance().runOnUiThread(activity, new Runnable() {
            @Override
            public final void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(shareIntent);
            }
        });
    }

    @Override
    public final void updateBackupState() {
        // Declared outside the migration branch and left null when no bookmark archive is created.
        List<BookmarkEntry> pendingBookmarks = null;
        // Starts true and is cleared by any failed stage; its value decides between deleting and
        // renaming the old database.
        boolean migrated = true;
        LastPageRestorer.getInstance();
        if (DatabaseHelper.needsMigration()) {
            // Notes first, then bookmarks, then the last page
            ReaderHolder noteManager = ReaderHolder.getInstance();
            // The store is kept on the shared holder, so other users of ReaderHolder see the same
            // instance.
            noteManager.store = ReaderHolder.createStore();
            List<NoteEntry> notes;
            if (noteManager.store == null) {
                notes = null;
            } else {
                notes = noteManager.store.readAll();
            }
            boolean notesSaved;
            // Having nothing to migrate counts as success, so the bookmark stage still runs.
            if (ListUtils.isEmpty(notes)) {
                notesSaved = true;
            } else {
                boolean anyNoteFailed = false;
                for (NoteEntry note : notes) {
                    // The |= keeps saving after a failure: with three notes where the second
                    // fails, the third is still saved and notesSaved ends up false.
                    anyNoteFailed |= !note.save();
                }
                notesSaved = !anyNoteFailed;
            }
            // Bookmarks and the last page are only attempted after every note saved; a note
            // failure skips both and leads to renameDatabase rather than deleteDatabase.
            if (notesSaved) {
                ArchiveHolder bookmarkManager = ArchiveHolder.getInstance();
                bookmarkManager.archive = ArchiveHolder.createArchive();
                if (bookmarkManager.archive != null) {
                    pendingBookmarks = bookmarkManager.archive.readAll();
                }
                boolean bookmarksSaved;
                if (ListUtils.isEmpty(pendingBookmarks)) {
                    bookmarksSaved = true;
                } else {
                    boolean anyBookmarkFailed = false;
                    for (BookmarkEntry pending : pendingBookmarks) {
                        boolean saved;
                        saveBookmark:
                        {
                            // A Bookmark is built only for an entry that lacks one; an entry
                            // already carrying a bookmark goes straight to the duplicate check.
                            if (pending.bookmark == null) {
                                Bookmark bookmark = new Bookmark();
                                Verse verse = pending.getVerse();
                                int pageNumber = pending.getPage();
                                // Fall back to the first verse of the page
                                if (verse == null) {
                                    Page page = Page.findById(pageNumber);
                                    if (page != null) {
                                        verse = page.getFirstVerse();
                                    }
                                }
                                // An entry whose verse cannot be found, even through its page, is
                                // counted as saved and dropped, so it does not hold back the
                                // migration.
                                if (verse == null) {
                                    saved = true;
                                    break saveBookmark;
                                }
                                bookmark.setVerse(verse);
                                bookmark.setPageNumber(pageNumber);
                                bookmark.setBookmarkType(BookmarkType.fromValue(pending.getMarkerMode()));
                                bookmark.setDevice(Device.getCurrent());
                                // Without a current session the entry fails, which marks the
                                // bookmark stage failed while the loop carries on with the
                                // remaining entries.
                                if (bookmark.getSession() == null) {
                                    Session session = Session.getCurrent();
                                    if (session == null) {
                                        saved = false;
                                        break saveBookmark;
                                    }
                                    bookmark.setSession(session);
                                }
                                // Attached to the entry before the save, so a failed save still
                                // leaves the built bookmark on it.
                                pending.bookmark = bookmark;
                            }
                            // Verse bookmarks are matched by verse id and every other type by
                            // page; an existing match counts as saved and nothing is written, so
                            // repeating the migration adds no duplicates.
                            switch (pending.bookmark.getBookmarkType()) {
                                case VERSE_BOOKMARK:
                                    if (Bookmark.findVerseBookmark(pending.bookmark.getVerse().getId()) != null) {
                                        saved = true;
                                        break;
                                    }
                                    saved = pending.bookmark.save(Entity.EMPTY);
                                    break;
                                default:
                                    if (Bookmark.findPageBookmark(Page.findById(pending.bookmark.getPageNumber())) != null) {
                                        saved = true;
                                        break;
                                    }
                                    saved = pending.bookmark.save(Entity.EMPTY);
                                    break;
                            }
                        }
                        anyBookmarkFailed |= !saved;
                    }
                    bookmarksSaved = !anyBookmarkFailed;
                }
                // Short-circuit order matters: restoreLastPage only runs once every bookmark
                // saved, and a false result from it still marks the migration failed.
                if (!bookmarksSaved || !LastPageRestorer.restoreLastPage()) {
                    migrated = false;
                }
            } else {
                migrated = false;
            }
            // Only a fully successful migration deletes the old database; any failed stage calls
            // renameDatabase instead.
            if (migrated) {
                BitmapLoader.deleteDatabase();
            } else {
                BitmapLoader.renameDatabase();
            }
        }
    }

    @Override
    public final SubscriptionSync getSubscriptionSync() {
        return subscriptionSync;
    }

    /**
     * Drops the navigator's content views, which still show the previous session's pages; the
     * navigator exists only once QuranActivity has created it.
     */
    @Override
    public final void clearSession() {
        QuranNavigator navigator = getNavigator();
        if (navigator != null) {
            navigator.removeContentViews();
        }
    }

    @Override
    public final AnalyticsLogger getScheduler() {
        return AnalyticsTracker.getInstance();
    }
}
