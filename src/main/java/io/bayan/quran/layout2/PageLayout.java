/*
 * Builds and caches per-page layouts of mushaf words. The constructor groups the page's words by
 * line id. layoutPage places the words in the page's stored lines, while layoutRange rewraps only
 * the words of a verse range to the content width. Both produce a list of LineItem objects, which
 * buildResult turns into a LayoutBlock by giving each line its justification, stretch factor and
 * bounds and placing each glyph block from right to left. Sizing comes from a separate
 * io.bayan.quran.layout.PageLayout built for the target size. The lines and centerWidth fields are
 * set by buildResult and then read by lineStretch and lineWidth during that same layout.
 */
package io.bayan.quran.layout2;

import io.bayan.common.cache.CacheImportance;
import io.bayan.common.cache.CacheManager;
import io.bayan.common.cache.LimitedCache;
import io.bayan.common.hittest.FontPoint;
import io.bayan.common.hittest.IndexedPoint;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.Font;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.LineType;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.TextAlignment;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.range.VerseRange;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lays out the words of a mushaf page into lines.
 */
public final class PageLayout {
    /**
     * Two-level cache: each mushaf maps to a per-page cache, and each page maps to its PageLayout,
     * which is constructed on a miss. Limits of 2 and 4 are passed to the two levels.
     */
    protected final static LimitedCache<Mushaf, LimitedCache<Page, PageLayout>> cache = new LimitedCache<Mushaf, LimitedCache<Page, PageLayout>>(CacheImportance.HIGH, 2, new LimitedCache.ValueLoader<Mushaf, LimitedCache<Page, PageLayout>>() {
        @Override
        public final LimitedCache<Page, PageLayout> get(final Mushaf mushaf) {
            return new LimitedCache<Page, PageLayout>(CacheImportance.HIGH, 4, new LimitedCache.ValueLoader<Page, PageLayout>() {
                @Override
                public final PageLayout get(final Page pageNumber) {
                    return new PageLayout(mushaf, pageNumber);
                }
            });
        }
    });

    static {
        // Registered with the cache manager once, when the class loads.
        CacheManager.getInstance().register(cache);
    }

    public Mushaf mushaf;
    public Page page;

    /**
     * All page words in line order, flattened from wordsByLine; layoutPage and wordsInRange walk
     * indices into this list.
     */
    private List<Word> words;
    private List<Verse> verses;
    /**
     * One list per page line, ordered by line id; layoutPage reads the size of entry n-1 as the
     * word count of line n.
     */
    private final List<List<Word>> wordsByLine = new ArrayList<List<Word>>();
    private List<LineItem> lines;
    /**
     * Average stretched gap of justified lines, computed lazily by lineStretch for centered lines;
     * zero means not yet computed, and buildResult resets it for each layout.
     */
    private double centerWidth;
    private double spacingFactor = 0.2;

    protected PageLayout(Mushaf mushaf, Page page) {
        this.mushaf = mushaf;
        this.page = page;
        // page must already be set here, because groupWordsByLine reads it.
        synchronized (wordsByLine) {
            wordsByLine.addAll(groupWordsByLine());
        }
        words = new ArrayList<Word>();
        for (List<Word> anWordsByLine : wordsByLine) {
            words.addAll(anWordsByLine);
        }
        // verses is assigned last, so verseOf would return null before this point; the constructor
        // does not call it.
        verses = page.getVerses();
    }

    /**
     * Returns the cached layout for the page, building it on the first request.
     */
    public static PageLayout forPage(Mushaf mushaf, Page page) {
        return cache.get(mushaf).get(page);
    }

    /**
     * Line pitch at the given scale: fitScale times scale times lineSpacing, taken from metrics
     * built for the mushaf's page. For example, fitScale 0.5, scale 2 and lineSpacing 30 give 30.
     */
    public static double fitWidth(Mushaf mushaf, Size size, Insets padding, double scale) {
        Page page = mushaf.getPage();
        io.bayan.quran.layout.PageLayout metrics = new io.bayan.quran.layout.PageLayout(size, padding, mushaf, page, 1);
        double fitScale = metrics.fitScale;
        double ret = fitScale * scale;
        return ret * metrics.lineSpacing;
    }

    /**
     * Largest allowed line scale, taken as the smallest of three limits: 3, the content width over
     * the fitted widest word, and referenceSpace over the fitted line spacing. For example, width
     * 600, fitScale 0.5 and a widest word of 200 give 6; with lineSpacing 30 and referenceSpace 30
     * the third limit is 2, so the result is 2.
     */
    public static double maxStretch(Mushaf mushaf, Size size, Insets padding, double referenceSpace) {
        Page page = mushaf.getPage();
        io.bayan.quran.layout.PageLayout metrics = new io.bayan.quran.layout.PageLayout(size, padding, mushaf, page, 1);
        double maxLineScale = referenceSpace / (metrics.fitScale * metrics.lineSpacing);

        Bounds anAll = metrics.contentArea;
        double allowedWidth = anAll.getWidth();
        double widestWordWidth = metrics.mushaf.getWidestWordWidth();
        double max = (allowedWidth / (metrics.fitScale * widestWordWidth));

        return Math.min(Math.min(max, 3), maxLineScale);
    }


    /**
     * Lays out the page using its stored line breaks. Words are taken from the end of the flat
     * list, one line at a time from the bottom, and each finished line is put at the front of
     * lineList so the final order runs top to bottom.
     */
    public final LayoutBlock layoutPage(Size size, Insets padding) throws Exception {
        io.bayan.quran.layout.PageLayout mLayout = new io.bayan.quran.layout.PageLayout(size, padding, mushaf, page, 1);

        List<LineItem> lineList = new LinkedList<LineItem>();

        int count = words.size() - 1;
        boolean last = false;
        int numLines = (int) page.getLineCount();
        while (numLines > 0 && count >= 0) {
            // insert words to lines from bottom to top

            int lineCount = wordsByLine.get(numLines - 1).size();
            // Index of the first word of this line: with count at 99 and 12 words on the line, it
            // is 88.
            Word first = words.get(count - lineCount + 1);
            Word word = words.get(count);
            // Every word on the line uses the surah of the line's first word.
            Surah surah = surahOf(first);

            LineItem segment = new LineItem();
            int pos = lineCount - 1;
            while (pos >= 0 && count >= 0) {
                Word lineWord = words.get(count);
                WordLayout wbox = WordLayout.create(lineWord, verseOf(lineWord), surah);
                // Prepending while walking backward keeps the words in reading order.
                segment.items.add(0, wbox);
                WordType wordType = wbox.getType();

                // Only normal words and upper symbols join lineItems; other word types stay only
                // in items.
                if (wordType == WordType.NORMAL || wordType == WordType.UPPER_SYMBOL) {
                    segment.lineItems.add(0, wbox);
                }

                // Back-link so each word layout knows its line.
                wbox.segment = segment;
                pos--;
                count--;
            }


            // Alignment is decided by the line's last word; if that word has no verse on this
            // page, the justification is not set here.
            Verse verse = verseOf(word);
            if (verse != null) {
                // last is true when this line ends with the verse number of its surah's final
                // verse, or when the line below came out centered. After the page picks the
                // alignment, last records only whether this line is centered, for use by the line
                // above.
                last = (verse.getNumber() == verse.getSurah().getVerseCount() &&
                        word.getWordType() == WordType.VERSE_NUMBER) || last;
                segment.justification = page.getAlignment(last, segment.getTotalWidth());
                if (segment.justification == TextAlignment.CENTER)
                    last = true;
                else
                    last = false;
            }

            lineList.add(0, segment);
            numLines--;
        }

        // The aspect ratio is set after building, from the requested size.
        LayoutBlock ret = buildResult(lineList, verses, mLayout);
        ret.setAspectRatio(size.getWidth() / size.getHeight());
        return ret;
    }

    /**
     * Rewraps only the words from wordsInRange, greedily filling lines up to the content width of
     * layG. x is the width used so far on the current line, and left is the last non-symbol word,
     * against which the next gap is measured.
     */
    public final LayoutBlock layoutRange(VerseRange range, io.bayan.quran.layout.PageLayout layG) throws Exception {
        // Verses of this page that fall inside the range, passed on to the result.
        List<Verse> vL = new LinkedList<Verse>();
        for (Verse v : verses) {
            if (range.contains(v)) {
                vL.add(v);
            }
        }

        List<LineItem> lineList = new LinkedList<LineItem>();
        LineItem line = new LineItem(TextAlignment.JUSTIFY);
        double x = 0;
        WordLayout left = null;
        List<Word> words = wordsInRange(range);
        for (Word word : words) {
            WordLayout wordBox = WordLayout.create(word, verseOf(word), surahOf(word));

            // Headers and basmalah each get a line of their own. Any pending words are flushed
            // first, right aligned when a header follows, and the text after them starts a fresh
            // justified line.
            if (wordBox.getType() == WordType.BASMALAH ||
                    wordBox.getType() == WordType.SURAH_HEADER) {
                if (line.items.isEmpty() == false) {
                    if (wordBox.getType() == WordType.SURAH_HEADER)
                        line.justification = TextAlignment.RIGHT;
                    lineList.add(line);
                    line = new LineItem();
                }

                line.justification = TextAlignment.RIGHT;
                line.addItem(wordBox);
                lineList.add(line);
                line = new LineItem(TextAlignment.JUSTIFY);
                x = 0;
                left = null;
                continue;
            }


            double gap = wordGap(wordBox, left, layG, TextAlignment.RIGHT);
            // Wrap when a word with width would push past the content width: for example, x 550,
            // gap 10 and score 50 at unitScale 1 give 610, which exceeds a width of 600.
            // Zero-score words never wrap.
            if (wordBox.getWord().getScore() != 0 && gap + (wordBox.getWord().getScore() * layG.unitScale + x) > layG.contentArea.getWidth()) {
                // wrap
                lineList.add(line);

                // When the overflowing word is an upper symbol, the last word of the finished line
                // is pulled off and carried to the new line so it stays with its symbol. The line
                // object is already in lineList, so the removal shows there too.
                WordLayout upperSymbol = null;
                if (wordBox.isUpperSymbol()) {
                    upperSymbol = line.items.remove(line.items.size() - 1);
                    if (line.lineItems.contains(upperSymbol)) {
                        line.lineItems.remove(upperSymbol);
                    }
                }

                // A lone word on a wrapped line is centered unless it is a header or basmalah.
                if (line.items.size() == 1) {
                    WordLayout first = line.items.get(0);
                    if ((first.getType() != WordType.BASMALAH &&
                            first.getType() != WordType.SURAH_HEADER))
                        line.justification = TextAlignment.CENTER;
                }

                // A normal word followed only by its upper symbol is centered as well.
                if (line.items.size() == 2) {
                    WordLayout first = line.items.get(0);
                    WordLayout second = line.items.get(1);
                    if (first.getType() == WordType.NORMAL && second.isUpperSymbol())
                        line.justification = TextAlignment.CENTER;
                }

                line = new LineItem(TextAlignment.JUSTIFY);
                left = null;
                // The carried word starts the new line at its own width with no leading gap, and
                // it becomes left for the symbol.
                if (wordBox.isUpperSymbol()) {
                    x = 0 + wordGap(upperSymbol, null, layG, TextAlignment.RIGHT) +
                            upperSymbol.getWord().getScore() * layG.unitScale;

                    line.addItem(upperSymbol);
                    left = upperSymbol;
                } else {
                    x =	0;
                }
            }

            // Upper symbols advance x but never become left, so the next word's gap is measured
            // from the word before the symbol.
            if (wordBox.getWord().getScore() != 0) {
                x = x + wordGap(wordBox, left, layG, TextAlignment.RIGHT) +
                        wordBox.getWord().getScore() * layG.unitScale;
                if (wordBox.isUpperSymbol() == false)
                    left = wordBox;
            }

            line.addItem(wordBox);
        }
        if (line.items.isEmpty() == false) {
            lineList.add(line);
        }

        // The final line is right aligned rather than justified.
        LineItem l = lineList.get(lineList.size() - 1);
        l.justification = TextAlignment.RIGHT;

        return buildResult(lineList, vL, layG);
    }

    /**
     * Turns the line list into a LayoutBlock and fills in coordinates. Lines are placed top to
     * bottom, with top decreasing by one line pitch per line, and each line's words are placed
     * from the right edge leftward.
     */
    private LayoutBlock buildResult(List<LineItem> lineList, List<Verse> vL, io.bayan.quran.layout.PageLayout layG) throws Exception {
        /** This will build the result object. it will have the whole page */
        // create final data structures ----------------------------------------------------

        this.lines = new ArrayList<LineItem>(lineList);
        // Reset so that lineStretch recomputes the centered-line gap from these lines.
        centerWidth = 0;

        MutablePoint origin = new MutablePoint(0, 0);
        // The frame is at least as tall as the metrics frame and grows if the lines need more
        // room.
        double totalHeight = layG.getLineTop(lines.size());
        if (totalHeight < layG.frame.getHeight())
            totalHeight = layG.frame.getHeight();

        Size size = new Size(layG.frame.getWidth(), totalHeight);

        Bounds frame = new Bounds(origin, size);

        origin = new MutablePoint(layG.contentArea.getX(), layG.getOffsetY());
        // Content height excludes the top and bottom offsets. When it is shorter than the
        // available height, origin Y is reduced by half the shortfall and the height is padded
        // out; for example, 700 against 800 moves the origin by 50.
        totalHeight = layG.getLineTop(lines.size()) - layG.getOffsetY() * 2;
        if (totalHeight < layG.getAvailableHeight()) {
            double o = totalHeight;
            double no = layG.getAvailableHeight() - o;
            origin.setY(origin.getY() - no / 2);
            totalHeight = layG.getAvailableHeight();
        }

        size = new Size(layG.contentArea.getWidth(), totalHeight);

        Bounds allow = new Bounds(origin, size);

        LayoutBlock result = new LayoutBlock(layG, lines, vL, allow, frame);

        // Pitch between successive baselines.
        double lineHeight = layG.getGapHeight() + layG.getLineSpacingScaled();
        // we compute the top of the first line at first.
        double top = allow.getY() + allow.getHeight() - layG.getLineSpacingScaled();
        // after the gap, there is the baseline. we need to adjust the top to
        // land at the baseline position
        /*scaling baseline factor = font line height ratio * font size * unit scale*/
        {
            // Moves top down to the baseline, using the main font's baseline ratio, the base font
            // size and unitScale.
            Font font = mushaf.getMainFont();
            double lineHeightRtaio = font.getBaseLineShift();
            double fontSize = mushaf.getBaseFontSize();
            top += lineHeightRtaio * fontSize * layG.unitScale;
        }

        for (LineItem line : result.getLines()) {
            // we need to caclulate the left edge of the line for centering.
            // for each word we need to know its spot too.

            double stretchFactor = lineStretch(line, layG);
            // x is the right edge of the content, where placement of each line begins.
            double x = allow.getX() + layG.contentArea.getWidth();
            double w = layG.contentArea.getWidth();
            double lineX = allow.getX();

            // Centered lines are narrowed to their measured width and inset equally on both sides:
            // a width of 600 and a line width of 400 give a margin of 100.
            if (line.justification == TextAlignment.CENTER) {
                double lw = lineWidth(layG, line);
                double margin = (layG.contentArea.getWidth() - lw) / 2;
                w = lw;
                lineX += margin;
                x -= margin;
            }

            {
                // The line box is 1.4 line spacings tall, and its top sits 0.7 box heights above
                // the frame height minus top.
                double boxHeight = layG.getLineSpacingScaled() * 1.4;
                line.bounds = new Bounds(lineX, frame.getHeight() - (top) - (0.7 * boxHeight), w, boxHeight);
            }

            WordLayout leftBox = null;

            for (WordLayout box : line.items) {
                // add all the blocks in the line to the result
                double gap = wordGap(box, leftBox, layG, line.justification);

                // Upper symbols keep their natural gap; only word spacing is stretched.
                if (box.isUpperSymbol() == false)
                    gap *= stretchFactor;

                // Moving left by the gap and then by the word's advance leaves x at the word's
                // left edge.
                x -= gap;
                x -= box.getWord().getScore() * layG.unitScale;

                for (FontPoint ip : box.getBlocks()) {
                    // Glyph points are scaled from font units and offset from the word's left edge
                    // and from the baseline.
                    ip.x = ip.point.getX() * layG.unitScale + x;
                    ip.y = ip.point.getY() * layG.unitScale + top;

                    // Upper symbols are nudged by the main font's mark offset factors, scaled the
                    // same way as the glyph points.
                    if (box.isUpperSymbol()) {
                        double xDt, yDt;
                        xDt = ip.x;
                        Font letterFont = mushaf.getMainFont();
                        xDt -= letterFont.getUpperMarkSpaceWidthFactor() * letterFont.getUpperMarkOffsetXFactor() * mushaf.getBaseFontSize() * layG.unitScale;
                        ip.x = xDt;

                        yDt = ip.y;
                        letterFont = mushaf.getMainFont();
                        yDt += letterFont.getUpperMarkSpaceWidthFactor() * letterFont.getUpperMarkOffsetYFactor() * mushaf.getBaseFontSize() * layG.unitScale;
                        ip.y = yDt;
                    }
                }


                {
                    // add bounds
                    MutableContentBox boxBounds = line.toLayout().toMutable();
                    // Surah name and header items keep the full line bounds; every other word gets
                    // a box that starts at its left edge and is one advance wide.
                    if (box instanceof SurahWord == false && box instanceof SurahHeaderItem == false) {
                        boxBounds.setOriginX(x);
                        boxBounds.setWidth(box.getWord().getScore() * layG.unitScale);
                    }

                    box.bounds = boxBounds;
                }


                // An upper symbol never becomes leftBox, so gaps stay measured against the
                // preceding word.
                if (box.isUpperSymbol())
                    box = leftBox;
                leftBox = box;
            }

            top -= lineHeight;
        }


        return result;
    }

    /**
     * Returns the factor applied to word gaps on the line. The centered branch calls this method
     * only for justified lines, so the recursion stops after one level.
     */
    private double lineStretch(LineItem line, io.bayan.quran.layout.PageLayout layG) throws Exception {
        double stretch = 1.0;

        // this method computes how much to strech a line for justification.
        // a centered line uses the average gap of the justified lines.

        switch (line.justification) {
            case CENTER:
                // centerWidth is worked out once per layout from the justified lines and then
                // reused within that layout; buildResult resets it for each new layout.
                if (centerWidth == 0) {
                    // calculate the average space between words in a justified
                    // line. the average will be referred to by centerWidth
                    double totalGap = 0;
                    double totalGapCount = 0;

                    // Averages every stretched gap of the justified lines, skipping lines that
                    // hold only a header or basmalah; each item counts, including a line's first
                    // word, whose gap is 0.
                    for (LineItem l : lines) {
                        if (l.justification == TextAlignment.JUSTIFY &&
                                !(l.items.size() == 1 && (l.items.get(0).getType() == WordType.BASMALAH || l.items.get(0).getType() == WordType.SURAH_HEADER))) {

                            double s = lineStretch(l, layG);
                            WordLayout left = null;

                            for (WordLayout box : l.items) {
                                double lx = wordGap(box, left, layG, l.justification);
                                if (box.isUpperSymbol() == false)
                                    lx *= s;

                                if (box.isUpperSymbol())
                                    box = left;
                                left = box;

                                totalGap += lx;
                                totalGapCount++;
                            }
                        }
                    }

                    // With no justified gaps, the fallback is twice the centered gap.
                    if (totalGap == 0 || totalGapCount == 0)
                        centerWidth = mushaf.getPageWidth() * layG.unitScale * 2;
                    else
                        centerWidth = totalGap / totalGapCount;
                }

                // Dividing by the centered gap that wordGap returns makes the stretched gap equal
                // centerWidth; the fallback therefore gives a factor of 2.
                return  centerWidth / (mushaf.getPageWidth() * layG.unitScale);


            case JUSTIFY:        // justify the line
            case AUTOMATIC:

                // A lone word is not stretched.
                if (line.items.size() == 1) {
                    Logger.debug("Ther is one word in the line and it is not centered!");

                    return  stretch;
                }
                double width = 0;
                double margin = 0;

                WordLayout left = null;

                for (WordLayout box : line.items) {
                    // Word widths are summed in font units; each upper symbol also adds the page
                    // height, the same quantity wordGap uses for its gap.
                    width += box.getWord().getScore();

                    if (box.isUpperSymbol()) {
                        width += mushaf.getPageHeight();
                    } else {

                        margin += wordGap(box, left, layG, line.justification);
                        if (box.isUpperSymbol())
                            box = left;
                        left = box;
                    }
                }

                // Spare width divided by the natural gaps: a content width of 600, word widths of
                // 500 at unitScale 1 and gaps totalling 50 give 2.
                return   (layG.contentArea.getWidth() - width * layG.unitScale) / margin;

            default:
                // RIGHT and LEFT lines are not stretched.
                return 1; // no justificiation
        }
    }

    /**
     * Measured width of a line, built from the same stretched gaps and advances as buildResult;
     * used to center a line.
     */
    private double lineWidth(io.bayan.quran.layout.PageLayout layG, LineItem line) throws Exception {
        double stretchFactor = lineStretch(line, layG);
        double width = 0;
        WordLayout left = null;

        for (WordLayout box : line.items) {
            double gap = wordGap(box, left, layG, line.justification);
            if (box.isUpperSymbol() == false)
                gap *= stretchFactor;

            width = width + gap +
                    box.getWord().getScore() * layG.unitScale;

            if (box.isUpperSymbol())
                box = left;
            left = box;
        }

        return width;
    }

    private double wordGap(WordLayout box, WordLayout previous,
                         io.bayan.quran.layout.PageLayout layG, TextAlignment justification) {
        // computes how much spacing to put before box if previous was present
        // before it. justification is used to give spacing along
        // while justifying words.

        if (previous == null)
            return  0;

        if (justification == null)
            justification = TextAlignment.RIGHT;

        // Zero-width words get no gap, and neither does a line's first word, whose previous is
        // null.
        if (box.getWord().getScore() != 0) {
            double gap;

            if (box.isUpperSymbol()) {
                // gap before an upper symbol
                gap = mushaf.getPageHeight() * layG.unitScale;
            } else {
                switch (justification) {
                    case AUTOMATIC:
                    case JUSTIFY:
                        // gap between words, justification
                        double tempGap = layG.lineHeight * layG.unitScale;
                        // Justified gaps are the metrics lineHeight in scaled units, multiplied by
                        // the scale when enlarged and the scale exceeds 1.
                        gap = layG.enlarged ? tempGap * Math.max(1,
                                layG.scale) : tempGap;
                        break;

                    // Aligned lines use the page width in scaled units as their gap.
                    case CENTER:
                    case RIGHT:
                    case LEFT:
                        // gap between separate words
                        gap = mushaf.getPageWidth() * layG.unitScale;
                        break;

                    default:
                        gap = 0;
                }

                // For main font id 1, the first glyph index of the previous word can halve the
                // gap; when that index is 109, the check uses the second segment instead.
                List<IndexedPoint> segs = previous.getWord().getSegments();
                if (segs.isEmpty() == false) {
                    IndexedPoint ip = segs.get(0);
                    if (mushaf.getMainFont().getId() == 1) {
                        if (ip.getIndex() == 109)
                            ip = segs.get(1);
                        if (ip.getIndex() == 256 || ip.getIndex() == 255)
                            gap *= 0.5;
                    }

                }
                double minGap = 0.1 * mushaf.getPageWidth();
            }

            return gap;
        }

        return 0;
    }

    private Surah surahOf(Word word) {
        // returns the surah of a word. for words outside a verse it is looked up
        // from the surah header or basmalah line, or from the first word of the line
        Surah ret = null;

        Verse verse = verseOf(word);
        if (verse != null) {
            ret = verse.getSurah();
        } else {
            Line line = word.getLine();
            if (line.getLineType() == LineType.HEADER) {
                ret = Surah.findByHeaderLine(line);
            } else if (line.getLineType() == LineType.BASMALAH) {
                ret = Surah.findByBasmalahLine(line);
            } else {
                List<Word> wordsByLine = line.getWords();
                if (CollectionUtils.isEmpty(wordsByLine) == false) {
                    verse = wordsByLine.get(0).getVerse();
                    if (verse != null)
                        ret = verse.getSurah();
                }
            }
        }

        return ret;
    }

    /**
     * Linear scan of the page's verses; returns null when none of them claims the word.
     */
    private Verse verseOf(Word w) {
        if (verses == null) return null;

        for (Verse v : verses) {
            if (w.belongsToVerse(v))
                return v;
        }

        return null;
    }

    /**
     * Collects the words from the first to the last word in range, in page order. The run of
     * verse-less words just before the first one is prepended. When the range ends on the page's
     * last verse, the verse-less words after it are appended. The result is empty when no page
     * word is in range.
     */
    private List<Word> wordsInRange(VerseRange range) {
        List<Word> ret = new LinkedList<Word>();

        boolean first = false;
        int begin = 0;
        int finish = 0;
        for (int i = 0; i < words.size(); i++) {
            Word w = words.get(i);
            if (isInRange(range, w)) {
                begin = i;
                first = true;
                break;
            }
        }

        if (first) {
            for (int i = begin - 1; i >= 0; i--) {
                Word w = words.get(i);
                if (w.getVerse() != null)
                    break;
                ret.add(0, w);
            }
            for (int i = words.size() - 1; i >= 0; i--) {
                Word w = words.get(i);
                if (isInRange(range, w)) {
                    finish = i;
                    break;
                }
            }


            for (int i = begin; i <= finish; i++) {
                Word w = words.get(i);
                ret.add(w);
            }

            // finish above zero and below the final index means that more words follow the range
            // on this page.
            if (finish > 0 && finish < words.size() - 1) {
                Word w = words.get(finish);
                Verse verse = page.getLastVerse();
                if (verse.equals(w.getVerse())) {
                    for (int i = finish+1; i < words.size(); i++) {
                        Word w2 = words.get(i);
                        if (w2.getVerse() != null)
                            break;
                        ret.add(w2);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Inclusive comparison by verse id; verse-less words are never in range.
     */
    private static boolean isInRange(VerseRange range, Word w) {
        return w.getVerse() != null && w.getVerse().getId() <= range.getEndVerse().getId() &&
                w.getVerse().getId() >= range.getStartVerse().getId();
    }



    /**
     * Loads the Line entities of the page's words in one batch through their lineId reference, so
     * that getLine below has them, then groups the words by line id. The TreeMap orders the groups
     * by ascending line id, and each group keeps page word order.
     */
    private List<List<Word>> groupWordsByLine() {
        List<Word> words = page.getWords();
        EntityStore.getInstance().loadByReferences(words, "lineId", Line.class);

        SortedMap<Long, List<Word>> map = new TreeMap<Long, List<Word>>();
        for (Word w : words) {
            long lineId = w.getLine().getId();
            List<Word> ws = map.get(Long.valueOf(lineId));
            if (ws == null) {
                map.put(Long.valueOf(lineId), ws = new ArrayList<Word>());
            }
            ws.add(w);
        }

        return new ArrayList<List<Word>>(map.values());
    }

}
