/*
 * Lays out a range of Quran words, or a whole page, for the current mushaf and hands the result to
 * a Quran text view, which then renders. loadLayout builds the layout from the first and last
 * blocks, the frame size and the insets; performLayout sets the frame height from it and renders.
 * The stored layout then backs all lookups, nearest-word searches and hit tests, so those need
 * performLayout to have succeeded first.
 */
package io.bayan.quran.view.content;

import io.bayan.common.graphics.Insets;
import io.bayan.common.hittest.Placement;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableSize;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.book.Content;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.PageLayout;
import io.bayan.quran.layout2.LayoutBlock;
import io.bayan.quran.layout2.VerseBlock;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.range.VerseRange;

import java.util.List;

public class QuranContentView extends ContentBlockView {

    /**
     * Extra space, in scaled units, added to the top and bottom insets in setSize.
     */
    public static final double DEFAULT_OFFSET_TOP = Units.scale(15.0);
    public static final double DEFAULT_OFFSET_BOTTOM = Units.scale(15.0);
    private static int instanceCounter = 1;
    /**
     * Set by loadLayout only when a current mushaf exists; stays null before that.
     */
    protected LayoutBlock layout;
    protected double lineSpacing;
    /**
     * When true, the whole page is laid out; when false, only the word range spanned by the
     * blocks.
     */
    protected boolean usePageLayout;
    /**
     * Replaces the frame width as the width given to the layout.
     */
    protected double layoutWidth;

    public QuranContentView(QuranTextView contentView) {
        super(contentView);
        // Each instance gets its own id above 123400
        setTag(123400 + instanceCounter);
        instanceCounter++;
    }

    public final void setLineSpacing(double lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public final void setUsePageLayout(boolean usePageLayout) {
        this.usePageLayout = usePageLayout;
    }

    public final void setLayoutWidth(double width) {
        this.layoutWidth = width;
    }

    protected void onSizeChange(Size size) {
    }

    /**
     * The text view reports the height of its first drawn part only (the others are views of their
     * own below it): the view keeps its whole layout's height.
     */
    @Override
    public void applySize(Size size) {
        super.applySize(layout == null ? size : new Size(size.getWidth(), layout.getFrame().getHeight()));
    }

    @Override
    public void setSize(Size size) {
        super.setSize(size);
        // The base call stores the size and passes it to the text view first; the insets then take
        // 15 extra scaled units on the top and bottom height values.
        setContentInsets(new Insets(size.getWidth(), size.getHeight() + DEFAULT_OFFSET_TOP,
                size.getWidth(), size.getHeight() + DEFAULT_OFFSET_BOTTOM));
    }

    public final boolean hasVerse(Verse verse) {
        // Needs a loaded layout; a verse outside the laid-out range gives false.
        VerseBlock line = layout.findVerseLine(verse);
        return line != null;
    }

    public final boolean hasWord(Word word) {
        WordLayout item = layout.findItem(word);
        return item != null;
    }

    @Override
    public ContentView getContentView() {
        return getQuranContentView();
    }

    @Override
    public Scene getContent() {
        return getQuranContentView();
    }

    public QuranTextView getQuranContentView() {
        return (QuranTextView) super.getContentView();
    }

    protected final void loadLayout(boolean highlight) throws Exception {
        // Both ends are cast to VerseContent below, so the blocks must hold verse content; the
        // page comes from the start verse.
        Content startBlock = ListUtils.first(blocks).getContent();
        Content endBlock = ListUtils.last(blocks).getContent();
        Page page = ((VerseContent) startBlock).getStartVerse().getPage();
        Bounds layoutBounds = getLayoutBounds();
        MutableSize availableSpace = layoutBounds.getSize().toMutable();
        // Height comes from the current layout bounds, width from layoutWidth.
        availableSpace.setWidth(layoutWidth);

        Mushaf mushaf = Mushaf.getCurrent();
        if (mushaf != null) {
            if (usePageLayout) {
                layout = io.bayan.quran.layout2.PageLayout.forPage(mushaf, page).layoutPage(availableSpace, getContentInsets());
            } else {
                // The range runs from the first block's words to the last block's, joined with
                // union.
                VerseRange range = ((VerseContent) startBlock).getWordRange().union(((VerseContent) endBlock).getWordRange());
                if (highlight) {
                    io.bayan.quran.layout2.PageLayout pageLayout = io.bayan.quran.layout2.PageLayout.forPage(mushaf, page);
                    // The only difference from the branch below is the extra true flag passed to
                    // the layout settings.
                    layout = pageLayout.layoutRange(range,
                            new PageLayout(availableSpace, getContentInsets(), pageLayout.mushaf, pageLayout.page, lineSpacing, true));
                } else {
                    io.bayan.quran.layout2.PageLayout pageLayout = io.bayan.quran.layout2.PageLayout.forPage(mushaf, page);
                    layout = pageLayout.layoutRange(range,
                            new PageLayout(availableSpace, getContentInsets(), pageLayout.mushaf, pageLayout.page, lineSpacing));
                }
            }

            getQuranContentView().setLayout(layout);
        }
    }

    @Override
    public void performLayout(VoidCallback callback) {
        try {
            // false: no highlight flag for plain text; WordHighlightView passes true.
            loadLayout(false);
        } catch (Exception e) {
            Logger.errorException(e);
            if (callback != null) {
                callback.onError(e);
            }
            // On failure the callback hears the error and nothing is rendered or resized.
            return;
        }

        setHeight(layout.getFrame().getHeight());

        getQuranContentView().render(callback);
    }

    public final VerseBlock findVerseLayout(Verse verse) {
        return layout.findVerseLine(verse);
    }

    public final WordLayout findWordLayout(Word word) {
        return layout.findItem(word);
    }

    /**
     * Scores each word by the smallest x distance to its left edge, centre or right edge plus the
     * same in y; the lowest score wins and ties keep the earlier word. Example: x 12 against l 10,
     * r 30 gives 2, 8 and 18, so 2. A null point or no words gives null. The loop variable shadows
     * the layout field.
     */
    public final WordLayout findNearestWord(Point2 point) {
        WordLayout nearestLayout = null;
        if (point != null) {
            double shortestLength = Double.MAX_VALUE;
            List<WordLayout> wordLayouts = layout.getItems();
            for (WordLayout layout : wordLayouts) {
                double l = layout.toLayout().getX();
                double r = layout.toLayout().getX() + layout.toLayout().getWidth();
                double t = layout.toLayout().getY();
                double b = layout.toLayout().getY() + layout.toLayout().getHeight();
                double xMin = Math.min(Math.abs(point.getX() - l), Math.abs(point.getX() - (l + r) / 2));
                xMin = Math.min(xMin, Math.abs(point.getX() - r));

                double yMin = Math.min(Math.abs(point.getY() - t), Math.abs(point.getY() - (t + b) / 2));
                yMin = Math.min(yMin, Math.abs(point.getY() - b));

                double w = xMin + yMin;

                if (w < shortestLength) {
                    shortestLength = w;
                    nearestLayout = layout;
                }
            }
        }
        return nearestLayout;
    }

    /**
     * Unlike findNearestWord, point must not be null; only verse-number words count, scored by
     * Manhattan distance to their centre, and null comes back when none exist.
     */
    public final VerseWord findNearestVerseWord(Point2 point) {
        double shortestLength = Double.MAX_VALUE;
        VerseWord verseNumber = null;
        List<WordLayout> wordLayouts = layout.getItems();
        for (WordLayout layout : wordLayouts) {
            if (layout instanceof VerseWord) {
                double w = point.manhattanDistance(layout.toLayout().getCenter());
                if (w < shortestLength) {
                    shortestLength = w;
                    verseNumber = (VerseWord) layout;
                }
            }
        }
        return verseNumber;
    }

    @Override
    public Placement hitTest(Point2 point) {
        // Null before a layout has been loaded.
        return layout != null ? layout.accept(point) : null;
    }

    public final LayoutBlock getLayout() {
        return layout;
    }
}
