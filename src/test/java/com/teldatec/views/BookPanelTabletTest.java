/*
 * Checks the Library panel on a landscape tablet: one book column by default, and two side by side
 * once the panel's Two Columns option is ticked. The test opens the panel at the first verse of
 * the second page and toggles the option twice through BookPanelSettingsActivity, built from the
 * intent the panel's button starts. In between it picks a book for the right column through
 * VerseBooksActivity. showsAtVerse checks a column's top row shows the expected book at that verse
 * and is drawn at the column's width. twoColumns asserts the box's prior state, so it must
 * alternate true then false.
 */
package com.teldatec.views;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldatec.controllers.activities.BookPanelSettingsActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.VerseBooksActivity;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/** The reader's book panel on a tablet, from a new guest's reader, with the server replacement answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPanelTabletTest {
    private ApiServer server;
    /**
     * The reader opened in setUp for a new guest; every step drives it.
     */
    private QuranActivity quran;

    @Before
    public void setUp() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        // Each test starts from a new guest's reader, so the panel options begin at their
        // defaults.
        quran = Ui.guestToReader("Daily");
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void twoColumnsOptionShowsBothBooksSideBySideAndOneColumnAgainWhenUnticked() throws Exception {
        QuranViewFactory.getInstance().navigateToPage(Page.getFirstPage().getNextPage());
        // Navigation is posted, so a second of main-looper time runs it before the current verse
        // is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Verse verse = QuranViewFactory.getInstance().getCurrentVerse();
        tap(quran, find(quran, TextView.class, "Library"));
        BookPanelView panel = await(() -> find(quran, BookPanelView.class, null));
        // By default only the left column is used, showing book 17.
        showsAtVerse(panel.leftContent, VerseBook.findById(17), verse);

        // the options' Two Columns: each book in its column, the grey line between them
        twoColumns(true);
        assertTrue(quran.findViewById(R.id.view_book_panel_horizontal_seperator).isShown());
        // Ticking the option must leave the left column as it was.
        showsAtVerse(panel.leftContent, VerseBook.findById(17), verse);
        // The right column starts with book 2.
        showsAtVerse(panel.rightContent, VerseBook.findById(2), verse);
        Ui.picture(quran, "book-panel-two-columns");
        // the right header's My library puts its pick in the right column
        tap(quran, quran.findViewById(R.id.textViewRightTitle));
        // The captured intent is started by the right header's title; Robolectric does not launch
        // it.
        Intent library = shadowOf(quran).getNextStartedActivity();
        Activity books = Robolectric.buildActivity(VerseBooksActivity.class, library).setup().get();
        tap(books, await(() -> find(books, TextView.class, VerseBook.findById(17).getName())));
        // Both columns may hold the same book; the pick goes to the right one.
        showsAtVerse(panel.rightContent, VerseBook.findById(17), verse);

        twoColumns(false);
        // Unticked, the right column and the separator are both hidden.
        assertFalse(panel.rightContent.isShown() || quran.findViewById(R.id.view_book_panel_horizontal_seperator).isShown());
        showsAtVerse(panel.leftContent, VerseBook.findById(17), verse);
    }

    /** The panel's options, built from the intent its button starts, and a tap on their Two Columns box. */
    private void twoColumns(boolean ticked) throws Exception {
        tap(quran, quran.findViewById(R.id.button_book_panel_settings));
        Intent intent = shadowOf(quran).getNextStartedActivityForResult().intent;
        Activity options = Robolectric.buildActivity(BookPanelSettingsActivity.class, intent).setup().get();
        CheckBox box = find(options, CheckBox.class, "Two Columns");
        // The box must start opposite to the wanted state, so calls must alternate: true, then
        // false.
        assertEquals(!ticked, box.isChecked());
        tap(options, box);
        // Finishing the options and then running the main looper lets the panel apply the change
        // before the next check.
        options.finish();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The column's top row: the book's text of the verse, drawn at the column's width. */
    private static void showsAtVerse(ContentView column, VerseBook book, Verse verse) throws Exception {
        // The column lays out its rows after the change, so the top row on screen is awaited.
        VerseContentView top = await(() -> column.getFirstViewInScreen());
        assertEquals(verse, top.getVerse());
        assertEquals(book, top.getVerseContentParagraph().getVerseBook());
        assertFalse(top.getVerseContentParagraph().text.isEmpty());
        // Equal widths show the row was laid out for this column, not the full panel.
        assertEquals(column.getWidth(), top.getWidth());
    }
}
