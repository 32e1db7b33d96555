/*
 * Runs the reader's jobs as a new guest reaches them, under Robolectric with a fixed screen and
 * native drawing, through the touches and popovers a user would use. A popover started for a
 * result is built by hand with open, and back hands its result to the reader using the started
 * field that open set, so every back must follow its own open. Touches are sent as MotionEvents
 * and followed by idling the main looper, which lets the reader's animations and timers run. Each
 * job leaves the reader where the next job expects it.
 */
package io.bayan.quran.view.navigation;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.teldatec.controllers.TabManager;
import com.teldatec.controllers.activities.AppSettingsActivity;
import com.teldatec.controllers.activities.AthkarActivity;
import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.controllers.activities.PrayerTimesActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.menu.MoreTabItem;
import com.teldatec.quran.R;
import com.teldatec.controllers.activities.NoteActivity;
import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.controllers.activities.VerseBooksActivity;
import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.views.BookPanelView;
import com.teldatec.views.VerseContentView;
import io.bayan.quran.controller.activity.QuranWordActivity;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.view.component.AndroidQuranContentViewAdapter;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.content.ContentBlockView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationPlayer;
import io.bayan.quran.user.UserSettings;
import com.teldatec.quran.Ui;

import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.view.AndroidQuranContentView;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.AndroidInstantContentView;
import io.bayan.quran.view.AndroidWordsContentView;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.common.service.player.MediaPlayer;
import io.bayan.common.service.player.PlaybackState;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.ApiServer;

/** The reader's jobs as a new guest reaches them, through the controls the reader shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
// the line of a long-pressed word opens in a snapshot of the page, drawn for real
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {
    /**
     * Started for each test and stopped in tearDown.
     */
    private ApiServer server;
    private QuranActivity quran;
    /**
     * The reader's page navigator: it moves to pages directly and reports the current page, the
     * current verse and the views on screen.
     */
    private QuranViewFactory navigator;
    /**
     * The start-for-result that the last open took; back returns the popover's result against its
     * intent, and the word popover check reads its extras.
     */
    private ShadowActivity.IntentForResult started;

    @Before
    public void signIn() throws Exception {
        // Ui's statics are cleared before and after, so nothing kept by another test's reader
        // reaches this one.
        Ui.resetStatics();
        server = ApiServer.start(8089);
        // the host's audio files are 30 s long; the shadow player cannot read their length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        quran = Ui.guestToReader("Daily");
        navigator = QuranViewFactory.getInstance();
    }

    /**
     * One signed-in reader for every job (a second guest sign-in in the same JVM does not come
     * through), each job from the reader's first page.
     */
    @Test
    public void readerJobs() throws Exception {
        // The order matters: the library job shares to the messaging app that the verse menu job
        // registers, and the fling job moves to the last page by itself.
        eachRowOfMoreAndEachTabOpensItsScreen();
        firstPage();
        pageOverlayGoesToSurahJuzAndHizb();
        firstPage();
        pageOverlaySearchFindsAndFocusesTheVerse();
        firstPage();
        pageBookmarkTogglesOnEachPageAndShowsItsState();
        firstPage();
        doubleTapAndPinchZoomToTheLargestFontAndBackAndPinchCanBeTurnedOff();
        firstPage();
        verseMenuPlaysBookmarksNotesSharesAndOpensTheVideos();
        firstPage();
        longPressedWordOpensItsLineWithAudioAndItsPopoverWithMeaningAndRoot();
        flingsPastTheLastAndFirstPageLeaveThemInPlace();
        libraryTabShowsTheBookPanelAtTheCurrentVerse();
    }

    /**
     * One second of looper time lets the move to page 1 settle before the next job reads the
     * screen.
     */
    private void firstPage() {
        navigator.navigateToPage(Page.getFirstPage());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    private void eachRowOfMoreAndEachTabOpensItsScreen() throws Exception {
        Class<?>[] screens = {PrayerTimesActivity.class, AthkarActivity.class, IhdaStartActivity.class,
                FreeSubscriptionActivity.class, AppSettingsActivity.class};
        int row = 0;
        // More is tapped again for every row, and the rows must come in the order of the screens
        // array.
        for (MoreTabItem item : TabManager.getInstance().overflowTabs) {
            tap(quran, find(quran, TextView.class, "More"));
            // await returns once the row's label is found in the open More menu.
            tap(quran, await(() -> find(quran, TextView.class, item.source.getSource().value())));
            Intent opened = shadowOf(quran).getNextStartedActivity();
            assertNotNull(item.source.getSource().value(), opened);
            // row counts the overflow rows; the check after the loop makes their number match the
            // number of screens.
            assertEquals(screens[row++].getName(), opened.getComponent().getClassName());
        }
        assertEquals(screens.length, row);

        // the bar's own tabs: Home and Pro over the reader, Quran back to the reader
        tap(quran, find(quran, TextView.class, "Home"));
        assertTrue(quran.homeScreen.isVisible());
        // The second visible tab is found by its own label, not by fixed text.
        tap(quran, find(quran, TextView.class, TabManager.getInstance().visibleTabs.get(1).source.getSource().value()));
        assertTrue(quran.waitlistScreen.isVisible());
        tap(quran, find(quran, TextView.class, "Quran"));
        // Once Quran is tapped, the tab content layout is no longer shown.
        assertFalse(quran.findViewById(R.id.layout_quran_tab_content).isShown());
        // Home again: its card list is one list, taken over by the new Home
        tap(quran, find(quran, TextView.class, "Home"));
        assertTrue(quran.homeScreen.isVisible());
        tap(quran, find(quran, TextView.class, "Quran"));
    }

    private void pageOverlayGoesToSurahJuzAndHizb() throws Exception {
        // overlay(2) is the page's surah control: pickRow opens its list, taps the row with this
        // name and hands the result back.
        pickRow(overlay(2), Surah.findSurahById(112).getLocalizedName());
        assertEquals(Surah.findSurahById(112).getStartPage(), navigator.getCurrentPage());
        // the overlay now names the page's surah
        pickRow(find(quran, Button.class, Surah.findSurahById(112).getStartPage().getStartSurah().getNameIn(io.bayan.common.Language.ARABIC)),
                Surah.findSurahById(114).getLocalizedName());
        assertEquals(Surah.findSurahById(114).getStartPage(), navigator.getCurrentPage());

        firstPage();
        // overlay(3) opens the parts popover, whose list starts on the juzs.
        Activity parts = open(overlay(3));
        tap(parts, rowAt(parts, juzIndex(30)));
        back(parts);
        // A juz opens at the start page of the hizb it gives.
        assertEquals(Juz.findById(30).getHizb().getStartPage(), navigator.getCurrentPage());

        firstPage();
        parts = open(overlay(3));
        TabLayout tabs = find(parts, TabLayout.class, null);
        // The tab strip is the TabLayout's first child, and the strip's second child is the hizb
        // tab.
        tap(parts, ((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        List<Hizb> hizbs = Hizb.getAllHizbs();
        int sixtieth = 0;
        // Rows follow the order of getAllHizbs, so the index of hizb 60 is looked up, not assumed;
        // a list without it ends in IndexOutOfBoundsException.
        while (hizbs.get(sixtieth).getNumber() != 60) {
            sixtieth++;
        }
        tap(parts, rowAt(parts, sixtieth));
        back(parts);
        assertEquals(hizbs.get(sixtieth).getStartPage(), navigator.getCurrentPage());
    }

    /**
     * Gives the index of the juz with this number in getAllJuzs, the order its rows appear in, or
     * -1 when no juz has it.
     */
    private int juzIndex(int number) {
        List<Juz> juzs = Juz.getAllJuzs();
        for (int i = 0; i < juzs.size(); i++) {
            if (juzs.get(i).getNumber() == number) {
                return i;
            }
        }
        return -1;
    }

    private void pageOverlaySearchFindsAndFocusesTheVerse() throws Exception {
        Activity search = open(overlay(0));
        // Empty input must give no rows at all.
        searchFor(search, "");
        assertEquals(0, ((ListView) search.findViewById(R.id.list_view_search_results)).getCount());
        // A term found in no verse must give no rows.
        searchFor(search, "كلمةليستفيه");
        assertEquals(0, ((ListView) search.findViewById(R.id.list_view_search_results)).getCount());
        // The only verse holding this term is 112:2, which the lines after check.
        searchFor(search, "الصمد");
        ListView results = (ListView) search.findViewById(R.id.list_view_search_results);
        assertEquals(1, results.getCount());
        // A tap on the only row closes the search; back then hands its result to the reader, which
        // must move to the verse's page and focus the verse.
        tap(search, rowAt(search, 0));
        back(search);
        Verse found = Verse.findByNumber(112, 2);
        assertEquals(found.getPage(), navigator.getCurrentPage());
        assertEquals(found, navigator.getCurrentVerse());
    }

    private void pageBookmarkTogglesOnEachPageAndShowsItsState() throws Exception {
        Page first = navigator.getCurrentPage();
        // Icons are compared as drawn pixels, so any visible change of drawable or tint counts.
        Bitmap off = bookmarkIcon();
        tap(quran, overlay(5));
        assertNotNull(Bookmark.findPageBookmark(first));
        Bitmap on = bookmarkIcon();
        assertFalse(on.sameAs(off));
        // The next page starts without a bookmark, and the icon must follow the page shown, not
        // the last tap.
        navigator.navigateToPage(first.getNextPage());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(Bookmark.findPageBookmark(first.getNextPage()));
        assertTrue(bookmarkIcon().sameAs(off));
        tap(quran, overlay(5));
        assertNotNull(Bookmark.findPageBookmark(first.getNextPage()));
        assertTrue(bookmarkIcon().sameAs(on));
        tap(quran, overlay(5));
        assertNull(Bookmark.findPageBookmark(first.getNextPage()));
        assertTrue(bookmarkIcon().sameAs(off));
        // Toggling the next page on and off has left page 1's bookmark in place.
        assertNotNull(Bookmark.findPageBookmark(first));
    }

    /** The overlay's bookmark control's icon, as drawn. */
    private Bitmap bookmarkIcon() throws InterruptedException {
        // The icon is the button's left compound drawable, drawn at its intrinsic size into a new
        // bitmap.
        Drawable icon = ((Button) overlay(5)).getCompoundDrawables()[0];
        Bitmap drawn = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        icon.draw(new Canvas(drawn));
        return drawn;
    }

    private void doubleTapAndPinchZoomToTheLargestFontAndBackAndPinchCanBeTurnedOff() throws Exception {
        // The width of the page's content view at the normal font is the baseline for every zoom
        // check.
        int width = pageWidth();
        doubleTap();
        doubleTap();
        // After two double taps the page must be between 1.2 and 3 times as wide; a third double
        // tap must bring back the exact baseline width.
        double zoomed = (double) pageWidth() / width;
        assertTrue(String.valueOf(zoomed), zoomed > 1.2 && zoomed < 3);
        doubleTap();
        assertEquals(width, pageWidth());

        // A pinch out from 400 to 1000 px between the fingers must reach the same width as the
        // double taps, within 1%.
        pinch(200, 500);
        assertEquals(zoomed, (double) pageWidth() / width, 0.01);
        // pinched in on page 2, a fling back shows page 1 at the top and page 2 right at its foot
        swipe(-400, 10);
        pinch(500, 250);
        assertEquals(width, pageWidth());
        swipe(400, 10);
        assertEquals(Page.getFirstPage(), pageAtTop());
        // The view at the reader's top left is page 1; the view at y equal to its height must
        // start exactly there, with no gap or overlap.
        ContentBlockView first = navigator.contentViewAt(new Point2(1, 0));
        assertEquals(first.getHeight(), navigator.contentViewAt(new Point2(1, first.getHeight())).getTop(), 0);

        // overlay(4) opens the options, and its check box turns pinch zoom off.
        Activity options = open(overlay(4));
        tap(options, find(options, CheckBox.class, null));
        // onBackPressed finishes the popover, which back checks before handing its result to the
        // reader.
        options.onBackPressed();
        back(options);
        // With pinch turned off, the same pinch must leave the width as it was.
        pinch(200, 500);
        assertEquals(width, pageWidth());
    }

    private void verseMenuPlaysBookmarksNotesSharesAndOpensTheVideos() throws Exception {
        // The first verse of page 1, where firstPage left the reader.
        Verse verse = navigator.getCurrentPage().getFirstVerse();
        verseMenuItem(verse, Strings.Player.PLAY.value());
        // a new guest has no recitation yet: the reciter list comes first
        started = await(() -> shadowOf(quran).getNextStartedActivityForResult());
        assertEquals(RecitationListActivity.class.getName(), started.intent.getComponent().getClassName());
        // a tap on a reciter picks it, and the verse plays
        Activity reciters = Robolectric.buildActivity(RecitationListActivity.class, started.intent).setup().get();
        // Tapping the reciter's row picks recitation 20 and closes the list.
        tap(reciters, await(() -> find(reciters, TextView.class, Recitation.findRecitation(20L).getLocalizedName())));
        back(reciters);
        // Null keeps await polling until the player is playing.
        await(() -> RecitationPlayer.getInstance().state == PlaybackState.PLAYING ? true : null);
        assertEquals(verse, RecitationPlayer.getInstance().getCurrentVerse());
        // Paused so the audio does not run on into the later jobs.
        RecitationPlayer.getInstance().pause();

        // The verse is not bookmarked before, so the menu's bookmark item is what sets it.
        assertFalse(Bookmark.isVerseBookmarked(verse));
        verseMenuItem(verse, Strings.Bookmark.BOOKMARK.value());
        assertTrue(Bookmark.isVerseBookmarked(verse));

        verseMenuItem(verse, Strings.Note.NOTE.value());
        Intent note = shadowOf(quran).getNextStartedActivityForResult().intent;
        assertEquals(NoteActivity.class.getName(), note.getComponent().getClassName());
        // The verse id reaches the note screen as an int inside the data bundle, so the long id is
        // cast before comparing.
        assertEquals((int) verse.getId(), note.getBundleExtra("data").getInt("verseId"));

        // a messaging app on the device takes shared text
        ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.Send");
        // A filter for plain-text sends in the default category, the kind of intent the share
        // builds, gives the chooser a target.
        IntentFilter text = new IntentFilter(Intent.ACTION_SEND);
        text.addCategory(Intent.CATEGORY_DEFAULT);
        text.addDataType("text/plain");
        shadowOf(quran.getPackageManager()).addActivityIfNotPresent(messages);
        shadowOf(quran.getPackageManager()).addIntentFilterForActivity(messages, text);
        verseMenuItem(verse, Strings.Common.SHARE.value());
        Intent share = shadowOf(quran).getNextStartedActivity();
        // The share goes through a chooser, which carries the actual send intent as EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(verse.getSurah().getLocalizedName()));

        verseMenuItem(verse, Strings.Video.VIDEO.value());
        // Read from the plain started list, not from the for-result list.
        Intent videos = shadowOf(quran).getNextStartedActivity();
        // a new guest may not stream: the videos list opens
        assertEquals(VideoListActivity.class.getName(), videos.getComponent().getClassName());
    }

    /** A tap on the verse's marker on the page opens the verse menu; a tap on the item runs it. */
    private void verseMenuItem(Verse verse, String item) throws InterruptedException {
        // Ui.verseMenuItem opens the menu and taps the item; the second of looper time lets the
        // item's action run.
        Ui.verseMenuItem(quran, verse, item);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A long press on a word opens its line between the page's two halves, a row a word with its
     * play control; a tap on a row opens the word's popover; a tap outside the panel closes it.
     */
    private void longPressedWordOpensItsLineWithAudioAndItsPopoverWithMeaningAndRoot() throws Exception {
        // The content view just inside the reader's top-left corner is the page on screen.
        QuranContentView page = (QuranContentView) navigator.contentViewAt(new Point2(1, 1));
        // the first word of the first verse after the basmala
        WordLayout layout = page.getLayout().getItems().get(1);
        Word word = layout.getWord();
        // The word's layout box, turned into navigator coordinates, gives the point to hold.
        press(page.toRelativeFrame(navigator, layout.toLayout()).getCenter());
        // The pressed word must be highlighted both on the page and in the opened line.
        assertEquals(word, find(quran, AndroidQuranContentView.class, null).getHighlightedWord());
        AndroidWordsContentView line = find(quran, AndroidWordsContentView.class, null);
        assertEquals(word, line.getHighlightedWord());

        // the row's play control plays the word through the app's player
        View play = null;
        // The row whose tag is the word's id belongs to the word. The loop keeps the last match
        // and leaves play null if there is none, and the tap then fails.
        for (int i = 0; i < line.getChildCount(); i++) {
            play = line.getChildAt(i).getTag().equals(word.getId()) ? line.getChildAt(i) : play;
        }
        tap(quran, play);
        // The line's currentPlayer field is private, so reflection reads it; renaming that field
        // breaks this step.
        Field player = AndroidWordsContentView.class.getDeclaredField("currentPlayer");
        player.setAccessible(true);
        // Null keeps await polling until that player is playing; a failed read ends the test with
        // an AssertionError.
        await(() -> {
            MediaPlayer playing = null;
            try {
                playing = (MediaPlayer) player.get(line);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return playing != null && playing.state == PlaybackState.PLAYING ? true : null;
        });

        // the row itself opens the popover: the word's meaning, root and its own play control
        Activity popover = open(line, line.getWidth() / 3f, play.getY() + play.getHeight() / 2f);
        // open kept the popover's start in started; its wordId extra, -1 when absent, must be the
        // word's id.
        assertEquals(word.getId(), started.intent.getLongExtra("wordId", -1));
        // The popover's translation must be the default translation book's text for the word, and
        // its root the name of the root of the word's lemma.
        assertEquals(WordBook.getDefaultTranslationBook().getContent(word).getText(),
                ((TextView) popover.findViewById(R.id.text_view_word_translation)).getText().toString());
        assertEquals(word.getLemma().getRoot().getName(), ((TextView) popover.findViewById(R.id.text_view_word_root)).getText().toString());
        tap(popover, find(popover, Button.class, Strings.Player.PLAY.value()));

        // a tap on the page outside the panel closes it
        tap(quran, find(quran, AndroidInstantContentView.class, null));
        await(() -> find(quran, AndroidWordsContentView.class, null) == null ? true : null);
    }

    /** A finger held on the point of the pages (navigator coordinates) past the long-press time. */
    private void press(Point2 point) {
        // Events go to the navigator view, in its own coordinates.
        View pages = find(quran, AndroidQuranNavigatorView.class, null);
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) point.getX(), (float) point.getY(), 0));
        // One second of looper time between down and up passes the long-press timeout; the up
        // event is stamped 1000 ms after the down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, (float) point.getX(), (float) point.getY(), 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void flingsPastTheLastAndFirstPageLeaveThemInPlace() throws Exception {
        // This job starts at the last page by itself, so no firstPage call is needed before it.
        navigator.navigateToPage(Page.getLastPage());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // a fling up, then a slow drag up
        swipe(-400, 10);
        // A fling past the last page must leave it at the top and current.
        assertEquals(Page.getLastPage(), pageAtTop());
        assertEquals(Page.getLastPage(), navigator.getCurrentPage());
        // A slow 400 px drag up, lasting 2.4 s to the lift, must not move it either.
        swipe(-400, 400);
        assertEquals(Page.getLastPage(), pageAtTop());
        Ui.picture(quran, "reader-last-page-flung");
        firstPage();
        // The same check at the first page, with a fling down.
        swipe(400, 10);
        assertEquals(Page.getFirstPage(), pageAtTop());
        assertEquals(Page.getFirstPage(), navigator.getCurrentPage());

        // with the bars shown, zoomed in, a page is taller than the pages' part of the screen: a
        // drag up brings each page's foot there, a fling the next page to the top; flings, then a
        // drag, bring the last page's foot to the bottom of that part, above the bottom bar, and no
        // further; then back to page 1's top
        Ui.tapAt(quran, find(quran, AndroidQuranNavigatorView.class, null), 360, 700);
        doubleTap();
        doubleTap();
        for (Page page = Page.getFirstPage(); page != null; page = page.getNextPage()) {
            assertEquals(page, pageAtTop());
            assertEquals(page, navigator.getCurrentPage());
            QuranContentView view = (QuranContentView) navigator.contentViewAt(new Point2(1, 0));
            // The drag covers the gap between the viewport bottom and the page's foot: a page 1500
            // px tall at top 0, under a viewport ending at 1100, is dragged 400 px up, bringing
            // its foot to the viewport's bottom.
            swipe((float) (navigator.getViewportRect().getBottom() - view.getTop() - view.getHeight()), 400);
            drawnToItsFoot(view);
            // A fling up must put the next page at the top; the loop ends after the last page,
            // whose next page is null.
            swipe(-400, 10);
        }
        // One fling more than there are pages reaches the end from any page.
        for (int i = 0; i <= Page.count(); i++) {
            swipe(-400, 10);
        }
        footAtBottom();
        Ui.picture(quran, "reader-zoomed-last-page-foot");
        // A drag down, then a longer drag up past the end, must come back to the same foot
        // position.
        swipe(200, 400);
        swipe(-400, 400);
        footAtBottom();
        // Flings down past every page, then a drag, return to page 1 at the top; the last double
        // tap brings back the normal font.
        for (int i = 0; i <= Page.count(); i++) {
            swipe(400, 10);
        }
        swipe(400, 400);
        assertEquals(Page.getFirstPage(), pageAtTop());
        assertEquals(Page.getFirstPage(), navigator.getCurrentPage());
        doubleTap();
    }

    /** The last page, shown and reported, has its foot at the bottom of the pages' part of the screen. */
    private void footAtBottom() {
        // The view at the reader's top left must be the last page, with its foot meeting the
        // viewport bottom within 1 px and not passing the bottom bar's top.
        ContentBlockView last = navigator.contentViewAt(new Point2(1, 0));
        assertEquals(Page.getLastPage(), last.getPage());
        assertEquals(Page.getLastPage(), navigator.getCurrentPage());
        assertEquals(navigator.getViewportRect().getBottom(), last.getTop() + last.getHeight(), 1);
        assertTrue(last.getTop() + last.getHeight() <= QuranActivity.getInstance().bottomBar.getTop());
    }

    /**
     * The page's last drawn part ends above the bottom bar, with the page's bottom border (drawn as
     * its side border is), and its last verse's marker is drawn above that foot: no page over them.
     */
    private void drawnToItsFoot(QuranContentView page) throws Exception {
        // A real picture of the screen, decoded so its pixels can be read in window coordinates.
        Bitmap picture = BitmapFactory.decodeFile(Ui.picture(quran, "reader-zoomed-foot-" + page.getPage().getNumber()).getPath());
        List<View> parts = ((AndroidQuranContentViewAdapter) page.getContentView()).getChildViews();
        int[] at = new int[2];
        // The page's last child view gives the foot: its top in the window plus its height.
        parts.get(parts.size() - 1).getLocationInWindow(at);
        int foot = at[1] + parts.get(parts.size() - 1).getHeight();
        assertTrue(foot <= quran.bottomBar.getTop());
        // Five pixels above the foot, the pixel 8 px from the left edge and the one a quarter of
        // the way across must have the same colour.
        assertEquals(picture.getPixel(8, foot - 5), picture.getPixel(picture.getWidth() / 4, foot - 5));
        ((View) page.getContentView().getData()).getLocationInWindow(at);
        int inked = 0;
        for (WordLayout word : page.getLayout().getItems()) {
            // Only VerseWord items of the page's last verse are searched.
            if (word instanceof VerseWord && ((VerseWord) word).verse.equals(page.getPage().getLastVerse())) {
                Bounds ring = word.toLayout();
                // A 40 px band around each box's x, from its top down to the foot or the box's
                // bottom, is counted for dark pixels: a red channel under 100 counts as ink.
                for (int x = (int) ring.getX() - 20; x < ring.getX() + 20; x++) {
                    for (int y = at[1] + (int) ring.getY(); y < Math.min(foot, at[1] + ring.getY() + ring.getHeight()); y++) {
                        inked += Color.red(picture.getPixel(x, y)) < 100 ? 1 : 0;
                    }
                }
            }
        }
        // At least one inked pixel shows the marker was drawn and not covered.
        assertTrue(inked > 0);
    }

    /** The page whose top stands at the reader's top edge, or null. */
    private Page pageAtTop() {
        ContentBlockView top = navigator.contentViewAt(new Point2(1, 0));
        // Only a page whose top is exactly at 0 counts; a partly scrolled page gives null.
        return top != null && top.getTop() == 0 ? top.getPage() : null;
    }

    private void libraryTabShowsTheBookPanelAtTheCurrentVerse() throws Exception {
        // the reader on 112:1 (its surah picked on the page), then on 1:5 (found by a search)
        pickRow(overlay(2), Surah.findSurahById(112).getLocalizedName());
        libraryPanelOpensAt(Verse.findByNumber(112, 1));
        tab("Quran");
        Activity search = open(overlay(0));
        // The first result for this term is 1:5, the verse the panel must open at.
        searchFor(search, "نستعين");
        tap(search, rowAt(search, 0));
        back(search);
        BookPanelView panel = libraryPanelOpensAt(Verse.findByNumber(1, 5));
        // the column shown has the first-run book that sign-in chose
        assertEquals(UserSettings.getInstance().getBookPanelFirstBook().getName(), String.valueOf(panel.leftTitle.getText()));
        // a tap on the header's arrow opens My library
        tap(quran, quran.findViewById(R.id.imageButtonMarkLeft));
        assertEquals(VerseBooksActivity.class.getName(), shadowOf(quran).getNextStartedActivity().getComponent().getClassName());
        // a tapped row is selected: the share sends its text (to the messaging app above)
        VerseContentView row = panel.leftContent.getFirstViewInScreen();
        tap(quran, row);
        tap(quran, quran.findViewById(R.id.image_button_book_panel_share));
        // The share goes out as a chooser whose EXTRA_INTENT holds the text; it needs the
        // messaging app registered in the verse menu job.
        Intent send = shadowOf(quran).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(row.getVerseContentParagraph().text));
        // a tap on the column's title opens My library, where a tap on another book puts it in the column
        tap(quran, panel.leftTitle);
        Intent library = shadowOf(quran).getNextStartedActivity();
        assertEquals(VerseBooksActivity.class.getName(), library.getComponent().getClassName());
        // Built from the plain started intent; no result is handed back through back, so the
        // panel's title must change on its own.
        Activity books = Robolectric.buildActivity(VerseBooksActivity.class, library).setup().get();
        String other = VerseBook.findById(2).getName();
        tap(books, await(() -> find(books, TextView.class, other)));
        // Picking a book finishes the library screen.
        assertTrue(books.isFinishing());
        assertEquals(other, String.valueOf(panel.leftTitle.getText()));
        // the tapped row's verse is the reader's only while its page is shown: a surah picked on
        // the page opens the panel at 112:1; the bar's tabs stay above the panel past the bars' hide
        tab("Quran");
        pickRow(overlay(2), Surah.findSurahById(112).getLocalizedName());
        libraryPanelOpensAt(Verse.findByNumber(112, 1));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // A translationY of 0 means the bar did not slide away after the four seconds.
        assertEquals(0, quran.bottomBar.getTranslationY(), 0);
        // a tapped marker's verse, kept past a fling to page 3, is drawn on its page built again by
        // Al-Ikhlas picked there
        tab("Quran");
        // Opening the menu on 112:3 selects that verse; the menu itself is closed at once.
        Ui.verseMenu(quran, Verse.findByNumber(112, 3)).finish();
        swipe(-400, 10);
        // The fling brings up the page where surah 114 starts.
        assertEquals(Surah.findSurahById(114).getStartPage(), navigator.getCurrentPage());
        pickRow(overlay(2), Surah.findSurahById(112).getLocalizedName());
        // The page's AndroidQuranContentView is its content view's data; its highlighted verse is
        // awaited because the rebuilt page draws it afterwards.
        AndroidQuranContentView page = (AndroidQuranContentView) ((QuranContentView) navigator.contentViewAt(new Point2(1, 1))).getContentView().getData();
        assertEquals(Verse.findByNumber(112, 3), await(() -> page.getHighlightedVerse()));
        Ui.picture(quran, "reader-kept-verse-on-picked-page");
        libraryPanelOpensAt(Verse.findByNumber(112, 3));
        // a tapped marker's verse is left behind with its page: 112:3's menu closed, then An-Nas and
        // Al-Ikhlas picked, the panel opens at 112:1
        tab("Quran");
        Ui.verseMenu(quran, Verse.findByNumber(112, 3)).finish();
        pickRow(overlay(2), Surah.findSurahById(114).getLocalizedName());
        pickRow(overlay(2), Surah.findSurahById(112).getLocalizedName());
        libraryPanelOpensAt(Verse.findByNumber(112, 1));
        // at the book's end (114:4, found by a search), a drag down on the column shows the page before
        tab("Quran");
        search = open(overlay(0));
        // The first result for this term is 114:4, at the book's end.
        searchFor(search, "الخناس");
        tap(search, rowAt(search, 0));
        back(search);
        panel = libraryPanelOpensAt(Verse.findByNumber(114, 4));
        // A 400 px drag down on the left column, at 200 ms a step, slow enough not to fling.
        swipe(panel.leftContent, 400, 200);
        assertEquals(Verse.findByNumber(114, 4).getPage().getPreviousPage(), panel.leftContent.getFirstVerseInScreen().getPage());
        Ui.picture(quran, "library-panel-book-end-dragged");
    }

    /** Taps the Library tab: both columns of its panel show the verse's text at their top. */
    private BookPanelView libraryPanelOpensAt(Verse verse) throws Exception {
        // The panel opens at the reader's current verse, so the navigator must already be on that
        // verse.
        assertEquals(verse, navigator.getCurrentVerse());
        tab("Library");
        BookPanelView panel = await(() -> find(quran, BookPanelView.class, null));
        // Both columns are awaited until a row is on screen, and each must start at the verse with
        // non-empty text.
        for (com.teldatec.views.ContentView column : new com.teldatec.views.ContentView[] {panel.leftContent, panel.rightContent}) {
            VerseContentView top = await(() -> column.getFirstViewInScreen());
            assertEquals(verse, top.getVerse());
            assertFalse(top.getVerseContentParagraph().text.isEmpty());
        }
        return panel;
    }

    /** Taps the tab, first tapping the page's lower edge (below the panel) to bring the bars back if they hid. */
    private void tab(String name) {
        View pages = find(quran, AndroidQuranNavigatorView.class, null);
        // At most two taps, 2 px from the left and 20 px above the pages' bottom, stopping as soon
        // as the bar is back in place.
        for (int i = 0; i < 2 && quran.bottomBar.getTranslationY() != 0; i++) {
            // a first tap may only hide the top bar
            Ui.tapAt(quran, pages, 2, pages.getHeight() - 20);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        tap(quran, find(quran, TextView.class, name));
    }

    // region Gestures and popovers

    private View overlay(int index) {
        // Ui.pageControl gives the page overlay's control at this index; the jobs use 0 for
        // search, 2 for surah, 3 for parts, 4 for options and 5 for bookmark.
        return Ui.pageControl(quran, index);
    }

    /** Taps the control, then builds the popover that it starts, as the platform does. */
    private Activity open(View control) throws InterruptedException {
        // Taps the control at its centre.
        return open(control, control.getWidth() / 2f, control.getHeight() / 2f);
    }

    private Activity open(View control, float x, float y) throws InterruptedException {
        // Drains every start recorded so far. The single | polls both lists on each pass, so the
        // loop ends only when both are empty and no earlier start is taken for this control's.
        while (shadowOf(quran).getNextStartedActivityForResult() != null | shadowOf(quran).getNextStartedActivity() != null) {
            // screens opened before
        }
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        // Touches go to the decor view in window coordinates: the control's place in the window
        // plus x and y.
        control.getLocationInWindow(at);
        View window = quran.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        // The up comes 50 ms after the down, well short of a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The popover's start is kept in started for back and for checks on its extras.
        started = await(() -> shadowOf(quran).getNextStartedActivityForResult());
        // The plain started list is read once too, so a start this tap recorded there is not left
        // for a later read.
        shadowOf(quran).getNextStartedActivity();
        // Built and set up from the intent, with the class named by the intent's component.
        return Robolectric.buildActivity(classOf(started.intent), started.intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // A component that names no class ends the test with an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The popover has finished: its result goes back to the reader. */
    private void back(Activity popover) {
        // The popover must have finished by itself before its result is handed back.
        assertTrue(popover.isFinishing());
        // The result reaches the reader as a returned result would, matched by the intent that
        // open kept.
        shadowOf(quran).receiveResult(started.intent,
                shadowOf(popover).getResultCode(), shadowOf(popover).getResultIntent());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void pickRow(View control, String row) throws InterruptedException {
        Activity list = open(control);
        ListView rows = find(list, ListView.class, null);
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows hold ResourceDescriptor items and are matched by name; with no match nothing is
            // tapped, and back's finishing check fails.
            if (row.equals(((com.teldatec.userdata.ResourceDescriptor) rows.getItemAtPosition(i)).name)) {
                tap(list, rowAt(list, i));
            }
        }
        back(list);
    }

    /** Scrolls the popover's list to the row, as a finger would, and gives the row. */
    private static View rowAt(Activity popover, int position) {
        ListView rows = find(popover, ListView.class, null);
        // After setSelection, idling plus an exact measure and layout at the list's current size
        // lay the rows out from the selected one.
        rows.setSelection(position);
        ShadowLooper.idleMainLooper();
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        // The child index is the position minus the first visible position: with 25 first visible,
        // position 25 is child 0.
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    private static void searchFor(Activity search, String text) throws InterruptedException {
        EditText input = find(search, EditText.class, null);
        input.setText(text);
        // The keyboard's search action starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Ten rounds of 100 ms looper time plus a 50 ms real sleep give a search running off the
        // main thread time to post its results.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    private int pageWidth() {
        // Idles first, so a zoom still running has ended before the width is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return find(quran, AndroidQuranContentView.class, null).getWidth();
    }

    private void doubleTap() {
        View page = find(quran, AndroidQuranNavigatorView.class, null);
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f;
        float y = page.getHeight() / 2f;
        // Two taps at the pages' centre, each 30 ms long and 100 ms apart, close enough to count
        // as a double tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now + 100, now + 130, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * A finger moved across the middle of the pages (or of the view given), down by the pixels
     * given (up for fewer than none), in five steps of the milliseconds given: a fling when quick.
     */
    private void swipe(float by, long stepMillis) throws InterruptedException {
        swipe(find(quran, AndroidQuranNavigatorView.class, null), by, stepMillis);
    }

    private void swipe(View pages, float by, long stepMillis) throws InterruptedException {
        float x = pages.getWidth() / 2f;
        float y = pages.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 5; step++) {
            // Moves are spread by fifths: -400 at 10 ms steps gives -80, -160 and on to -400
            // within 50 ms, a fling; at 400 ms steps the same path takes 2 s and is a drag.
            pages.dispatchTouchEvent(MotionEvent.obtain(now, now + stepMillis * step, MotionEvent.ACTION_MOVE, x, y + by * step / 5, 0));
        }
        // The lift comes one step after the last move, at the full distance.
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + stepMillis * 6, MotionEvent.ACTION_UP, x, y + by, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // the reader's timer ends a fling after its animation, in real time
        Thread.sleep(500);
        // Idled again so whatever the timer posted runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Two fingers around the middle of the page, moved apart (or together) from one distance to another. */
    private void pinch(float from, float to) {
        View page = find(quran, AndroidQuranNavigatorView.class, null);
        float cx = page.getWidth() / 2f;
        float cy = page.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // One finger goes down first at cy - from; the second joins 10 ms later at cy + from.
        page.dispatchTouchEvent(fingers(now, now, MotionEvent.ACTION_DOWN, 1, cx, cy, from));
        // Pointer index 1 is shifted into the action, since POINTER_DOWN and POINTER_UP must name
        // which finger they mean.
        page.dispatchTouchEvent(fingers(now, now + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, from));
        for (int step = 1; step <= 5; step++) {
            // Five moves spread the half-distance evenly: from 200 to 500 gives 260, 320, 380, 440
            // and 500, so fingers 400 px apart end 1000 px apart.
            page.dispatchTouchEvent(fingers(now, now + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, cx, cy, from + (to - from) * step / 5));
        }
        // The second finger lifts at the final distance, then the first.
        page.dispatchTouchEvent(fingers(now, now + 150, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, to));
        page.dispatchTouchEvent(fingers(now, now + 160, MotionEvent.ACTION_UP, 1, cx, cy, to));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * half is half the fingers' distance: pointer 0 is at cy - half and pointer 1 at cy + half,
     * and a count of 1 leaves only pointer 0.
     */
    private static MotionEvent fingers(long down, long at, int action, int count, float cx, float cy, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = cx;
            coords[i].y = cy + (i == 0 ? -half : half);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // No meta state or buttons, a precision of 1, and device, edge flags, source and flags all
        // 0.
        return MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // endregion
}
