/*
 * Holds shared static state for a two-column book panel. bindViews takes the panel and its left
 * and right content views from an inflated layout and loads the saved book ids. openAtVerse builds
 * one VerseRenderer per book and attaches both at a verse. The refresh, font-size and font-face
 * methods reattach those same renderers with -1 and redraw. reset nulls the views and adapters, so
 * bindViews and then openAtVerse must run again before any method that uses them without a null
 * check.
 */
package com.teldatec.core.ui;

import android.graphics.Typeface;
import android.view.View;

import com.teldatec.controllers.adapters.VerseRenderer;
import com.teldatec.controllers.gift.BookPanelFragment;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.books.VerseBookSplitter;
import com.teldatec.quran.R;
import com.teldatec.views.BookPanelView;
import com.teldatec.views.ContentView;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.DimenUtils;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.UserSettings;

public final class ContentBookPanel {

    /**
     * Static references shared by every caller: bindViews sets the three views, openAtVerse sets
     * the two adapters, and reset clears all five to null.
     */
    private static ContentView leftContentView;
    private static ContentView rightContentView;
    private static VerseRenderer leftAdapter;
    private static VerseRenderer rightAdapter;
    private static BookPanelView bookPanelView;

    /**
     * Default book ids, kept until bindViews reads the saved choices or a setter replaces them;
     * openAtVerse looks books up by these ids.
     */
    private static int leftBookId = 2;
    private static int rightBookId = 17;
    private static boolean enabled;

    public static void bindViews(View view) {
        // Any exception, such as a missing view or a failed cast, is swallowed, leaving whichever
        // fields were assigned before the failure.
        try {
            bookPanelView = (BookPanelView) view.findViewById(R.id.bookPanelView);
            leftContentView = bookPanelView.getContentLeftView();
            rightContentView = bookPanelView.getContentRightView();
            // the books saved at sign-in or picked in the library
            VerseBook firstBook = UserSettings.getInstance().getBookPanelFirstBook();
            // With no saved first book the current left id stays, e.g. 2 on a first run.
            leftBookId = firstBook == null ? leftBookId : (int) firstBook.getId();
            // The second book is a plain long setting keyed by id; the current right id is the
            // fallback when the key is absent.
            rightBookId = (int) UserSettings.getInstance().getLong("bookPanelSecondBookId", rightBookId);
        } catch (Exception ignored) {
        }
    }

    public static BookPanelView getBookPanelView() {
        return bookPanelView;
    }

    /**
     * Does nothing until bindViews has found the panel; each call creates fresh renderers and
     * replaces any earlier ones.
     */
    public static void openAtVerse(int verseId) {
        if (bookPanelView != null) {
            bookPanelView.setStartVerseId(verseId);

            VerseBook leftBook = VerseBook.findById(leftBookId);
            VerseBook rightBook = VerseBook.findById(rightBookId);

            bookPanelView.setLeftBookTitle(leftBook.getName());
            bookPanelView.setRightBookTitle(rightBook.getName());

            leftAdapter = new VerseRenderer(leftBook);
            rightAdapter = new VerseRenderer(rightBook);

            // Both columns get the same start verse, so they open aligned.
            leftContentView.setLimitlessContentAdapter(leftAdapter, verseId);

            rightContentView.setLimitlessContentAdapter(rightAdapter, verseId);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ContentBookPanel.enabled = enabled;
    }

    public static int getLeftBookId() {
        return leftBookId;
    }

    public static void setLeftBookId(int bookId) {
        leftBookId = bookId;
    }

    public static int getRightBookId() {
        return rightBookId;
    }

    public static void setRightBookId(int bookId) {
        rightBookId = bookId;
    }

    /**
     * Reattaches each existing adapter; the right column counts only in dual-column mode. If a
     * counted column lacks its view or adapter, openAtVerse(-1) rebuilds both. For example, in
     * single-column mode with no left adapter, forceOpen becomes true and both renderers are
     * created. Rows are redrawn last.
     */
    public static void refreshContent() {
        boolean forceOpen = false;
        if (leftContentView == null || leftAdapter == null) {
            forceOpen = true;
        } else {
            leftContentView.setLimitlessContentAdapter(leftAdapter, -1);
        }

        if (bookPanelView.isDualColumn()) {
            if (rightContentView == null || rightAdapter == null) {
                forceOpen = true;
            } else {
                rightContentView.setLimitlessContentAdapter(rightAdapter, -1);
            }
        }

        if (forceOpen) {
            openAtVerse(-1);
        }

        if (leftContentView != null) {
            leftContentView.redrawRows();
        }

        if (bookPanelView.isDualColumn()) {
            if (rightContentView != null) {
                rightContentView.redrawRows();
            }
        }
    }

    public static void increaseFontSize() {
        // Example: at size 20 the new size is 22, unless the pixel size of 14 points is lower and
        // caps it. A cap that leaves the size unchanged gives a ratio of 1.
        float previousSize = VerseRenderer.defaultTextSize;
        int maxSize = (int) DimenUtils.pointsToPixelsX(14);
        VerseRenderer.defaultTextSize = Math.min(maxSize, VerseRenderer.defaultTextSize + 2);
        AnalyticsLogger.logFontSizeChange(VerseRenderer.defaultTextSize, previousSize, AnalyticsListSource.BOOK_PANEL);
        // Scale the chunk length along with the text size
        VerseBookSplitter.MAX_CHUNK_LENGTH *= (VerseRenderer.defaultTextSize / previousSize);
        leftContentView.setLimitlessContentAdapter(leftAdapter, -1);
        if (bookPanelView.isDualColumn()) {
            rightContentView.setLimitlessContentAdapter(rightAdapter, -1);
        }
    }

    public static void decreaseFontSize() {
        float previousSize = VerseRenderer.defaultTextSize;
        float minSize = DimenUtils.pointsToPixelsX(6);
        // Example: at 9 with a floor of 8 the size becomes 8, and the chunk length scales by 8/9.
        VerseRenderer.defaultTextSize = Math.max(minSize, VerseRenderer.defaultTextSize - 2);
        AnalyticsLogger.logFontSizeChange(VerseRenderer.defaultTextSize, previousSize, AnalyticsListSource.BOOK_PANEL);
        // Scale the chunk length along with the text size
        VerseBookSplitter.MAX_CHUNK_LENGTH *= (VerseRenderer.defaultTextSize / previousSize);
        leftContentView.setLimitlessContentAdapter(leftAdapter, -1);
        if (bookPanelView.isDualColumn()) {
            rightContentView.setLimitlessContentAdapter(rightAdapter, -1);
        }
    }

    /**
     * Each adapter gets its own Typeface loaded from assets. Both adapters must already exist,
     * which means openAtVerse has run.
     */
    public static void applyFont(BookFont font) {
        leftAdapter.typeface = font.createTypeface();
        rightAdapter.typeface = font.createTypeface();

        leftContentView.setLimitlessContentAdapter(leftAdapter, -1);
        if (bookPanelView.isDualColumn()) {
            rightContentView.setLimitlessContentAdapter(rightAdapter, -1);
        }

        leftContentView.redrawRows();
        if (bookPanelView.isDualColumn()) {
            rightContentView.redrawRows();
        }
    }

    public static void hideLeftHighlight() {
        leftContentView.syncPeerScroll(false);
    }

    public static boolean isShown() {
        // Visibility alone is not enough; the fragment's panelOpen flag must also be set.
        return bookPanelView.getVisibility() == View.VISIBLE && BookPanelFragment.panelOpen;
    }

    public static void show() {
        bookPanelView.setVisibility(View.VISIBLE);
    }

    public static void destroy() {
        // Each view is null-checked, so this is callable after reset or before bindViews.
        if (leftContentView != null) {
            leftContentView.onLowMemory();
        }

        if (rightContentView != null) {
            rightContentView.onLowMemory();
        }
    }

    /**
     * Calls both views directly, so both must already be bound.
     */
    public static void releaseMemory() {
        leftContentView.onLowMemory();
        rightContentView.onLowMemory();
    }

    public static int getHighlightPrimaryColor() {
        return BayanApplication.getColorById(R.color.book_panel_highlight_primary);
    }

    public static int getHighlightSecondaryColor() {
        return BayanApplication.getColorById(R.color.book_panel_highlight_secondary);
    }

    /**
     * Book ids and the enabled flag survive; afterwards openAtVerse is a no-op until bindViews
     * runs again.
     */
    public static void reset() {
        leftContentView = null;
        rightContentView = null;
        leftAdapter = null;
        rightAdapter = null;
        bookPanelView = null;
    }

    /**
     * Panel font choices, each pairing a display name, which fromName matches, with an asset path.
     */
    public enum BookFont {

        BASKERVILLE("Baskerville", "fonts/Baskerville.ttf"),
        COCHIN("Cochin", "fonts/Cochin.ttf"),
        GEORGIA("Georgia", "fonts/Georgia.ttf"),
        PALATINO("Palatino", "fonts/Palatino_Roman.ttf"),
        TIMES_NEW_ROMAN("Times New Roman", "fonts/Times_New_Roman.ttf"),
        VERDANA("Verdana", "fonts/Verdana.ttf");

        public final String mName;
        private final String mFontPath;

        BookFont(String name, String fontPath) {
            this.mName = name;
            this.mFontPath = fontPath;
        }

        /**
         * Every call loads a new Typeface from the application's assets.
         */
        public final Typeface createTypeface() {
            return Typeface.createFromAsset(BayanQuranApplication.getInstance().getAssets(), mFontPath);
        }

        /**
         * Case-sensitive exact match on the display name; "verdana" finds nothing and null is
         * returned.
         */
        public static BookFont fromName(String name) {
            for (BookFont bookFont : values()) {
                if (bookFont.mName.equals(name)) {
                    return bookFont;
                }
            }

            return null;
        }
    }

}
