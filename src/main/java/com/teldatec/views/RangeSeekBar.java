/*
 * Lets the user pick a verse range from 1 to range by dragging two thumbs along a bar, showing
 * each thumb's verse number and resizing two overlaid bar layouts to span the selection. Each
 * thumb's own touch listener records which thumb was pressed. The bar's onTouch then moves that
 * thumb by its left margin, turns the pixel position into a verse, and sends the result through
 * listenerProxy, which resizes the bars and relabels the thumb before forwarding to any external
 * listener. Pixel positions and cached verse numbers are shared fields that the getters recompute,
 * and setRange resets both thumbs and requests a new layout.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;

public class RangeSeekBar extends FrameLayout implements View.OnTouchListener {

    private FrameLayout mainLayout;
    private FrameLayout backgroundLayout;
    private FrameLayout primaryLayout;
    private FrameLayout secondaryLayout;

    public TextImageView endVerseView;
    public TextImageView currentVerseView;

    /**
     * Thumb pressed last, set by thumbTouchListener and cleared on release; while it is null,
     * onTouch moves nothing.
     */
    private View touchedView;

    /**
     * Left pixel position of the start thumb; -1 means it has not been placed since construction
     * or setRange, which makes onLayout reset the bar margins.
     */
    private int currentThumbX = -1;
    /**
     * Pixel position of the end thumb; 0 or the full width pins it to the right edge, and any
     * other positive value makes onLayout keep it where it is.
     */
    private int endThumbX;

    /**
     * Number of verses; verse numbers derived from positions are clamped to at most this value.
     */
    private int range = 1;
    int currentVerse;
    int endVerse;

    private RangeChangeListener changeListener;

    /**
     * True until the first MOVE of a drag, so the drag-started callback fires once per drag; it is
     * reset on release.
     */
    private boolean notifyStart = true;

    /**
     * Cleared once the end label has been set after the first layout with a non-zero width.
     */
    private boolean firstLayout = true;

    /**
     * Guards the one-time copy of thumb and bar sizes from dimension resources into the layout
     * params.
     */
    private boolean dimensionsApplied;

    public RangeSeekBar(Context context) {
        super(context);
        initViews();
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Inflates the layout into this view first, so the lookups below can find the child views;
     * both thumbs share one image and one text size.
     */
    private void initViews() {
        inflate(getContext(), com.teldatec.quran.R.layout.view_range_seekbar, this);

        mainLayout = (FrameLayout) findViewById(com.teldatec.quran.R.id.FrameLayoutMain);
        backgroundLayout = (FrameLayout) findViewById(R.id.FrameLayoutBackground);
        primaryLayout = (FrameLayout) findViewById(R.id.FrameLayoutPrimary);
        secondaryLayout = (FrameLayout) findViewById(R.id.FrameLayoutSecondary);

        endVerseView = (TextImageView) findViewById(R.id.textImageViewEndVerse);
        currentVerseView = (TextImageView) findViewById(R.id.textImageViewCurrentVerse);
        currentVerseView.setImage("vector_verse_range_thumb");
        endVerseView.setImage("vector_verse_range_thumb");
        currentVerseView.setTextSize(5.5);
        endVerseView.setTextSize(5.5);
        // The bar itself handles dragging, while the thumbs only record which one was pressed.
        setOnTouchListener(this);
        currentVerseView.setOnTouchListener(thumbTouchListener);
        endVerseView.setOnTouchListener(thumbTouchListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs the normal frame layout first, then adjusts the child params and lays the end thumb
        // and bars out directly, so the new bounds take effect in this pass.
        super.onLayout(changed, left, top, right, bottom);
        FrameLayout.LayoutParams currentVerseParams = (FrameLayout.LayoutParams)
                currentVerseView.getLayoutParams();
        FrameLayout.LayoutParams endVerseParams =
                (FrameLayout.LayoutParams) endVerseView.getLayoutParams();
        FrameLayout.LayoutParams primaryParams =
                (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
        FrameLayout.LayoutParams secondaryParams =
                (FrameLayout.LayoutParams) secondaryLayout.getLayoutParams();
        FrameLayout.LayoutParams backgroundParams =
                (FrameLayout.LayoutParams) backgroundLayout.getLayoutParams();

        if (!dimensionsApplied) {
            dimensionsApplied = true;
            currentVerseParams.width = (int) BayanApplication.getDimensionById(R.dimen.audio_player_verse_range_image_width);
            currentVerseParams.height = (int) BayanApplication.getDimensionById(R.dimen.audio_player_verse_range_image_height);

            endVerseParams.width = currentVerseParams.width;
            endVerseParams.height = currentVerseParams.height;

            primaryParams.height = (int) BayanApplication.getDimensionById(R.dimen.audio_player_seek_bar_height);
            secondaryParams.height = primaryParams.height;
            backgroundParams.height = primaryParams.height;
        }

        // With the start thumb unplaced, the bars begin half a thumb width in, at the centre of
        // the start thumb.
        if (currentThumbX < 0) {
            backgroundParams.leftMargin = 0;
            primaryParams.leftMargin = currentVerseView.getWidth() / 2;
            secondaryParams.leftMargin = currentVerseView.getWidth() / 2;
        }

        // Once the user has dragged the end thumb somewhere inside the bar, its position is kept
        // and nothing below runs.
        if (endThumbX > 0 && endThumbX != getWidth()) {
            return;
        }

        endThumbX = getWidth();

        // Pins the end thumb to the right edge; for example, a width of 600 and a thumb width of
        // 40 give a left margin of 560.
        endVerseParams.leftMargin = endThumbX - endVerseView.getWidth();
        int left2 = endVerseParams.leftMargin;
        int top2 = endVerseView.getTop();
        int right2 = endVerseParams.leftMargin + endVerseView.getWidth();
        int bottom2 = endVerseView.getBottom();
        endVerseView.layout(left2, top2, right2, bottom2);

        // The primary bar runs from its left margin to the right edge; for example, 600 - 20 =
        // 580.
        primaryParams.width = getWidth() - primaryParams.leftMargin;

        primaryLayout.layout(primaryLayout.getLeft(), primaryLayout.getTop(),
            primaryLayout.getLeft() + primaryParams.width, primaryLayout.getBottom());

        // The secondary bar stops one end-thumb width before the edge; for example, 600 - 20 - 40
        // = 540.
        secondaryParams.width = getWidth() - secondaryParams.leftMargin - endVerseView.getWidth();
        secondaryLayout.layout(secondaryLayout.getLeft(),
            secondaryLayout.getTop(),
            secondaryLayout.getLeft() + secondaryParams.width,
            secondaryLayout.getBottom());

        if (firstLayout && getWidth() > 0) {
            firstLayout = false;
            endThumbX = getWidth();
            // Posted so the label is set after this layout. With endThumbX at the full width,
            // getEndVerse gives more than range (600 over a space of 520 with range 10 gives 12)
            // and clamps the result to 10.
            endVerseView.post(new Runnable() {
                @Override
                public void run() {
                    endVerseView.setCurrentValue(getEndVerse());
                }
            });
        }
    }

    /**
     * Returns false so the thumb does not consume the touch; it only records which thumb is being
     * touched.
     */
    private final OnTouchListener thumbTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            touchedView = v;
            return false;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Events that arrive before a thumb is pressed are still consumed, but they move nothing.
        if (touchedView != null) {
            // Thumbs are told apart by view id; any other touched view is treated as the end
            // thumb.
            if (touchedView.getId() == currentVerseView.getId()) {
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() ==
                        MotionEvent.ACTION_UP) {
                    currentVerseView.setImage("vector_verse_range_thumb");
                }

                if (e.getAction() == MotionEvent.ACTION_DOWN){
                    // Only the press is logged as a tap, not each move or release.
                    AnalyticsLogger.logTapItem(
                            ActionKey.START_VERSE,
                            AnalyticsListSource.AUDIO_PLAYER);
                }
            } else {
                if (e.getAction() == MotionEvent.ACTION_DOWN || e.getAction() ==
                        MotionEvent.ACTION_UP) {
                    endVerseView.setImage("vector_verse_range_thumb");
                }

                if (e.getAction() == MotionEvent.ACTION_DOWN){
                    AnalyticsLogger.logTapItem(
                            ActionKey.END_VERSE,
                            AnalyticsListSource.AUDIO_PLAYER);
                }
            }

            if (e.getAction() == MotionEvent.ACTION_UP) {
                // Rearms the drag-started callback for the next drag.
                notifyStart = true;
                if (touchedView.getId() == currentVerseView.getId()) {
                    // Snaps the start thumb to the exact position of its verse. moveToEnd also
                    // shifts the secondary bar, and without force the call does nothing if the
                    // verse lies beyond the end verse or the range.
                    setCurrentVerse(currentVerse, true, false);
                    if (listenerProxy != null)
                        listenerProxy.onCurrentVerseReleased(currentVerse);
                } else {
                    int verse = endVerse;
                    endVerse = verse;
                    endVerseView.setCurrentValue(endVerse);
                    // Track left after reserving one width for each thumb.
                    int availableSpace = (getWidth() - endVerseView.getWidth() * 2);

                    endThumbX = (verse * availableSpace) / range;

                    FrameLayout.LayoutParams endVerseParams =
                            (FrameLayout.LayoutParams)endVerseView.getLayoutParams();
                    // Places verse v at (v - 1) * space / (range - 1), and the next line adds one
                    // thumb width, so the end thumb sits just right of where the same verse puts
                    // the start thumb. With space 520 and range 10, verse 1 gives 40 and verse 10
                    // gives 560.
                    int newLeftMargin = ((verse - 1) * availableSpace) / (range - 1);
                    endVerseParams.leftMargin = newLeftMargin + endVerseView.getWidth();

                    FrameLayout.LayoutParams primaryLayoutParams =
                            (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
                    primaryLayoutParams.rightMargin = newLeftMargin;
                    // The primary bar reaches from its own left margin past the end thumb's
                    // position by both thumb widths.
                    primaryLayoutParams.width = newLeftMargin - primaryLayoutParams.leftMargin
                            + currentVerseView.getWidth() + endVerseView.getWidth();

                    FrameLayout.LayoutParams secondaryLayoutParams =
                            (FrameLayout.LayoutParams) secondaryLayout.getLayoutParams();
                    secondaryLayoutParams.rightMargin = newLeftMargin;
                    // The secondary bar ends half an end-thumb width sooner than the primary bar.
                    secondaryLayoutParams.width = newLeftMargin - secondaryLayoutParams.leftMargin
                            + currentVerseView.getWidth() + endVerseView.getWidth() / 2;
                    if (listenerProxy != null)
                        listenerProxy.onEndVerseReleased(endVerse);
                }
                touchedView = null;
            } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                FrameLayout.LayoutParams lp =
                        (FrameLayout.LayoutParams) touchedView.getLayoutParams();

                if (touchedView.getId() == currentVerseView.getId()) {
                    // Centres the thumb under the finger; the event x is relative to this bar
                    // because the listener is on the bar.
                    currentThumbX = (int) e.getX() - touchedView.getWidth() / 2;

                    // Keeps the start thumb between 0 and one thumb width left of the end thumb.
                    // For example, with the end thumb at 300, a thumb width of 40 and the finger
                    // at 290, the position is 270, which is too close, so the margin becomes 260.
                    if (currentThumbX > 0 && endVerseView.getLeft() - currentThumbX > currentVerseView.getWidth()) {
                        lp.leftMargin = currentThumbX;
                    } else if (currentThumbX <= 0) {
                        lp.leftMargin = 0;
                    } else if (endVerseView.getLeft() - currentThumbX <= currentVerseView.getWidth()) {
                        lp.leftMargin = endVerseView.getLeft() - currentVerseView.getWidth();
                        currentThumbX = lp.leftMargin;
                    }

                    // The first move of a drag reports the drag start once, before the first move
                    // update.
                    if (notifyStart) {
                        listenerProxy.onStartDragStarted(lp.leftMargin, verseForPosition(lp
                                .leftMargin));
                        notifyStart = false;
                    }

                    listenerProxy.onStartMoved(lp.leftMargin, verseForPosition(lp.leftMargin));
                } else {
                    // Same centring for the end thumb, which is kept between just over one thumb
                    // width right of the start thumb and the right edge.
                    endThumbX = (int) e.getX() - touchedView.getWidth() / 2;

                    if (endThumbX < getWidth() - touchedView.getWidth() && endThumbX - currentVerseView.getLeft() > currentVerseView.getWidth()) {
                        lp.leftMargin = endThumbX;
                    } else if (endThumbX >= getWidth() - touchedView.getWidth()) {
                        lp.leftMargin = getWidth() - touchedView.getWidth();
                        // Touch is on the right limit
                    } else if (endThumbX - currentVerseView.getLeft() <= currentVerseView.getWidth()) {
                        // Touch is on the left limit
                        lp.leftMargin = currentVerseView.getLeft() + endVerseView.getWidth() + 1;
                        endThumbX = lp.leftMargin;
                    }

                    if (notifyStart) {
                        // End positions are reported minus one thumb width, the same offset the
                        // release handler adds back, so they share the start thumb's coordinate
                        // space.
                        listenerProxy
                                .onEndDragStarted(lp.leftMargin - endVerseView.getWidth(),
                                        endVerseForPosition(lp.leftMargin - endVerseView.getWidth()));
                        notifyStart = false;
                    }

                    listenerProxy.onEndMoved(lp.leftMargin - endVerseView.getWidth(),
                            endVerseForPosition(lp.leftMargin - endVerseView.getWidth()));
                }

                // Reapplying the params moves the thumb on screen.
                touchedView.setLayoutParams(lp);
            }
        }
        return true;
    }

    /**
     * Converts a start-thumb pixel position to a verse and stores both. For example, space 520,
     * range 10 and pos 260 give 0.5 * 10 + 1 = 6, while pos 520 gives 11, clamped to 10.
     */
    private int verseForPosition(int pos) {
        currentThumbX = pos;
        int availableSpace = (getWidth() - currentVerseView.getWidth() * 2);

        // Before the view is measured, the space is not positive and the previous currentVerse is
        // kept.
        if (availableSpace > 0)
            currentVerse = (int) (((float) pos / availableSpace) * range) + 1;

        currentVerse = Math.max(currentVerse, 1);

        if (currentVerse > range)
            currentVerse = range;

        return currentVerse;
    }

    /**
     * Derives the verse from the thumb's pixel position, unlike getCurrentVerseNumber, which reads
     * the thumb label, and getCurrentVerseValue, which returns the cached field.
     */
    public int getCurrentVerse() {
        currentVerse = verseForPosition(currentThumbX);
        return currentVerse;
    }

    public int getCurrentVerseNumber() {
        currentVerse = currentVerseView.getCurrentValue();
        return currentVerse;
    }

    /**
     * Moves the start thumb to a verse; with space 520 and range 10, verse 4 lands at 3 * 520 / 9
     * = 173. getEndVerse recomputes the end verse from endThumbX for the bounds check.
     */
    public void setCurrentVerse(int currentVerse, boolean moveToEnd, boolean force) {
        if (currentVerse > getEndVerse() || currentVerse > getRange()) {
            if (!force) {
                return;
            }
        }

        this.currentVerse = currentVerse;
        currentVerseView.setCurrentValue(this.currentVerse);
        int availableSpace = (getWidth() - currentVerseView.getWidth() * 2);

        FrameLayout.LayoutParams currentVerseParams =
                (FrameLayout.LayoutParams) currentVerseView.getLayoutParams();
        int newLeftMargin = ((currentVerse - 1) * availableSpace) / (range - 1);
        currentThumbX = newLeftMargin;
        currentVerseParams.leftMargin = newLeftMargin;

        FrameLayout.LayoutParams primaryLayoutParams =
                (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
        primaryLayoutParams.leftMargin = newLeftMargin;
        // Keeps the primary bar's right edge where it currently is, while its left edge follows
        // the thumb.
        primaryLayoutParams.width = primaryLayout.getRight() - primaryLayoutParams.leftMargin;

        if (moveToEnd) {
            FrameLayout.LayoutParams secondaryLayoutParams =
                    (FrameLayout.LayoutParams) secondaryLayout.getLayoutParams();
            secondaryLayoutParams.leftMargin = newLeftMargin;
            secondaryLayoutParams.width = secondaryLayout.getRight() - secondaryLayoutParams.leftMargin;
        }
    }

    /**
     * Same conversion as verseForPosition, but for the end thumb, and clamped only from above to
     * range.
     */
    private int endVerseForPosition(int pos) {
        endThumbX = pos;
        int availableSpace = (getWidth() - endVerseView.getWidth() * 2);

        if (availableSpace > 0)
            endVerse = (int) (((float) pos / availableSpace) * range) + 1;

        if (endVerse > range)
            endVerse = range;

        return endVerse;
    }

    /**
     * Recomputes from the pixel position on each call, so it also updates endVerse.
     */
    public int getEndVerse() {
        endVerse = endVerseForPosition(endThumbX);
        return endVerse;
    }

    public int getRange() {
        return range;
    }

    /**
     * Resets the selection to the whole range. currentThumbX -1 and endThumbX at the full width
     * make the requested layout put the bars back and pin the end thumb to the right edge.
     */
    public void setRange(int range) {
        this.range = range;
        currentVerse = 1;
        endVerse = range;
        currentThumbX = -1;
        endThumbX = getWidth();
        endVerseView.setCurrentValue(this.range);
        ((FrameLayout.LayoutParams) currentVerseView.getLayoutParams()).leftMargin = 0;
        currentVerseView.setCurrentValue(1);
        requestLayout();
    }

    // --- range change handling

    public interface RangeChangeListener {
        /**
         * Margins are pixel positions of the dragged thumb; verse numbers are 1-based and at most
         * range.
         */
        void onStartDragStarted(int leftMargin, int verse);

        void onStartMoved(int leftMargin, int verse);

        void onEndDragStarted(int rightMargin, int verse);

        void onEndMoved(int rightMargin, int verse);

        void onCurrentVerseReleased(int verse);

        void onEndVerseReleased(int verse);
    }

    /**
     * Internal listener the drag code calls. It forwards each event to changeListener when one is
     * set, and for moves it also resizes the bars and relabels the thumb, so the bar updates even
     * with no external listener.
     */
    private final RangeChangeListener listenerProxy = new RangeChangeListener() {
        @Override
        public void onStartDragStarted(int leftMargin, int verse) {
            if (changeListener != null)
                changeListener.onStartDragStarted(leftMargin, verse);
        }

        @Override
        public void onStartMoved(int leftMargin, int verse) {
            if (changeListener != null)
                changeListener.onStartMoved(leftMargin, verse);

            FrameLayout.LayoutParams primaryLayoutParams =
                    (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
            // Both bars start at the start thumb and keep their current right edge.
            primaryLayoutParams.leftMargin = leftMargin;
            primaryLayoutParams.width = primaryLayout.getRight() - primaryLayoutParams.leftMargin;

            FrameLayout.LayoutParams secondaryLayoutParams =
                    (FrameLayout.LayoutParams) secondaryLayout.getLayoutParams();
            secondaryLayoutParams.leftMargin = leftMargin;
            secondaryLayoutParams.width = secondaryLayout.getRight() -
                    secondaryLayoutParams.leftMargin;
            currentVerseView.setCurrentValue(verse);
        }

        @Override
        public void onEndDragStarted(int rightMargin, int verse) {
            if (changeListener != null)
                changeListener.onEndDragStarted(rightMargin, verse);
        }

        @Override
        public void onEndMoved(int rightMargin, int verse) {
            if (changeListener != null)
                changeListener.onEndMoved(rightMargin, verse);

            FrameLayout.LayoutParams primaryLayoutParams =
                    (FrameLayout.LayoutParams) primaryLayout.getLayoutParams();
            primaryLayoutParams.rightMargin = rightMargin;
            // Bar widths come from the end position plus thumb widths, matching the sums used when
            // the end thumb is released.
            primaryLayoutParams.width = (rightMargin - primaryLayoutParams.leftMargin)
                    + currentVerseView.getWidth() + endVerseView.getWidth();

            FrameLayout.LayoutParams secondaryLayoutParams =
                    (FrameLayout.LayoutParams) secondaryLayout.getLayoutParams();
            secondaryLayoutParams.rightMargin = rightMargin;
            secondaryLayoutParams.width = (rightMargin - secondaryLayoutParams.leftMargin)
                    + currentVerseView.getWidth() + endVerseView.getWidth() / 2;
            endVerseView.setCurrentValue(verse);
        }

        @Override
        public void onCurrentVerseReleased(int verse) {
            if (changeListener != null)
                changeListener.onCurrentVerseReleased(verse);
        }

        @Override
        public void onEndVerseReleased(int verse) {
            if (changeListener != null)
                changeListener.onEndVerseReleased(verse);
        }

    };

    public RangeChangeListener getRangeSeekBarChangeEvents() {
        return changeListener;
    }

    /**
     * Passing null removes the external listener, and the proxy then only updates the bar.
     */
    public void setRangeSeekBarChangeEvents(final RangeChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public int getVerseWidth() {
        return currentVerseView.getWidth();
    }

    public int getVerseHeight() {
        return currentVerseView.getHeight();
    }

    public int getCurrentVerseValue() {
        return currentVerse;
    }
}
