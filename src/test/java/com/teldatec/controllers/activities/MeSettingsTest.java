/*
 * Walks one new guest through Me's pages, bookmarks and notes, the book library and store, and
 * settings, as five steps run in order from a single test against a local API server. The steps
 * share the QuranActivity field and the reader's state, so bookmarks made in one step are listed
 * in the next. The store's first download of book 2 relies on the host file having been renamed
 * away at the start. The settings step ends in English. Each step taps, then builds the activity
 * the tap started from the recorded intent, because Robolectric records starts without launching
 * them.
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatec.controllers.adapters.ItemPagerAdapter;
import com.teldatec.controllers.gift.BayanProFragment;
import com.teldatec.controllers.gift.BookmarksNotesFragment;
import com.teldatec.controllers.gift.NotesBookmarksFragment;
import com.teldatec.controllers.gift.UserInfoFragment;
import com.teldatec.controllers.gift.UserSubscriptionsFragment;
import com.teldatec.data.BookItem;
import com.teldatec.userdata.BookmarkEntry;
import com.teldatec.userdata.NoteEntry;
import com.teldatec.views.BookPanelView;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.common.Language;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.view.navigation.QuranViewFactory;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * Me's pages, the book library and the settings, as a new guest reaches them from the reader. One
 * signed-in reader serves the class: a second sign-in in the same sandbox meets the first one's
 * static state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MeSettingsTest {
    /**
     * The reader that every step taps and whose recorded starts it reads; guestToReader sets it
     * once at the start of the test.
     */
    private QuranActivity quran;
    /**
     * The host's file for book 2, and the name it is moved to so the store's first download fails;
     * the pair is swapped back mid-test and again in finally.
     */
    private final File hostBook = new File("target/databases/verse-book-002.dbx"), hostBookGone = new File(hostBook + ".gone");

    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
    }

    @Test
    public void fromTheReader() throws Exception {
        ApiServer server = ApiServer.start(8089);
        // the download host lacks book 2 while the new user starts, until the store's first try
        assertTrue(hostBook.renameTo(hostBookGone));
        try {
            quran = Ui.guestToReader("Daily");
            meOpensEachSectionOnItsOwnPage();
            bookmarksAndNotesFromTheVerseMenuAreListedInMeAndOpenTheirVerse();
            theBookLibraryListsTheBundledBooks();
            theBookstoreDownloadsAFreeBookAndOpensASample();
            settingsKeepTheScreenOnShowTheOriginalPageAndChangeTheLanguage(server);
        } finally {
            // Restores the file even on failure; if the store step already moved it back, this
            // rename just returns false.
            hostBookGone.renameTo(hostBook);
            server.stop();
        }
    }

    /**
     * Each entry pairs either a Home label to tap or a Navigator destination to show directly with
     * the fragment class that MeActivity's pager must have current when started that way.
     */
    private void meOpensEachSectionOnItsOwnPage() throws Exception {
        // Home's account labels (a guest's), and the cards that open Pro and Subscriptions
        Object[][] sections = {
                {Strings.User.INFO.value(), UserInfoFragment.class},
                {Navigator.Destination.BAYAN_PRO_BETA, BayanProFragment.class},
                {Navigator.Destination.SUBSCRIPTIONS, UserSubscriptionsFragment.class},
                {Strings.Bookmark.BOOKMARKS.value(), BookmarksNotesFragment.class},
                {Strings.Note.NOTES.value(), NotesBookmarksFragment.class}};
        tap(quran, find(quran, TextView.class, Strings.Common.HOME.value()));
        for (Object[] section : sections) {
            // String entries are labels and are tapped; the Pro and Subscriptions entries are
            // Destinations, shown through Navigator.show.
            if (section[0] instanceof String) {
                tap(quran, await(() -> find(quran, TextView.class, (String) section[0])));
            } else {
                Navigator.show((Navigator.Destination) section[0]);
            }
            // Waits until the reader records a start; getNextStartedActivity also consumes it, so
            // the next section's await sees only its own start.
            Intent me = await(() -> shadowOf(quran).getNextStartedActivity());
            MeActivity screen = Robolectric.buildActivity(MeActivity.class, me).setup().get();
            ViewPager pager = find(screen, ViewPager.class, null);
            // The current page is resolved through ItemPagerAdapter.getFragment, since the
            // ViewPager only gives its index.
            assertEquals(section[1], ((ItemPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getClass());
            screen.finish();
        }
        // The guest's sign-up went to analytics with its id as a whole number.
        String signUp = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            signUp += item.msg;
        }
        assertTrue(signUp, signUp.contains("user_id=" + User.getCurrentUser().getId() + ","));
        // Returns to the Quran tab so the next step finds the reader's page.
        tap(quran, find(quran, TextView.class, Strings.Quran.QURAN.value()));
    }

    private void bookmarksAndNotesFromTheVerseMenuAreListedInMeAndOpenTheirVerse() throws Exception {
        QuranViewFactory reader = QuranViewFactory.getInstance();
        Verse first = reader.getCurrentPage().getFirstVerse();
        // Takes the verses whose ids follow the first verse of the current page, so both are
        // expected to lie on the page shown.
        List<Verse> verses = Arrays.asList(Verse.findById(first.getId() + 1), Verse.findById(first.getId() + 2));
        for (Verse verse : verses) {
            // Each verse gets a bookmark and a note from its verse menu; the note item starts
            // NoteActivity for result, read below.
            Ui.verseMenuItem(quran, verse, Strings.Bookmark.BOOKMARK.value());
            Ui.verseMenuItem(quran, verse, Strings.Note.NOTE.value());
            Intent note = await(() -> shadowOf(quran).getNextStartedActivityForResult()).intent;
            ActivityController<NoteActivity> popover = Robolectric.buildActivity(NoteActivity.class, note).setup();
            find(popover.get(), EditText.class, null).setText("Note on " + verse.getId());
            // Finishing and then pausing is how the popover's note leaves it here; the Notes page
            // below must then list two rows.
            popover.get().finish();
            popover.pause();
        }
        // Me's Bookmarks and Notes pages, as Home's labels open them: both rows each, and a row opens its verse
        String[] pages = {Strings.Bookmark.BOOKMARKS.value(), Strings.Note.NOTES.value()};
        // i picks the entry type: 0 is the Bookmarks page with BookmarkEntry items, and 1 is the
        // Notes page with NoteEntry items.
        for (int i = 0; i < pages.length; i++) {
            String label = pages[i];
            tap(quran, find(quran, TextView.class, Strings.Common.HOME.value()));
            tap(quran, await(() -> find(quran, TextView.class, label)));
            MeActivity me = Robolectric.buildActivity(MeActivity.class, await(() -> shadowOf(quran).getNextStartedActivity())).setup().get();
            ViewPager pager = find(me, ViewPager.class, null);
            View page = ((ItemPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView();
            ListView list = await(() -> find(page, ListView.class, null));
            if (i == 1) {
                Ui.picture(me, "me-notes");
            }
            // Children tagged titleRow are headers and are skipped, so exactly the two entries
            // made above must remain.
            List<View> rows = new ArrayList<>();
            for (int r = 0; r < list.getChildCount(); r++) {
                if (!"titleRow".equals(list.getChildAt(r).getTag())) {
                    rows.add(list.getChildAt(r));
                }
            }
            assertEquals(2, rows.size());
            // Maps the second visible row back to its adapter item, because list positions count
            // the header rows too.
            Object entry = list.getItemAtPosition(list.getPositionForView(rows.get(1)));
            Verse verse = i == 0 ? ((BookmarkEntry) entry).bookmark.getVerse() : ((NoteEntry) entry).note.getVerse();
            assertTrue(verses.contains(verse));
            tap(me, rows.get(1));
            // A row tap must finish Me and move the reader to that verse.
            assertTrue(me.isFinishing());
            assertEquals(verse, reader.getCurrentVerse());
        }
        // Me from "User Info", slid past Acme Pro to Bookmarks: Edit, a row chosen, Delete removes it
        tap(quran, find(quran, TextView.class, Strings.Common.HOME.value()));
        tap(quran, await(() -> find(quran, TextView.class, Strings.User.INFO.value())));
        MeActivity me = Robolectric.buildActivity(MeActivity.class, await(() -> shadowOf(quran).getNextStartedActivity())).setup().get();
        ViewPager pager = find(me, ViewPager.class, null);
        // Three half-width drags to the left move the pager from page 0 (User Info) to page 3, the
        // Bookmarks page read below through getFragment(3).
        for (int p = 0; p < 3; p++) {
            Ui.drag(me, pager, -pager.getWidth() / 2f);
            // drawn frames let the slide settle, as on the screen
            Ui.picture(me, "me-slid");
        }
        Ui.picture(me, "me-bookmarks");
        ListView list = await(() -> find(((ItemPagerAdapter) pager.getAdapter()).getFragment(3).getView(), ListView.class, null));
        int rows = list.getCount();
        // Edit shows a check box per row; the first one found is ticked, so Delete must leave one
        // row fewer.
        tap(me, find(me, TextView.class, Strings.Common.EDIT.value()));
        tap(me, find(list, CheckBox.class, null));
        tap(me, me.findViewById(R.id.item_delete));
        assertEquals(rows - 1, list.getCount());
        me.finish();
    }

    private void theBookLibraryListsTheBundledBooks() throws Exception {
        // as the book panel's header opens it (PopoverLauncher.showVerseBooks)
        Bundle data = new Bundle();
        data.putBoolean("showBookStore", false);
        Activity library = Robolectric.buildActivity(VerseBooksActivity.class,
                new Intent(quran, VerseBooksActivity.class).putExtra("data", data)).setup().get();
        assertEquals(Strings.Book.MY_LIBRARY.value(), String.valueOf(library.getTitle()));
        ListView books = await(() -> find(library, ListView.class, null));
        // the Arabic header, then the two bundled Arabic books
        assertEquals(3, books.getAdapter().getCount());
        assertNotNull(find(library, TextView.class, Language.ARABIC.mNativeName));
        library.finish();
    }

    /**
     * The settings button starts BookPanelSettingsActivity for result, and its Get More button has
     * the reader start the store, also for result, so the store's result can be handed back below.
     */
    private void theBookstoreDownloadsAFreeBookAndOpensASample() throws Exception {
        // the Library tab's book panel, its options and their way to the store
        tap(quran, find(quran, TextView.class, Strings.Book.LIBRARY.value()));
        tap(quran, await(() -> quran.findViewById(R.id.button_book_panel_settings)));
        Intent panelOptions = shadowOf(quran).getNextStartedActivityForResult().intent;
        assertEquals(BookPanelSettingsActivity.class.getName(), panelOptions.getComponent().getClassName());
        Activity options = Robolectric.buildActivity(BookPanelSettingsActivity.class, panelOptions).setup().get();
        tap(options, find(options, Button.class, Strings.Book.GET_MORE.value()));
        Intent opened = await(() -> shadowOf(quran).getNextStartedActivityForResult()).intent;
        Activity store = Robolectric.buildActivity(VerseBooksActivity.class, opened).setup().get();
        assertEquals(Strings.Book.BOOKSTORE.value(), String.valueOf(store.getTitle()));
        VerseBook book = VerseBook.findById(2);
        ListView books = await(() -> find(store, ListView.class, null));
        // a free book's Download, scrolled into the list's view as a user does: with the host's file
        // missing the download's error shows and the row offers Download again, then it downloads
        tap(store, rowButton(books, book, Strings.Download.DOWNLOAD.value()));
        // await stops only on a non-null value, so the boolean is mapped to true or null.
        await(() -> Ui.alertShows(Strings.Download.ERROR_MESSAGE.value()) ? true : null);
        assertTrue(hostBookGone.renameTo(hostBook));
        tap(store, rowButton(books, book, Strings.Download.DOWNLOAD.value()));
        await(() -> rowButton(books, book, Strings.Download.DOWNLOADED.value()));
        assertTrue(book.isActive());
        Ui.picture(store, "bookstore");
        // another book offers its sample
        VerseBook other = VerseBook.findById(17);
        tap(store, rowButton(books, other, Strings.Common.SAMPLE.value()));
        WebView sample = await(() -> find(store, WebView.class, null));
        assertEquals(DownloadUrls.getInstance().getBookSampleUrl(other), shadowOf(sample).getLastLoadedUrl());
        store.finish();
        // back from the store, the book picked in My library (a tap on the column's title) shows its text
        shadowOf(quran).receiveResult(opened, shadowOf(store).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        tap(quran, find(quran, BookPanelView.class, null).leftTitle);
        Activity library = Robolectric.buildActivity(VerseBooksActivity.class,
                shadowOf(quran).getNextStartedActivity()).setup().get();
        tap(library, await(() -> find(library, TextView.class, book.getName())));
        ArrayList<View> rows = new ArrayList<>();
        // Searches the reader's whole window, content descriptions included, and retries until the
        // chosen book's text appears.
        await(() -> {
            quran.getWindow().getDecorView().findViewsWithText(rows, "(الحمد لله)", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return rows.isEmpty() ? null : rows;
        });
        tap(quran, find(quran, TextView.class, Strings.Quran.QURAN.value()));
    }

    private void settingsKeepTheScreenOnShowTheOriginalPageAndChangeTheLanguage(ApiServer server) throws Exception {
        // a subscriber's More has Share: the server holds her Pro month, pulled as at each sign-in
        server.recordPurchase(User.getCurrentUser().getId(), 70003);
        AppBootstrap.pullSubscriptions(User.getCurrentUser(), null);
        await(() -> User.getCurrentUser().isIapSubscription() ? true : null);
        AppSettingsActivity settings = openSettings();
        // Both values are read before the taps, so the checks hold whichever way each setting
        // started.
        boolean screenOn = AppSettings.getInstance().isDeviceAutoLockDisabled();
        boolean originalPage = AppSettings.getInstance().getOriginalMushafPage();
        tap(settings, find(settings, TextView.class, "Keep Screen On"));
        tap(settings, find(settings, TextView.class, "Original Quran Page"));
        assertEquals(!screenOn, AppSettings.getInstance().isDeviceAutoLockDisabled());
        assertEquals(!originalPage, AppSettings.getInstance().getOriginalMushafPage());

        // the language, then a tab, a heading and a row of Settings in it, and More's Share row
        String[][] languages = {{"العربية", "الرئيسية", "عام", "إبقاء الشاشة مضاءة", "الإعدادات", "مشاركة"},
                {"Türkçe", "Ana Sayfa", "Genel", "Ekranı Açık Tut", "Ayarlar", "Paylaş"},
                {"English", "Home", "General", "Keep Screen On", "Settings", "Share"}};
        // Each row holds the language's name as listed, then the expected Home tab, General
        // heading, Keep Screen On row, Settings title and More's Share row; English is last so the
        // app ends in English.
        for (String[] language : languages) {
            tap(settings, find(settings, TextView.class, Strings.Settings.DISPLAY_LANGUAGE.value()));
            // the choice dialog has its own window: its row is clicked as the list does on a tap
            Dialog choice = ShadowDialog.getLatestDialog();
            // The row is searched in the dialog's own decor view, because the dialog does not sit
            // in the activity's window.
            TextView row = find(choice.getWindow().getDecorView(), TextView.class, language[0]);
            ListView list = (ListView) row.getParent();
            list.performItemClick(row, list.indexOfChild(row), 0);
            ShadowLooper.idleMainLooper();
            // Choosing a language finishes Settings; the reader gets its result and relabels, so
            // the tab text is checked on quran.
            assertTrue(settings.isFinishing());
            shadowOf(quran).receiveResult(new Intent(quran, AppSettingsActivity.class),
                    shadowOf(settings).getResultCode(), null);
            ShadowLooper.idleMainLooper();
            // the tabs, More's Settings row (openSettings taps it) and Settings in the new language
            assertNotNull(find(quran, TextView.class, language[1]));
            // Reopening goes through More again, which also shows that More's rows were
            // translated.
            settings = openSettings();
            assertNotNull(find(quran, TextView.class, language[5]));
            assertNotNull(find(settings, TextView.class, language[3]));
            assertNotNull(find(settings, TextView.class, language[2]));
            assertEquals(language[4], String.valueOf(settings.getTitle()));
            if (language[0].equals("العربية")) {
                Ui.picture(settings, "settings-arabic");
            }
        }
    }

    /**
     * Selects the adapter position of the BookItem that holds this exact VerseBook so its row is
     * laid out. Returns that row's TextView with the label, or null if the row or label is not
     * there yet, so await callers retry.
     */
    private static TextView rowButton(ListView books, VerseBook book, String label) {
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if (books.getAdapter().getItem(i) instanceof BookItem && ((BookItem) books.getAdapter().getItem(i)).book == book) {
                books.setSelection(i);
            }
        }
        ShadowLooper.idleMainLooper();
        // none while the list is rebuilt
        TextView name = find(books, TextView.class, book.getName());
        // The label is searched only inside the name's parent, so another book's button with the
        // same label cannot match.
        TextView button = name == null ? null : find((View) name.getParent(), TextView.class, label);
        if (button != null) {
            // by the button's top in the row (it lies in the row's download controls)
            books.scrollListBy(((View) button.getParent()).getTop() + button.getTop());
            ShadowLooper.idleMainLooper();
        }
        return button;
    }

    /** The Settings row of More, and the screen it starts. */
    private AppSettingsActivity openSettings() throws Exception {
        tap(quran, find(quran, TextView.class, Strings.Common.MORE.value()));
        tap(quran, await(() -> find(quran, TextView.class, Strings.Common.SETTINGS.value())));
        // Consumes the intent recorded by the Settings tap.
        Intent opened = shadowOf(quran).getNextStartedActivity();
        return Robolectric.buildActivity(AppSettingsActivity.class, opened).setup().get();
    }
}
