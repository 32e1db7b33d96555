/*
 * Holds one laid-out block of lines: each line's word layouts, the verse blocks those words belong
 * to, and two rectangles, bounds for the content and a mutable frame for the outer area. The
 * public constructor links every word to the VerseBlock of its verse, so hit testing, verse lookup
 * and splitting can work per verse. The item, line-item and font lists are built lazily from the
 * lines on first request and cached under a lock on each list. Hit tests descend from the block
 * into verse blocks and then into typed word items. split cuts the block into VerseLayoutBlocks
 * along line boundaries by a height limit.
 */
package io.bayan.quran.layout2;

import io.bayan.common.hittest.FontPoint;
import io.bayan.common.hittest.Placement;
import io.bayan.common.entity.Font;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.layout.PageLayout;
import io.bayan.quran.layout.word.WordLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class LayoutBlock extends Placement {
    /**
     * One VerseBlock per verse given to the public constructor, in order; accept and findVerseLine
     * search it.
     */
    protected final List<VerseBlock> verseLines = new ArrayList<>();
    /**
     * Lazy cache of every line's items, flattened in line order; getItems fills it and returns the
     * list itself.
     */
    protected final List<WordLayout> items = new ArrayList<>();
    /**
     * Lazy cache of the lines' NORMAL and UPPER_SYMBOL items, read by font lookup and toString.
     */
    protected final List<WordLayout> lineItems = new ArrayList<>();
    protected final List<Font> fonts = new ArrayList<>();
    protected List<LineItem> lines;
    protected PageLayout layout;
    /**
     * Content rectangle used for hit testing and returned by toLayout; getBounds returns frame
     * instead.
     */
    protected Bounds bounds;
    /**
     * Outer rectangle, held as a mutable copy so setFrame can resize it in place.
     */
    protected MutableContentBox frame;
    protected double aspectRatio;

    /**
     * Keeps the given list as is and adds no verse blocks, so the linking pass finds none to
     * attach items to.
     */
    protected LayoutBlock(PageLayout layout, List<LineItem> lines, Bounds bounds, Bounds frame) {
        this.lines = lines;
        this.layout = layout;
        this.bounds = bounds;
        this.frame = frame.toMutable();
        linkItems();
    }

    public LayoutBlock(PageLayout layout, List<LineItem> lines, List<Verse> verses, Bounds bounds, Bounds frame) {
        super();
        // Copies the lines and builds the verse blocks before linkItems, which attaches words to
        // those blocks.
        this.lines = new ArrayList<LineItem>(lines);
        this.layout = layout;
        this.bounds = bounds;
        this.frame = frame.toMutable();
        addVerseLines(verses);
        linkItems();
    }

    @Override
    public final Placement accept(Point2 p) {
        // A null bounds or a point outside it ends the search at once. Inside, verse blocks are
        // tried first, then SurahHeaderItem and SurahWord items, and the first non-null placement
        // wins.
        if (bounds != null && bounds.contains(p)) {
            Placement placement;
            for (VerseBlock verseLine : verseLines) {
                placement = verseLine.accept(p);

                if (placement != null) {
                    return placement;
                }
            }

            for (SurahHeaderItem item : getWordItems()) {
                placement = item.accept(p);

                if (placement != null) {
                    return placement;
                }
            }

            for (SurahWord item : getLineItemsOf()) {
                placement = item.accept(p);

                if (placement != null) {
                    return placement;
                }
            }
        }
        return null;
    }

    public final List<WordLayout> getItems() {
        synchronized (items) {
            // Filled only while empty: with no lines this returns null, and if every line is empty
            // the scan repeats on each call.
            if (items.isEmpty()) {
                if (lines == null) {
                    return null;
                }
                for (LineItem line : lines) {
                    items.addAll(line.items);
                }
            }
            return items;
        }
    }

    private List<WordLayout> getLineItems() {
        synchronized (lineItems) {
            // Same lazy scheme as getItems, over each line's lineItems.
            if (lineItems.isEmpty()) {
                if (lines == null) {
                    return null;
                }
                for (LineItem line : lines) {
                    lineItems.addAll(line.lineItems);
                }
            }
            return lineItems;
        }
    }

    public final List<LineItem> getLines() {
        return lines;
    }

    /**
     * Width over height of the view size the block was laid out for.
     */
    public final void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public final double getLineSpacingScaled() {
        return layout.lineSpacing * layout.unitScale;
    }

    public final double getLeftPadding() {
        return layout.padding.left;
    }

    public final double getGapHeight() {
        return layout.getGapHeight();
    }

    @Override
    public final Bounds toLayout() {
        return bounds;
    }

    public final Bounds getBounds() {
        return frame;
    }

    public final Size getFrame() {
        return frame.getSize();
    }

    protected final void setFrame(Size frame) {
        // Only the size changes; the origin stays.
        this.frame.setSize(frame);
    }

    public final List<WordBox> getSurahHeaderItems() {
        // Collects the WordBox items, in line order, into a new list.
        List<WordBox> surahHeaderItems = new LinkedList<>();
        for (WordLayout item : getItems()) {
            if (item instanceof WordBox) {
                surahHeaderItems.add((WordBox) item);
            }
        }
        return surahHeaderItems;
    }

    public final List<WordItem> getWordItemLayouts() {
        // Collects the WordItem items into a new list.
        List<WordItem> surahHeaderItems = new LinkedList<>();
        for (WordLayout item : getItems()) {
            if (item instanceof WordItem) {
                surahHeaderItems.add((WordItem) item);
            }
        }
        return surahHeaderItems;
    }

    public final List<SurahWord> getLineItemsOf() {
        // Collects the SurahWord items; accept tries these last.
        List<SurahWord> surahHeaderItems = new LinkedList<>();
        for (WordLayout item : getItems()) {
            if (item instanceof SurahWord) {
                surahHeaderItems.add((SurahWord) item);
            }
        }
        return surahHeaderItems;
    }

    public final List<SurahHeaderItem> getWordItems() {
        // Collects the SurahHeaderItem items; accept tries these before the SurahWord items.
        List<SurahHeaderItem> surahHeaderItems = new LinkedList<>();
        for (WordLayout item : getItems()) {
            if (item instanceof SurahHeaderItem) {
                surahHeaderItems.add((SurahHeaderItem) item);
            }
        }
        return surahHeaderItems;
    }

    public final List<FontPoint> findFontPoints(List<Font> fonts) {
        List<FontPoint> fontPoints = new LinkedList<>();
        // Only NORMAL and UPPER_SYMBOL items are searched; a font used by several blocks yields
        // one entry per block.
        for (WordLayout item : getLineItems()) {
            for (FontPoint block : item.getBlocks()) {
                if (fonts.contains(block.findFont())) {
                    fontPoints.add(block);
                }
            }
        }
        return fontPoints;
    }

    public final List<Font> getFonts() {
        synchronized (fonts) {
            if (fonts.isEmpty()) {
                // Runs only while the cache is empty and collects distinct fonts in first-seen
                // order; if none match, the search runs again on the next call.
                List<FontPoint> fontPoints = findFontPoints(Font.getAllFonts());
                for (FontPoint fontPoint : fontPoints) {
                    if (!fonts.contains(fontPoint.findFont())) {
                        fonts.add(fontPoint.findFont());
                    }
                }
            }
            return fonts;
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        for (WordLayout item : getLineItems()) {
            for (FontPoint block : item.getBlocks()) {
                // One "index,x,y" line per block.
                stringBuilder.append(block.point.getIndex()).append(',').append(block.x).append(',').append(block.y).append('\n');
            }
        }
        // Drops the final newline; with no blocks the builder is empty and this throws
        // StringIndexOutOfBoundsException.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    public final VerseBlock findVerseLine(Verse verse) {
        for (VerseBlock verseLine : this.verseLines) {
            // Null entries are skipped; the first block with an equal verse wins, else null.
            if (verseLine != null && verseLine.verse.equals(verse)) {
                return verseLine;
            }
        }
        return null;
    }

    /**
     * @return the item or null
     */
    public final WordLayout findItem(Word word) {
        List<WordLayout> items = getItems();
        if (items != null) {
            for (WordLayout item : items) {
                // First item whose word equals the given one; null also when there are no lines.
                if (item != null && item.getWord().equals(word)) {
                    return item;
                }
            }
        }
        return null;
    }

    private void linkItems() {
        if (lines != null) {
            for (LineItem line : this.lines) {
                if (verseLines != null) {
                    for (WordLayout item : line.items) {
                        for (VerseBlock surahInfo : verseLines) {
                            // A word is added to every verse block it belongs to, while surahInfo
                            // keeps the last match.
                            if (item.getWord().belongsToVerse(surahInfo.verse)) {
                                item.surahInfo = surahInfo;
                                surahInfo.words.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    private void addVerseLines(List<Verse> verses) {
        synchronized (this.verseLines) {
            if (verses != null) {
                for (Verse verse : verses) {
                    // A null verse list leaves verseLines empty.
                    this.verseLines.add(new VerseBlock(verse));
                }
            }
        }

    }

    /**
     * Example: frame and bounds at y 0, minHeight 100, extra height 5, line spacing 10 and line
     * bottoms at 40, 80 and 120 give cut points of 43, 83 and 123. The last line reaches 128, so
     * the first block spans 0 to 83 and the second runs from 83 to the bounds bottom, plus 5 in
     * its frame.
     */
    public final List<LayoutBlock> split(double minHeight) throws Exception {
        List<LayoutBlock> layoutBlocks = new LinkedList<>();
        // A limit of at least the frame height keeps the block whole, wrapped as a single
        // VerseLayoutBlock.
        if (minHeight >= frame.getHeight()) {
            layoutBlocks.add(new VerseLayoutBlock(layout, lines, verseLines, toLayout(), frame));
        } else {
            // anchorHeight tracks the chunk top in bounds and beforeHeight its top in the frame;
            // they differ only for the first chunk.
            double anchorHeight = toLayout().getY();
            double beforeHeight = frame.getY();
            double height = 0;
            List<VerseBlock> verseBlocks = new LinkedList<>();
            List<LineItem> lines = new LinkedList<>();
            ListIterator<LineItem> lineItemListIterator = this.lines.listIterator();
            while (lineItemListIterator.hasNext()) {
                LineItem line = lineItemListIterator.next();
                // Line bottom plus 0.3 line spacing, rounded up.
                double lineBound = Math.ceil(line.toLayout().getY() + line.toLayout().getHeight() + (layout.lineSpacing * 0.3));
                double thisHeight = lineBound - beforeHeight;
                // The last line must also fit the space left below the bounds inside the frame.
                if (!lineItemListIterator.hasNext()) {
                    thisHeight += getExtraHeight();
                }
                // Start a new block when this line would exceed the requested height
                if (thisHeight > minHeight) {
                    // Throws when a line overflows an empty chunk, such as a first line taller
                    // than minHeight, or when the chunk's items gave no verse block.
                    if (ListUtils.isEmpty(lines) || ListUtils.isEmpty(verseBlocks)) {
                        throw new Exception("minimum height is less than one line height");
                    }
                    // The cut falls at height, the rounded bottom of the previous line, which
                    // becomes the top of the next chunk.
                    layoutBlocks.add(createSplitBlock(anchorHeight, beforeHeight, 0, height, verseBlocks, lines));
                    verseBlocks = new LinkedList<>();
                    lines = new LinkedList<>();
                    beforeHeight = height;
                    anchorHeight = height;
                }

                lines.add(line);

                for (WordLayout item : line.items) {
                    // Each verse touched by the line is added once, in order of first appearance.
                    if (!verseBlocks.contains(item.surahInfo)) {
                        verseBlocks.add(item.surahInfo);
                    }
                }

                height = lineBound;
            }


            // The last chunk ends at the bounds bottom and keeps the extra frame height below it.
            height = toLayout().getHeight() + toLayout().getY();
            layoutBlocks.add(createSplitBlock(anchorHeight, beforeHeight, getExtraHeight(), height, verseBlocks, lines));
        }

        return layoutBlocks;
    }

    private VerseLayoutBlock createSplitBlock(double anchorHeight, double beforeHeight, double extraHeight, double height, List<VerseBlock> surahInfos, List<LineItem> lines) {
        // Both rectangles keep this block's x and width; only the vertical range is cut.
        Bounds bounds = new Bounds(toLayout().getX(), anchorHeight, toLayout().getWidth(), height - anchorHeight);
        Bounds frameBounds = (new Bounds(frame.getX(), beforeHeight, frame.getWidth(), height - beforeHeight + extraHeight));
        return new VerseLayoutBlock(layout, lines, surahInfos, bounds, frameBounds);
    }

    private double getExtraHeight() {
        // Space between the frame bottom and the bounds bottom.
        return (frame.getY() + frame.getHeight()) - (this.bounds.getY() + this.bounds.getHeight());
    }
}
