/*
 * Lays out one line as a stack of rows, one row per word, each row holding the word and up to two
 * of its content blocks from layoutSource. layoutLine builds each row and calls layoutRow, which
 * splits the row into one column per book from the same source, with the word at the right edge
 * and an optional padding column beside it. adjustOffsets works on a page's WordLayoutList
 * instead, trimming or widening content boxes from per-content line-break offsets, and needs those
 * boxes to have bounds already. The neighbour lookups it uses skip every word type except normal
 * words and verse numbers.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Padding;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.book.Book;
import io.bayan.quran.content.block.WordContentBlock;
import io.bayan.quran.content.source.WordContentSource;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordContent;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.layout.LineFactory;
import io.bayan.quran.layout.PageBlock;
import io.bayan.quran.layout2.LayoutBlock;
import io.bayan.quran.layout2.LineItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class LayoutBuilder {

    public double spacing;

    /**
     * Supplies the content blocks attached to each word and the ordered book list whose positions
     * pick the column each content lands in.
     */
    public WordContentSource layoutSource;

    public LayoutBuilder(WordContentSource layoutSource) {
        super();
        this.layoutSource = layoutSource;
    }

    /**
     * Walks every word of every line in order and replaces the bounds of matching
     * WordContentLayouts in wordLayoutPage; lineBreakOffsets is keyed by WordContent id. Each new
     * box is copied from the current bounds, so a later word starts from any widening an earlier
     * neighbour applied. Nothing changes when any argument is null or the map is empty.
     */
    public final void adjustOffsets(LayoutBlock layoutBlock, WordLayoutList wordLayoutPage, Map<Long, Double> lineBreakOffsets) {
        if (layoutBlock == null || wordLayoutPage == null || MapUtils.isEmpty(lineBreakOffsets)) {
            Logger.error("Invalid param, some params are null or empty");
            return;
        }
        List<LineItem> lines = layoutBlock.getLines();
        for (int i = 0; i < lines.size(); i++) {
            LineItem line = lines.get(i);
            List<WordLayout> items = line.items;
            for (int j = 0; j < items.size(); j++) {
                WordLayout wordLayout = items.get(j);
                Word word = wordLayout.getWord();
                WordContentLayout wordContentLayout = wordLayoutPage.findByWord(word);
                // Only words with content on this page, or verse numbers without it, take part;
                // any other word is logged and skipped.
                if (wordContentLayout != null || wordLayout.getType() == WordType.VERSE_NUMBER) {
                    double pagePadding = layoutBlock.getLeftPadding();
                    WordContent wordContent = null;
                    if (wordContentLayout != null) {
                        wordContent = wordContentLayout.content;
                    }
                    // A verse number with no content keeps offset 0, which fitsWithin accepts even
                    // with a null layout.
                    double lineOffset = 0;
                    if (wordContent != null) {
                        lineOffset = lineBreakOffsets.get(wordContent.getId());
                    }
                    // A word whose offset is wider than its own content is not trimmed here; it is
                    // widened further down while one of its neighbours is being processed.
                    if (!fitsWithin(wordContentLayout, lineOffset)) {
                        continue;
                    }
                    // Neighbours are the nearest normal word or verse number on each side within
                    // the same line, or null at either end.
                    WordLayout prevWord = findPrevVisible(wordLayout, line);
                    WordLayout nextWord = findNextVisible(wordLayout, line);
                    double left = 0;
                    double right = 0;
                    if (wordContentLayout != null) {
                        MutableContentBox bounds = new MutableContentBox(wordContentLayout.toLayout());
                        if (wordContentLayout != null) {
                            // At either end of the line the block's left padding is also taken off
                            // before halving; e.g. width 100, offset 20 and padding 10 give 35 per
                            // side at an end and 40 per side in the middle.
                            if (isFirstInLine(wordLayout, line) || isLastInLine(wordLayout, line)) {
                                left = right = Math.abs(wordContentLayout.toLayout().getWidth() - pagePadding - lineOffset) / 2;
                            } else {
                                left = right = Math.abs(wordContentLayout.toLayout().getWidth() - lineOffset) / 2;
                            }
                        }
                        // Each side is trimmed only when a neighbour exists there: a previous
                        // neighbour shortens the width with the origin kept, a next neighbour
                        // moves the left edge right; 100 wide with 40 per side and both neighbours
                        // leaves 20 wide, starting 40 further right.
                        if (prevWord != null) {
                            bounds.setWidth(bounds.getWidth() - left);
                        }
                        if (nextWord != null) {
                            bounds.setOriginX(bounds.getX() + right);
                            bounds.setWidth(bounds.getWidth() - right);
                        }
                        wordContentLayout.bounds = bounds;
                    } else {
                        // For a verse number with no content, each half-gap is half the span from
                        // the left edge of one box to the right edge of the other; e.g. word at x
                        // 50 width 20 and previous at x 20 give left 25. These values only feed
                        // the neighbour widening below.
                        if (prevWord != null) {
                            left = Math.abs(
                                    wordLayout.toLayout().getX() + wordLayout.toLayout().getWidth()
                                            - prevWord.toLayout().getX()) / 2;
                        }
                        if (nextWord != null) {
                            right = Math.abs(
                                    nextWord.toLayout().getX() + nextWord.toLayout().getWidth()
                                            - wordLayout.toLayout().getX()) / 2;
                        }
                    }

                    // A previous neighbour whose own offset exceeds its width grows outward by 60%
                    // of left; left 40 moves its origin 24 left and adds 24 to its width.
                    if (prevWord != null) {
                        WordContentLayout prevContentLayout = wordLayoutPage.findByWord(prevWord.getWord());
                        if (prevContentLayout != null) {
                            if (!fitsWithin(prevContentLayout, lineBreakOffsets.get(prevContentLayout.content.getId()))) {
                                MutableContentBox bounds = new MutableContentBox(prevContentLayout.toLayout());
                                double leftOffset = left * 0.6;
                                bounds.setOriginX(bounds.getX() - leftOffset);
                                bounds.setWidth(bounds.getWidth() + leftOffset);
                                prevContentLayout.bounds = bounds;
                            }
                        }
                    }
                    // A following neighbour whose offset exceeds its width gets 60% of right added
                    // to its width with its origin kept, so only its right edge moves.
                    if (nextWord != null) {
                        WordContentLayout nextContentLayout = wordLayoutPage.findByWord(nextWord.getWord());
                        if (nextContentLayout != null) {
                            if (!fitsWithin(nextContentLayout, lineBreakOffsets.get(nextContentLayout.content.getId()))) {
                                MutableContentBox bound = new MutableContentBox(nextContentLayout.toLayout());
                                double rightOffset = right * 0.6;
                                bound.setWidth(bound.getWidth() + rightOffset);
                                nextContentLayout.bounds = bound;
                            }
                        }
                    }
                } else {
                    Logger.warn("Invalid word content, can't get word layout content of word [id=%d]", word.getId());
                    continue;
                }
            }
        }
    }

    /**
     * Returns rows in line.items order, skipping words that have no content blocks; null only when
     * line or lineFactory is null. The inset is 5% of page width on every side: page width 400
     * with margins of 20 gives a 360-wide line, and each row starts at x 40 with width 320.
     */
    public final LineLayout layoutLine(LineItem line, LineFactory lineFactory, Size pageSize, Insets pageMargins, Size lineGap) {
        if (line == null || lineFactory == null) {
            Logger.error("Invalid param, some params are null or empty");
            return null;
        }
        double margin = pageSize.getWidth() * 0.05;
        Insets lineTextInsets = new Padding();
        lineTextInsets.left = margin;
        lineTextInsets.top = margin;
        lineTextInsets.right = margin;
        lineTextInsets.bottom = margin;
        MutableContentBox lineBounds = new MutableContentBox();
        lineBounds.setOriginX(pageMargins.left);
        lineBounds.setOriginY(pageMargins.top);
        lineBounds.setWidth(pageSize.getWidth() - (pageMargins.left + pageMargins.right));
        List<WordContentRowLayout> renderedRows = new ArrayList<WordContentRowLayout>();
        List<WordLayout> items = line.items;
        // Rows start one inset below the top margin and move down by each row's height plus its
        // gap.
        double verticalOffset = lineBounds.getY() + lineTextInsets.top;
        // One row per word: the word and at most two of its content blocks, stacked vertically
        for (int i = 0; i < items.size(); i++) {
            WordLayout layout = items.get(i);
            Word word = layout.getWord();
            // A plain WordLayout copy carries the source item's bounds, segment and surah info, so
            // layoutRow replaces the copy's bounds and leaves the source item's bounds field
            // untouched.
            WordLayout wordContentRowLayout = new WordLayout(word);
            wordContentRowLayout.bounds = layout.toLayout();
            wordContentRowLayout.segment = layout.segment;
            wordContentRowLayout.surahInfo = layout.surahInfo;
            List<WordContentBlock> wordContentBlocks = layoutSource.getBlocksForWord(word);
            if (ListUtils.isEmpty(wordContentBlocks)) {
                continue;
            }
            // Blocks beyond the second are dropped after this warning.
            if (wordContentBlocks.size() > 2) {
                Logger.warn(
                        "Can't handle more than two WordContentBlock, Ward:[id=%d, text=%s], only first content block and second content block will be used",
                        word.getId(),
                        word.getRasmText());
            }
            List<WordContentBlock> blocks = new ArrayList<WordContentBlock>();
            blocks.add(wordContentBlocks.get(0));
            if (wordContentBlocks.size() > 1) {
                blocks.add(wordContentBlocks.get(1));
            }
            double horizontalGap = lineBounds.getX() + lineTextInsets.left;
            double wordTextWidth = lineBounds.getWidth() - (lineTextInsets.right + lineTextInsets.left);
            boolean hasDelimeter = false;
            Verse verse = word.getVerse();
            // Words in the last juz or in the Fatiha get a padding column sized by lineGap.
            if (verse.getHizb().getJuz().isLastJuz() || verse.getSurah().isFatiha()) {
                hasDelimeter = true;
            }
            WordContentRowLayout layout2 = createRowLayout(wordContentRowLayout, blocks, hasDelimeter, lineGap);
            Bounds rowBounds = new Bounds(horizontalGap, verticalOffset, wordTextWidth, 0);
            layoutRow(layout2, lineFactory, rowBounds);
            renderedRows.add(layout2);
            // The gap after a row is 10% of the word's own height, not the row's; a 30-high word
            // in a 50-high row moves the offset down by 53.
            double verticalMargin = wordContentRowLayout.toLayout().getHeight() * 0.1;
            verticalOffset += layout2.toLayout().getHeight() + verticalMargin;
            lineBounds.setHeight(lineBounds.getHeight() + layout2.toLayout().getHeight() + verticalMargin);
        }
        // Adds the top and bottom insets to the row heights and gaps accumulated above.
        lineBounds.setHeight(lineBounds.getHeight() + lineTextInsets.top + lineTextInsets.bottom);
        LineLayout layout = new LineLayout(renderedRows);
        layout.bounds = lineBounds;
        return layout;
    }

    /**
     * Wraps each block's WordContent in a new WordContentLayout with no bounds yet, and attaches a
     * PaddingLayout of the given size only when lastColumn is true and size is non-null; returns
     * null for a null or empty block list.
     */
    private static WordContentRowLayout createRowLayout(WordLayout layout, List<WordContentBlock> wordContentBlocks,
                                                        boolean lastColumn, Size size) {

        WordContentRowLayout wordContentRowLayout = null;
        if (!ListUtils.isEmpty(wordContentBlocks)) {
            List<WordContentLayout> wordContentLayouts = new ArrayList<>();
            for (WordContentBlock contentBlock : wordContentBlocks) {
                WordContentLayout wordContentLayout = WordContentLayout.forContent(contentBlock.getWordContent());
                wordContentLayouts.add(wordContentLayout);
            }
            PaddingLayout paddingLayout = null;
            if (lastColumn && size != null) {
                paddingLayout = new PaddingLayout();
                paddingLayout.bounds = new Bounds(0d, 0d, size.getWidth(), size.getHeight());
            }
            wordContentRowLayout = new WordContentRowLayout(layout, wordContentLayouts, paddingLayout);
        }
        return wordContentRowLayout;
    }

    /**
     * Places the word, its padding and its contents inside bounds and sets the row's bounds to the
     * given x, y and width, with the tallest of word, padding and contents as its height.
     */
    private void layoutRow(WordContentRowLayout layout, LineFactory lineFactory,
                           Bounds bounds) {
        if (layout == null) {
            Logger.error("Invalid WordContentRowLayout, WordContentRowLayout mustn't be null");
        }
        List<Book> books = layoutSource.getBooks();
        WordLayout word = layout.word;
        List<WordContentLayout> wordContentLayouts = layout.contents;
        int bookSize = books.size();
        MutableContentBox rowBounds = new MutableContentBox(bounds);

        PaddingLayout paddingLayout = layout.padding;
        if (paddingLayout != null) {
            // The padding width is taken off the right end of the row before the columns are
            // computed.
            rowBounds.setWidth(rowBounds.getWidth() - paddingLayout.toLayout().getWidth());
        }

        // Column width is (rowWidth - max(rowWidth / (books + 1), wordWidth)) / books; with width
        // 320 and 2 books, an 80-wide word gives 106.67 columns at x and x+106.67 with the word at
        // x+240, while a 150-wide word gives 85 columns.
        double wordLeftRight = rowBounds.getWidth() / (bookSize + 1);
        double wordWidth = word.toLayout().getWidth();
        double wordLeft = (Math.max(wordLeftRight, wordWidth));
        double offset = (rowBounds.getWidth() - wordLeft) / bookSize;
        MutableContentBox wordBounds = new MutableContentBox();
        wordBounds.setOriginX(rowBounds.getX() + (rowBounds.getWidth() - wordWidth));
        wordBounds.setOriginY(rowBounds.getY());
        wordBounds.setSize(wordWidth, word.toLayout().getHeight());
        word.bounds = wordBounds;
        double rowHeight = wordBounds.getHeight();
        double wordHeight = wordBounds.getHeight();

        if (paddingLayout != null) {
            MutableContentBox paddingBounds = new MutableContentBox();
            // Padding sits at the right edge of the full bounds, directly right of the word.
            paddingBounds.setOriginX(bounds.getX() + (bounds.getWidth() - paddingLayout.toLayout().getWidth()));
            paddingBounds.setOriginY(rowBounds.getY());
            paddingBounds.setSize(paddingLayout.toLayout().getSize());
            paddingLayout.bounds = paddingBounds;
            if (paddingLayout.toLayout().getHeight() > rowHeight) {
                rowHeight = paddingLayout.toLayout().getHeight();
            }
            // Whichever of word and padding is shorter is centred vertically on the other; when
            // padding is taller, wordHeight takes its height for the content check below.
            if (paddingBounds.getHeight() > wordBounds.getHeight()) {
                wordBounds.setOriginY(wordBounds.getY() + (paddingBounds.getHeight() - wordBounds.getHeight()) / 2);
                wordHeight = paddingBounds.getHeight();
            } else {
                paddingBounds.setOriginY(paddingBounds.getY() + (wordBounds.getHeight() - paddingBounds.getHeight()) / 2);
            }


        }
        for (int i = 0; i < wordContentLayouts.size(); i++) {
            MutableContentBox mutableContentBox = new MutableContentBox();
            WordContentLayout wordContentLayout = wordContentLayouts.get(i);
            WordContent content = wordContentLayout.content;
            // The content's book position in layoutSource.getBooks() picks its column; content
            // whose book is absent keeps its old bounds and bookIndex.
            int bookIndex = books.indexOf(content.wordBook);
            if (bookIndex < 0) {
                Logger.warn("Invalid word content, can't find book for word content: [id=%d, text:%s]", content.getId(), content.getContent());
                continue;
            }
            // The first book is measured in MODE_ONE and every other book in MODE_TWO, each at the
            // column width.
            int mode = bookIndex == 0 ? ModeFlags.MODE_ONE : ModeFlags.MODE_TWO;
            mutableContentBox.setOriginX(rowBounds.getX() + bookIndex * offset);
            mutableContentBox.setOriginY(rowBounds.getY());
            mutableContentBox.setWidth(offset);
            PageBlock block = lineFactory.measureContent(wordContentLayout.content, mode, offset);
            double blockHeight = block.getState().getHeight();
            mutableContentBox.setHeight(blockHeight);
            // Content shorter than wordHeight is centred on the word's box; taller content stays
            // at the row top and raises the row height.
            if (block.getState().getHeight() < wordHeight) {
                mutableContentBox.setOriginY(wordBounds.getY() + (wordBounds.getHeight() - mutableContentBox.getHeight()) / 2);
            }
            if (blockHeight > rowHeight) {
                rowHeight = blockHeight;
            }
            wordContentLayout.bounds = mutableContentBox;
            wordContentLayout.bookIndex = bookIndex;
        }
        layout.bounds = new Bounds(bounds.getX(), bounds.getY(), bounds.getWidth(), rowHeight);

    }

    /**
     * Membership goes through indexOf and so by equals; a layout absent from a non-empty line is
     * neither first nor last.
     */
    public static boolean isFirstInLine(WordLayout layout, LineItem line) {
        return line != null && layout != null && line.items.indexOf(layout) == 0;
    }

    public static boolean isLastInLine(WordLayout layout, LineItem line) {
        return line != null && layout != null && line.items.indexOf(layout) == line.items.size() - 1;
    }

    /**
     * Steps backward from word, skipping types other than NORMAL and VERSE_NUMBER; returns null
     * when word is first, is not in the line, or no earlier item qualifies.
     */
    public WordLayout findPrevVisible(WordLayout word, LineItem line) {
        while (true) {
            if (line == null || word == null || isFirstInLine(word, line)) {
                return null;
            }
            int index = line.items.indexOf(word);
            if (index < 0) {
                return null;
            }
            word = line.items.get(index - 1);
            if (word.getType() == WordType.NORMAL || word.getType() == WordType.VERSE_NUMBER) {
                return word;
            }
        }
    }

    /**
     * Steps forward from word, skipping types other than NORMAL and VERSE_NUMBER; returns null
     * when word is last, is not in the line, or no later item qualifies.
     */
    public WordLayout findNextVisible(WordLayout word, LineItem line) {
        while (true) {
            if (line == null || word == null || isLastInLine(word, line)) {
                return null;
            }
            int index = line.items.indexOf(word);
            if (index < 0) {
                return null;
            }
            word = line.items.get(index + 1);
            if (word.getType() == WordType.NORMAL || word.getType() == WordType.VERSE_NUMBER) {
                return word;
            }
        }
    }

    /**
     * @param wordContentLayout the word content layout
     * @param lineWidth the line break offset of the content
     * @return true if the offset is zero or not wider than the content layout
     */
    private static boolean fitsWithin(WordContentLayout wordContentLayout, double lineWidth) {
        // The offset is cut toward zero first, so anything between -1 and 1 counts as zero and
        // passes; 0.7 passes, while 30 against a 25-wide content fails.
        long i = (long) lineWidth;
        if (i == 0) {
            return true;
        } else if (wordContentLayout == null) {
            return false;
        }
        return lineWidth <= wordContentLayout.toLayout().getWidth();
    }
}
