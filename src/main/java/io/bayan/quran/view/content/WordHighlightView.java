/*
 * Lays out a highlighted range of Quran text and builds, for each laid-out word with word content,
 * a highlight box placed just under the word. Each box is widened by half the gap to each
 * neighbour and by the line margin at line ends, and is as tall as the line spacing, which is
 * worked out once and cached in the builder. The boxes form a word layout list used as a fallback
 * hit test, and a map of content id to word scale goes with them to the builder's offset
 * adjustment before the view renders.
 */
package io.bayan.quran.view.content;

import io.bayan.common.hittest.Placement;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Point2;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.content.block.WordContentBlock;
import io.bayan.quran.content.source.WordContentSource;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.layout2.LayoutBlock;
import io.bayan.quran.layout2.LineItem;
import io.bayan.quran.layout.word.LayoutBuilder;
import io.bayan.quran.layout.word.WordContentLayout;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.layout.word.WordLayoutList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WordHighlightView extends QuranContentView {

    /**
     * Null when no layout or no word-content source was available; hitTest and buildWordMap check
     * it.
     */
    private WordLayoutList wordLayout;
    public WordContentSource wordContent;

    protected WordHighlightView() {
        super(null);
    }

    @Override
    public ContentView getContentView() {
        return (ContentMetricsView) super.getQuranContentView();
    }

    @Override
    public Scene getContent() {
        return (ContentMetricsView) super.getQuranContentView();
    }

    @Override
    public void performLayout(VoidCallback callback) {
        try {
            // true asks loadLayout for the highlight form of the range layout.
            loadLayout(true);
            LayoutBuilder builder = new LayoutBuilder(wordContent);
            LayoutBlock block = layout;
            WordLayoutList layoutList;
            if (block != null && builder.layoutSource != null) {
                // Reset so the first word below works the spacing out and the rest reuse it.
                builder.spacing = 0.0;
                List<WordContentLayout> items = new ArrayList<>();
                List<LineItem> lines = block.getLines();
                for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
                    LineItem line = lines.get(lineIndex);
                    List<WordLayout> words = line.items;
                    for (int wordIndex = 0; wordIndex < words.size(); wordIndex++) {
                        WordLayout item = words.get(wordIndex);
                        Word word = item.getWord();
                        List<WordContentBlock> contentBlocks = builder.layoutSource.getBlocksForWord(word);
                        if (!ListUtils.isEmpty(contentBlocks)) {
                            // Only the first content block of a word gets a box; the rest are
                            // logged and dropped.
                            if (contentBlocks.size() > 1) {
                                Logger.warn("Multiple WordContentBlock not supported, Ward:[id=%d, text=%s], only first content block will be used",
                                        word.getId(), word.getNaskhText());
                            }
                            WordContentBlock firstBlock = contentBlocks.get(0);
                            double lineMargin = block.getLeftPadding();
                            Bounds bounds;
                            if (item == null) {
                                bounds = null;
                            } else {
                                WordLayout previous = builder.findPrevVisible(item, line);
                                WordLayout next = builder.findNextVisible(item, line);
                                MutableContentBox box = new MutableContentBox(item.toLayout());
                                double x = box.getX();
                                double width = box.getWidth();
                                // Widen the highlight by half the gap to each neighbouring word
                                if (item.getType() != WordType.VERSE_NUMBER) {
                                    double previousGap;
                                    if (previous != null) {
                                        previousGap = Math.abs(item.toLayout().getX() + item.toLayout().getWidth()
                                                - previous.toLayout().getX());
                                    } else {
                                        previousGap = 0.0;
                                    }
                                    double nextGap = 0.0;
                                    if (next != null) {
                                        nextGap = Math.abs(next.toLayout().getX() + next.toLayout().getWidth()
                                                - item.toLayout().getX());
                                    }
                                    // The cast truncates, so a gap under 1 counts as zero and adds
                                    // nothing. Example: a previous gap of 10 widens the box by 5.
                                    if ((long) previousGap != 0L) {
                                        width = previousGap / 2.0 + box.getWidth();
                                    }
                                    // Half the next gap moves the box left and widens it by the
                                    // same amount, so its right edge stays put.
                                    if ((long) nextGap != 0L) {
                                        double halfGap = nextGap / 2.0;
                                        x = box.getX() - halfGap;
                                        width += halfGap;
                                    }
                                }
                                // The first word is widened on the right by the margin; the last
                                // is moved left and widened, so the box reaches the line edge.
                                if (LayoutBuilder.isFirstInLine(item, line)) {
                                    width += lineMargin;
                                } else if (LayoutBuilder.isLastInLine(item, line)) {
                                    x -= lineMargin;
                                    width += lineMargin;
                                }
                                // The highlight sits directly below the word
                                double y = box.getY() + box.getHeight();
                                double height;
                                if (line != null && !ListUtils.isEmpty(lines)) {
                                    // Once set, the cached spacing is reused; a value under 1
                                    // truncates to zero and is worked out again for the next word.
                                    if ((long) builder.spacing != 0L) {
                                        height = builder.spacing;
                                    } else if (lines.size() == 1) {
                                        builder.spacing = line.toLayout().getHeight();
                                        height = builder.spacing;
                                    } else {
                                        LineItem firstLine = lines.get(0);
                                        // The gap between the first line's bottom and the second
                                        // line's top. Example: first line y 0, height 40, second
                                        // line y 50 gives 10.
                                        builder.spacing = Math.abs(lines.get(1).toLayout().getY()
                                                - (firstLine.toLayout().getY() + firstLine.toLayout().getHeight()));
                                        height = builder.spacing;
                                    }
                                } else {
                                    height = 0.0;
                                }
                                bounds = new Bounds(x, y, width, height);
                            }
                            WordContentLayout contentLayout = WordContentLayout.forContent(firstBlock.getWordContent());
                            contentLayout.bounds = bounds;
                            items.add(contentLayout);
                        }
                    }
                }
                layoutList = new WordLayoutList(items);
            } else {
                layoutList = null;
            }
            wordLayout = layoutList;
            // Height comes from the text layout, not from the highlight boxes.
            setHeight(layout.getFrame().getHeight());

            Map<Long, Double> wordMap = buildWordMap();
            // The boxes and the map go to the builder, which adjusts offsets against the text
            // layout.
            builder.adjustOffsets(layout, wordLayout, wordMap);
        } catch (Exception e) {
            Logger.errorException(e);
            if (callback != null) {
                callback.onError(e);
            }
        }

        ((ContentMetricsView) super.getQuranContentView()).render(callback);
    }

    @Override
    public Placement hitTest(Point2 point) {
        Placement result = super.hitTest(point);
        if (result == null && wordLayout != null) {
            // Falls back to the word highlights only when the base hit test misses and a word
            // layout was built.
            result = wordLayout.accept(point);
        }
        return result;
    }

    /**
     * Maps every content id in the word layout to the same value, the view's current word scale;
     * duplicate ids keep one entry. Null when no word layout was built.
     */
    private Map<Long, Double> buildWordMap() {
        if (wordLayout == null) {
            return null;
        }

        Map<Long, Double> wordMap = new HashMap<>();
        List<WordContentLayout> items = wordLayout.getItems();
        for (WordContentLayout dimension : items) {
            double wordScale = ((ContentMetricsView) super.getQuranContentView()).getWordScale();
            wordMap.put(dimension.content.getId(), wordScale);
        }
        return wordMap;
    }
}
