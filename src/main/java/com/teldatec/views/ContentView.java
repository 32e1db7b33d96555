/*
 * Holds a vertical LinearLayout of VerseContentView rows inside a ScrollView and fills it page by
 * page from a VerseRenderer. setLimitlessContentAdapter waits for a width, then renders the
 * starting page plus enough following pages to bring the target verse to the top. After that,
 * onScrollChanged appends or prepends one page per scroll event, and firstPage and lastPage track
 * which pages are loaded. A loading flag blocks nested loads while rows are added, and a synced
 * peer column is scrolled to this column's first visible verse. redrawRows and onLowMemory rebuild
 * the rows from the same page bounds.
 */
package com.teldatec.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.teldatec.controllers.adapters.VerseRenderer;
import com.teldatec.userdata.VerseViewSlot;

import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.range.VerseRange;

import java.util.List;

/**
 * A column of the book panel: the rendered chunks of one verse book, a page at a time, loading the
 * next page when scrolled near the end and the previous one near the start. One row is
 * highlighted (the tapped verse); the column can be the focused one of the panel, and it can make
 * its peer column follow its scrolling.
 */
public class ContentView extends ScrollView {

    /**
     * Told when a row is tapped.
     */
    public interface RowViewListener {
        void onRowViewClicked(ContentView target, VerseContentView rowView);
    }

    /**
     * Told about changes of the column's size.
     */
    public interface SizeChangedListener {
    }

    /**
     * Stops a fling of this column.
     */
    public final class FlingRunnable {
        public void stop() {
            // A zero scroll replaces the running fling with a zero animation, which for its 250 ms
            // would pull any other scroll back; a second one at once ends it.
            smoothScrollBy(0, 0);
            smoothScrollBy(0, 0);
        }
    }

    public final FlingRunnable flingRunnable = new FlingRunnable();

    /**
     * The scroll view's only child. Every row in it is a VerseContentView, and the getters below
     * cast to that type without checking.
     */
    private final LinearLayout rows;
    private VerseRenderer adapter;
    private ContentView peerContentView;
    private RowViewListener rowViewListener;
    private SizeChangedListener sizeChangedListener;
    /**
     * highlightedView is the tapped or marked row. colouredView is the row whose background was
     * replaced, and colouredViewBackground is the drawable to put back on it. The two can differ
     * after clear(), which drops only highlightedView.
     */
    private VerseContentView highlightedView;
    private VerseContentView colouredView;
    private Drawable colouredViewBackground;
    private boolean focused;
    private boolean syncPeerScroll;
    /**
     * Stays set for the length of one load in onScrollChanged. The scrollBy after prepending calls
     * onScrollChanged again, and the flag makes that inner call return at once.
     */
    private boolean loading;
    /**
     * Bounds of the loaded pages. They are null after clear() and until the first load.
     */
    private Page firstPage;
    private Page lastPage;

    public ContentView(Context context) {
        this(context, null);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the adapter's book from the page of the verse whose id is verseId + 1 (the callers of
     * ContentBookPanel.openAtVerse pass the verse's id - 1), or, with -1, from the verse shown at
     * the top now.
     */
    public void setLimitlessContentAdapter(final VerseRenderer adapter, final int verseId) {
        if (getWidth() == 0) {
            // The rows are rendered at the column's width, so they wait for its first layout.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // A positive width is required before loading. Layouts that still give zero
                    // width keep the listener waiting.
                    if (right > left) {
                        removeOnLayoutChangeListener(this);
                        setLimitlessContentAdapter(adapter, verseId);
                    }
                }
            });
            return;
        }
        this.adapter = adapter;
        adapter.contentView = this;
        // For example, verseId 0 looks up the verse with id 1. With -1 the verse is read from the
        // rows on screen, which is why this runs before clear() empties them.
        Verse verse = verseId >= 0 ? Verse.findById(verseId + 1) : getFirstVerseInScreen();
        clear();
        // An unknown id, or an empty screen, falls back to verse id 1. If even that verse is
        // missing, the column stays empty.
        if (verse == null) {
            verse = Verse.findById(1);
        }
        if (verse == null) {
            return;
        }
        Page page = verse.getPage();
        firstPage = page;
        lastPage = page;
        addRows(adapter.renderForward(rangeOf(page)), false);
        // The next pages join while the rows from the verse on are shorter than the column, so the
        // verse can be scrolled to the top.
        for (Page next = page.getNextPage(); heightFrom(verse) < getHeight() && next != null && next != lastPage; next = next.getNextPage()) {
            lastPage = next;
            addRows(adapter.renderForward(rangeOf(next)), false);
        }
        // At the book's end, room below the last row does the same, and lets the column scroll.
        rows.setPadding(0, 0, 0, Math.max(0, getHeight() - heightFrom(verse)));
        // scrollToVerse posts its work, so it runs after the new rows are laid out and their tops
        // are known.
        scrollToVerse(verse);
    }

    /**
     * The height of the rows from the verse's first row to the last, measured at the column's width.
     */
    private int heightFrom(Verse verse) {
        // An exact width and an unspecified height make each child report its full height, even
        // before layout.
        rows.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        int height = 0;
        // from becomes true at the first row whose verse matches and stays true, so rows above it
        // are skipped. Example: rows of 100, 200 and 300 px with the verse in the second row give
        // 500. If no row holds the verse, the result is 0.
        boolean from = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            from |= verse.equals(((VerseContentView) rows.getChildAt(i)).getVerse());
            height += from ? rows.getChildAt(i).getMeasuredHeight() : 0;
        }
        return height;
    }

    private static VerseRange rangeOf(Page page) {
        return new VerseRange(page.getFirstVerse(), page.getLastVerse());
    }

    /**
     * Null slots add nothing. Each row's click listener marks the row as highlighted before
     * calling the row listener, so the listener can already read it from
     * getVerseContentViewHighlighted.
     */
    private void addRows(List<VerseViewSlot> slots, boolean atTop) {
        if (slots == null) {
            return;
        }
        // renderReversed gives the slots last to first, so each goes in at index 0.
        for (VerseViewSlot slot : slots) {
            final VerseContentView row = slot.view;
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightedView = row;
                    if (rowViewListener != null) {
                        rowViewListener.onRowViewClicked(ContentView.this, row);
                    }
                }
            });
            if (atTop) {
                rows.addView(row, 0);
            } else {
                rows.addView(row);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no renderer, no rows, or a load already running, both loading and peer syncing are
        // skipped.
        if (adapter == null || loading || rows.getChildCount() == 0) {
            return;
        }
        loading = true;
        // Appends once the bottom of the screen is within one screen height of the rows' end, that
        // is t >= rowsHeight - 2 * height. Example: with a 1000 px screen and 5000 px of rows,
        // loading starts at t = 3000. Only one page is added per scroll event.
        if (t + getHeight() >= rows.getHeight() - getHeight() && lastPage != null && lastPage.getNextPage() != null) {
            Page next = lastPage.getNextPage();
            if (next != null && next != lastPage) {
                lastPage = next;
                addRows(adapter.renderForward(rangeOf(next)), false);
            }
        } else if (t < getHeight() && firstPage != null && !firstPage.isFirst()) {
            Page previous = firstPage.getPreviousPage();
            if (previous != null && previous != firstPage) {
                firstPage = previous;
                // before is the height from the last layout. Example: 5000 px before and 5800 px
                // after gives a scroll of 800, so the content that was on screen stays there.
                int before = rows.getHeight();
                addRows(adapter.renderReversed(rangeOf(previous)), true);
                // Keeps the rows in view where they were (laid out first, or the scroll stops at the old height).
                rows.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
                rows.layout(0, 0, rows.getMeasuredWidth(), rows.getMeasuredHeight());
                scrollBy(0, rows.getMeasuredHeight() - before);
            }
        }
        loading = false;
        // The peer is synced on every scroll change, even when nothing was loaded, and only while
        // it is visible. The peer scrolls this column back only if its own syncPeerScroll is set.
        if (syncPeerScroll && peerContentView != null && peerContentView.getVisibility() == VISIBLE) {
            Verse verse = getFirstVerseInScreen();
            if (verse != null) {
                peerContentView.scrollToVerse(verse);
            }
        }
    }

    /**
     * Scrolls to the first row showing the verse, if it is loaded.
     */
    public void scrollToVerse(final Verse verse) {
        // Posted so the search runs after pending layout. A verse that is not among the loaded
        // rows leaves the scroll position unchanged.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rows.getChildCount(); i++) {
                    VerseContentView row = (VerseContentView) rows.getChildAt(i);
                    if (verse.equals(row.getVerse())) {
                        scrollTo(0, row.getTop());
                        return;
                    }
                }
            }
        });
    }

    /**
     * The first row at least partly on screen, or null when nothing is loaded.
     */
    public VerseContentView getFirstViewInScreen() {
        // A row counts as on screen when its bottom is below the scroll offset. Rows run top to
        // bottom, so the first match is the topmost visible row.
        int top = getScrollY();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getBottom() > top) {
                return (VerseContentView) row;
            }
        }
        return null;
    }

    public Verse getFirstVerseInScreen() {
        VerseContentView row = getFirstViewInScreen();
        return row == null ? null : row.getVerse();
    }

    /**
     * Reads the ends of the loaded rows, not of the screen.
     */
    public Verse getFirstBufferedVerse() {
        return rows.getChildCount() == 0 ? null : ((VerseContentView) rows.getChildAt(0)).getVerse();
    }

    public Verse getLastBufferedVerse() {
        return rows.getChildCount() == 0 ? null : ((VerseContentView) rows.getChildAt(rows.getChildCount() - 1)).getVerse();
    }

    public VerseContentView getVerseContentViewHighlighted() {
        return highlightedView;
    }

    /**
     * Marks the row as the highlighted one (or clears the mark); the colour is the one its text
     * was rendered with, shown behind the row.
     */
    public void setHighlightColor(VerseContentView view, boolean highlight, int color) {
        // A null row is ignored. Colouring a new row first restores the saved background of the
        // old coloured row, then saves the new row's own, so this method keeps at most one row
        // coloured.
        if (view == null) {
            return;
        }
        if (highlight) {
            if (colouredView != view) {
                if (colouredView != null) {
                    colouredView.setBackground(colouredViewBackground);
                }
                colouredView = view;
                colouredViewBackground = view.getBackground();
            }
            highlightedView = view;
            view.setBackgroundColor(color);
        } else {
            // Clearing one row leaves the others alone. The saved background is put back only when
            // this row is the coloured one.
            if (view == highlightedView) {
                highlightedView = null;
            }
            if (view == colouredView) {
                colouredView = null;
                view.setBackground(colouredViewBackground);
            }
        }
    }

    /**
     * Only stores the flag that isFocused returns. Since isFocused is overridden, framework code
     * that asks this view about focus sees this flag.
     */
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * True when this is the panel's focused column (not input focus).
     */
    @Override
    public boolean isFocused() {
        return focused;
    }

    public void setPeerContentView(ContentView peerContentView) {
        this.peerContentView = peerContentView;
    }

    /**
     * Whether the peer column follows this one's scrolling.
     */
    public void syncPeerScroll(boolean sync) {
        syncPeerScroll = sync;
    }

    public void setContentRowViewListener(RowViewListener listener) {
        rowViewListener = listener;
    }

    public void setSizeChangedEventsListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    /**
     * Keeps the renderer, the coloured-row fields and the bottom padding. The next load sets
     * firstPage and lastPage again.
     */
    public void clear() {
        rows.removeAllViews();
        highlightedView = null;
        firstPage = null;
        lastPage = null;
    }

    /**
     * Renders the loaded pages again (after a font or size change), keeping the verse at the top.
     */
    public void redrawRows() {
        // There is nothing to redraw until a first load has set the page bounds.
        if (adapter == null || firstPage == null || lastPage == null) {
            return;
        }
        // Read before removeAllViews, because it comes from the current rows.
        Verse top = getFirstVerseInScreen();
        Page first = firstPage;
        Page last = lastPage;
        // Only the rows and the highlight are dropped. The page bounds stay, and the whole span is
        // rendered again in one forward call.
        rows.removeAllViews();
        highlightedView = null;
        firstPage = first;
        lastPage = last;
        addRows(adapter.renderForward(new VerseRange(first.getFirstVerse(), last.getLastVerse())), false);
        if (top != null) {
            scrollToVerse(top);
        }
    }

    /**
     * Drops the loaded pages and keeps only the page shown now.
     */
    public void onLowMemory() {
        // top is read before clear(). With no rows on screen, nothing is dropped.
        Verse top = getFirstVerseInScreen();
        if (adapter == null || top == null) {
            return;
        }
        clear();
        // The bounds shrink to the page holding the top verse, so scrolling loads its neighbours
        // again.
        Page page = top.getPage();
        firstPage = page;
        lastPage = page;
        addRows(adapter.renderForward(rangeOf(page)), false);
        scrollToVerse(top);
    }
}
