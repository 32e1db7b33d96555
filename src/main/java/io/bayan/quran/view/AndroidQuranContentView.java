/*
 * Draws one slice of Quran page content as an image view. onDraw paints the backgrounds and a
 * decorative border, then rounded highlights for a verse, word or syllable, then verse, hizb and
 * sajdah markers and surah headers and titles, and finally the prerendered text bitmap at the
 * origin. Every position comes from the LayoutBlock in renderedQuranContent, shifted by that
 * block's own Y so it lands inside this view. Callers supply state through setters that never
 * invalidate, so changes appear at the next draw. One Paint is shared by all drawing helpers, and
 * each helper sets the style, color, typeface and size it needs. cropWordBitmap uses the same
 * layout lookup to cut a single word out of the text bitmap.
 */
package io.bayan.quran.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.BitmapUtils;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MathUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.entity.cache.BookmarkStore;
import io.bayan.quran.entity.cache.NoteStore;
import io.bayan.quran.layout2.LayoutBlock;
import io.bayan.quran.layout2.SurahHeaderItem;
import io.bayan.quran.layout2.SurahWord;
import io.bayan.quran.layout2.VerseBlock;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.layout2.WordBox;
import io.bayan.quran.layout2.WordItem;
import io.bayan.quran.layout.word.SyllableLayout;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.view.component.AndroidQuranContentViewAdapter;
import io.bayan.quran.view.content.QuranContentView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AndroidQuranContentView extends ImageView {

    /**
     * Plain ordering value that is stored and returned as is; nothing in this class reads it.
     */
    private int mOrder;

    /**
     * Shared by every drawing step, so style, color, typeface and text size carry over between
     * calls; each step therefore sets the ones it relies on before drawing.
     */
    private Paint paint = new Paint();

    /**
     * Package-private so that BitmapReleaser in the navigator view can recycle it and null it.
     * onDraw skips it when it is null, but cropWordBitmap needs it to be present.
     */
    Bitmap quranContentBitmap;

    /**
     * Both colors come from the same resource. The view background fills the whole view, and the
     * frame background is painted over it only inside the content frame.
     */
    private int frameBackgroundColor = BayanApplication.getAppColor(R.color.quran_content_view_background);
    private int viewBackgroundColor = BayanApplication.getAppColor(R.color.quran_content_view_background);

    /**
     * Acts as the draw switch: while it is null onDraw draws nothing. It should be set together
     * with renderedQuranContent, which onDraw uses without a null check.
     */
    private Bounds contentFrame;

    /**
     * Source of every position drawn. Its bounds' Y is the offset subtracted to turn layout
     * coordinates into view coordinates.
     */
    private LayoutBlock renderedQuranContent;

    /**
     * Each of these fields, when non-null, gets a rounded highlight in onDraw. A verse, a word and
     * a syllable can be highlighted at once; they are painted in that order, so later shapes cover
     * earlier ones.
     */
    private Verse highlightedVerse;
    private Word highlightedWord;
    private Syllable highlightedSyllable;

    /**
     * Used only for surah title text. It stays 0, which is fully transparent, until it is set.
     */
    private int textColor;

    /**
     * firstView adds the top border strip and lastView adds the bottom strip. A single view can
     * have both.
     */
    private boolean firstView;
    private boolean lastView;

    private AndroidQuranContentViewAdapter viewAdapter;

    public AndroidQuranContentView(Context context) {
        this(context, null);
    }

    public AndroidQuranContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidQuranContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Initialize
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }
    public int getOrder() {
        return mOrder;
    }

    public Bitmap getQuranContentBitmap() {
        return quranContentBitmap;
    }

    public void setQuranContentBitmap(Bitmap quranContentBitmap) {
        this.quranContentBitmap = quranContentBitmap;
    }

    public Bounds getContentFrame() {
        return contentFrame;
    }

    public void setContentFrame(Bounds contentFrame) {
        this.contentFrame = contentFrame;
    }

    public LayoutBlock getRenderedQuranContent() {
        return renderedQuranContent;
    }

    public void setRenderedQuranContent(LayoutBlock renderedQuranContent) {
        this.renderedQuranContent = renderedQuranContent;
    }

    public Verse getHighlightedVerse() {
        return highlightedVerse;
    }

    public void setHighlightedVerse(Verse highlightedVerse) {
        this.highlightedVerse = highlightedVerse;
    }

    public Word getHighlightedWord() {
        return highlightedWord;
    }

    public void setHighlightedWord(Word highlightedWord) {
        this.highlightedWord = highlightedWord;
    }

    public Syllable getHighlightedSyllable() {
        return highlightedSyllable;
    }

    public void setHighlightedSyllable(Syllable highlightedSyllable) {
        this.highlightedSyllable = highlightedSyllable;
    }

    // Ignored; the backgrounds are drawn in onDraw
    @Override
    public void setBackgroundColor(int color) {
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Cuts one word out of quranContentBitmap using its position in renderedQuranContent. It
     * returns null when the block has no layout for the word, and both fields must be set before
     * the call.
     */
    public final Bitmap cropWordBitmap(Word word) {

        final WordLayout layout = renderedQuranContent.findItem(word);
        if (layout == null) {
            return null;
        } else {
            final MutableContentBox bounds = layout.toLayout().toMutable();
            // Layout Y values are in block coordinates. Subtracting the block's Y gives the row
            // inside the bitmap, which onDraw draws at the origin.
            bounds.setOriginY(bounds.getY() - renderedQuranContent.getBounds().getY());

            // A negative inset grows the box by 7% of its height on every side. For example, a
            // word 100 tall at y 30 becomes a box 114 tall starting at y 23.
            final double inset = bounds.getHeight() * 0.07;
            bounds.inset(-inset, -inset);

            // Growing can push a word near the top or left edge below zero, so its origin is
            // pulled back to 0 there.
            if (bounds.getY() < 0) {
                bounds.setOriginY(0);
            }
            if (bounds.getX() < 0) {
                bounds.setOriginX(0);
            }
            return BitmapUtils.cropBitmap(quranContentBitmap, bounds);
        }
    }

    public void setFirstView(boolean firstView) {
        this.firstView = firstView;
    }

    public void setLastView(boolean lastView) {
        this.lastView = lastView;
    }

    public AndroidQuranContentViewAdapter getAndroidQuranContentViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(AndroidQuranContentViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
    }

    @SuppressLint("DrawAllocation")
    @Override protected void onDraw(Canvas canvas) {
        // Layer order matters because later draws paint over earlier ones. Backgrounds and borders
        // come first, highlights and markers next, and the text bitmap last so the glyphs sit on
        // top.
        final Bounds contentFrame = getContentFrame();

        // Evade if content frame does not exist
        if (contentFrame == null) {

            // There is no bitmap view to be drawn, for now
            return;
        }

        // Draw main view background
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(viewBackgroundColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // Draw frame background color
        final RectF frame = ViewUtils.toRectF(getContentFrame());
        paint.setColor(frameBackgroundColor);
        canvas.drawRect(frame, paint);


        final float borderSideWidth;
        final float leftBorderRight;
        final float rightBorderLeft;
        {
            // Only the image bounds are read here, to size the side border; the bitmap actually
            // drawn is loaded separately through BitmapLoader.
            final BitmapFactory.Options bitmapBounds = io.bayan.quran.view.component.ImageComponent.getBitmapBounds(
                    BayanQuranApplication.getContext(), R.drawable.quran_border_side);

            // Converts the side border width from the drawable's source density to the target
            // density. For example, an image 10 wide at density 160 drawn for 480 becomes 30 wide.
            float borderScale = (float)bitmapBounds.inTargetDensity / (float)bitmapBounds.inDensity;
            borderSideWidth = bitmapBounds.outWidth * borderScale;

            // Borders sit three line spacings outside the text, plus their own width. With text
            // from x 100 to 700, spacing 10 and border width 20, the left border starts at 50 and
            // the right one ends at 750, each clamped to stay inside the view.
            final float padding = (float)(renderedQuranContent.getLineSpacingScaled() * 3);
            leftBorderRight = (float)Math.max(0,
                    renderedQuranContent.toLayout().getLeft() - padding -
                            borderSideWidth);
            rightBorderLeft = (float)Math.min(getWidth(),
                    renderedQuranContent.toLayout().getRight() + padding +
                            borderSideWidth);
        }

        // Draw top border
        final int borderTopHeight;
        // The top strip is drawn only when firstView is set. Its height, otherwise 0, is where
        // both side borders begin.
        if (firstView) {
            borderTopHeight = (int)QuranContentView.DEFAULT_OFFSET_TOP;
            RectF rect = new RectF(
                    leftBorderRight,
                    0,
                    rightBorderLeft,
                    0 + borderTopHeight);
            NinePatchDrawable borderTopDrawable =
                    (NinePatchDrawable)BayanQuranApplication.getAppDrawable(R.drawable.quran_border_top);
            borderTopDrawable.setBounds((int) rect.left, (int) rect.top,
                    (int) rect.right, (int) rect.bottom);
            borderTopDrawable.draw(canvas);
        } else {
            borderTopHeight = 0;
        }

        // Draw bottom border
        final int borderBottomHeight;
        // getBottom() minus getTop() is the view height, so this strip fills the bottom
        // DEFAULT_OFFSET_BOTTOM pixels in local coordinates. Its height, otherwise 0, is where the
        // side borders stop.
        if (lastView) {
            borderBottomHeight = (int)QuranContentView.DEFAULT_OFFSET_BOTTOM;
            RectF rect = new RectF(
                    leftBorderRight,
                    getBottom() - getTop() - borderBottomHeight,
                    rightBorderLeft,
                    getBottom() - getTop());

            NinePatchDrawable borderBottomDrawable =
                    (NinePatchDrawable)BayanQuranApplication.getAppDrawable(R.drawable.quran_border_bottom);
            borderBottomDrawable.setBounds((int) rect.left, (int) rect.top,
                    (int) rect.right, (int) rect.bottom);
            borderBottomDrawable.draw(canvas);

        } else {
            borderBottomHeight = 0;
        }

        // The same side bitmap is stretched into both side rects, from the bottom of the top strip
        // to the top of the bottom strip.
        final Bitmap borderSideBitmap = BitmapLoader.getBitmapFromResource(R.drawable.quran_border_side);

        // Draw left border
        {
            // The side rects use local coordinates, like the top and bottom borders.
            final RectF rect = new RectF(
                    leftBorderRight,
                    (float)borderTopHeight,
                    leftBorderRight + borderSideWidth,
                    getHeight() - (float)borderBottomHeight);

            canvas.drawBitmap(borderSideBitmap, null, rect, null);
        }

        // Draw right border
        {
            final RectF rightBorderRect = new RectF(
                    rightBorderLeft - borderSideWidth,
                    (float) borderTopHeight,
                    rightBorderLeft,
                    getHeight() - (float) borderBottomHeight);

            canvas.drawBitmap(borderSideBitmap, null, rightBorderRect, null);
        }

        // Clip drawing to the view bounds
        canvas.clipRect(new RectF(0, 0, getWidth(), getHeight()));

        // The verse shade is painted before the word and syllable highlights, so those smaller
        // shapes appear on top of it.
        highlightVerse(canvas);

        if (highlightedWord != null) {

            /**
             * Highlight word indication
             */
            final WordLayout line = renderedQuranContent.findItem(highlightedWord);
            if (line != null) {
                final WordLayout wordLayout = line;

                final RectF wordHighlightFrame = ViewUtils.toRectF(wordLayout.toLayout());
                offsetToContentFrame(wordHighlightFrame);
                // The word box grows by 7% of its height on each side. The int cast truncates, so
                // a box 40 tall grows by 2 pixels, not 2.8.
                final double inset = wordHighlightFrame.height() * 0.07;
                wordHighlightFrame.inset((int) -inset, (int) -inset);

                drawRoundHighlight(canvas, wordHighlightFrame,
                        BayanApplication.getAppColor(R.color.highlight_phonics));
            }
        }

        if (highlightedSyllable != null) {

            /**
             * Highlight syllable indication
             */
            final WordLayout line = renderedQuranContent.findItem(highlightedSyllable.getWord());
            // The syllable is found through its word's layout first; nothing is drawn if either
            // lookup returns null.
            if (line != null) {
                final WordLayout wordLayout = line;
                final SyllableLayout syllableLine =
                        wordLayout.findSyllable(highlightedSyllable);
                if (syllableLine != null) {
                    final SyllableLayout syllableLayout = syllableLine;

                    final RectF syllableHighlightFrame =
                            ViewUtils.toRectF(syllableLayout.toLayout());
                    offsetToContentFrame(syllableHighlightFrame);
                    final double inset = syllableHighlightFrame.height() * 0.07;
                    // Syllables grow only vertically, so the highlight keeps the syllable's exact
                    // width and does not spread over the neighbouring syllables of the word.
                    syllableHighlightFrame.inset(0, (int) -inset);

                    drawRoundHighlight(canvas, syllableHighlightFrame,
                            BayanApplication.getAppColor(R.color.highlight_phonics));
                }
            }
        }

        drawVerseMarkers(canvas);

        drawSurahHeaders(canvas);

        drawSurahNames(canvas);

        // Drawn last at the view origin, over every layer above. The highlights and markers show
        // only where this bitmap is transparent.
        if (quranContentBitmap != null) {
            canvas.drawBitmap(quranContentBitmap, 0, 0, null);
        }

    }

    /**
     * Highlight verse using color shade
     *
     * @param canvas Canvas of the view
     */
    private void highlightVerse(Canvas canvas) {
        // Nothing is drawn when no verse is set or when the block has no line for it.
        if (highlightedVerse != null) {
            final VerseBlock line = renderedQuranContent.findVerseLine(highlightedVerse);

            if (line != null) {

                // Word boxes are grouped by their Y truncated to a long, giving one highlight per
                // text row when a verse wraps. For example, words at y 120.4 and 120.9 share key
                // 120 and are merged, while a word at y 180 starts a new box.
                final Map<Long, MutableContentBox> boxes = new HashMap<>();
                for (final WordLayout item: line.words) {
                    // Only NORMAL and UPPER_SYMBOL words count, so other word types in the verse
                    // never widen the shade.
                    if (item.getType() == WordType.NORMAL ||
                            item.getType() == WordType.UPPER_SYMBOL) {
                        Bounds bounds = boxes.get((long)item.toLayout().getY());
                        Bounds pointBounds = item.toLayout();
                        if (bounds == null) {
                            bounds = new MutableContentBox(pointBounds);
                            boxes.put((long) item.toLayout().getY(), (MutableContentBox)bounds);
                        }

                        ((MutableContentBox)bounds).union(pointBounds);
                    }
                }

                // Each merged row box is moved into view coordinates and grown by 7% of its height
                // before being painted in the verse highlight color.
                for (final Bounds verseBounds: new LinkedList<>(boxes.values())) {
                    final RectF verseHighlightFrame = ViewUtils.toRectF(verseBounds);
                    offsetToContentFrame(verseHighlightFrame);
                    final double inset = verseHighlightFrame.height() * 0.07;
                    verseHighlightFrame.inset((int) -inset, (int) -inset);


                    drawRoundHighlight(canvas, verseHighlightFrame,
                            BayanApplication.getAppColor(R.color.highlight_verse));
                }
            }
        }
    }

    /**
     * Draw verse markers
     *
     * @param canvas Drawing canvas
     */
    private void drawVerseMarkers(Canvas canvas) {

        // Draw verse markers
        final LayoutBlock pageContentLayout = renderedQuranContent;

        // Runs three passes: verse-end rings with the verse number, then hizb markers for the word
        // items, then sajdah markers for the boxes from getSurahHeaderItems.
        final List<VerseWord> verseWords = new LinkedList<>();
        for (final WordLayout item: pageContentLayout.getItems()) {
            if (item instanceof VerseWord) {
                verseWords.add((VerseWord)item);
            }
        }

        BookmarkStore pageBookmarks = null;
        NoteStore pageNotes = null;
        for (int i = 0; i < verseWords.size(); i++) {
            final VerseWord verseWord = verseWords.get(i);

            final Verse verse = verseWord.verse;
            Page page = verse.getPage();

            // The bookmark and note stores are fetched once, from the first verse's page, and
            // reused for every later verse in the loop. A null store means no verse shows that
            // mark.
            if (i == 0) {
                pageBookmarks = Bookmark.getCachedEntry(page);
            }
            final boolean withBookmark = pageBookmarks != null && pageBookmarks.getByVerse(verse) != null;

            if (i == 0) {
                pageNotes = Note.getCache(page);
            }
            final boolean withNotes = pageNotes != null &&
                    !ListUtils.isEmpty(pageNotes.getByVerse(verse));

            // The ring image reflects whether the verse has a bookmark and a note, only a
            // bookmark, only a note, or neither.
            String resName;
            if (withBookmark && withNotes) {
                resName = "vector_verse_ring_bookmark_note";
            } else if (withBookmark) {
                resName = "vector_verse_ring_bookmark";
            } else if (withNotes) {
                resName = "vector_verse_ring_note";
            } else {
                resName = "vector_verse_ring";
            }

            final Bitmap verseMarkerBackground = BitmapLoader.getExternalBitmap(resName);
            final RectF verseMarkerFrame = ViewUtils.toRectF(verseWord.toLayout());
            offsetToContentFrame(verseMarkerFrame);

            // Increase bounds with the scaling factor
            RectF scaledVerseMarkerFrame = new RectF(verseMarkerFrame);
            // The ring area grows by 15% of its width and height on each side, so 40 by 40 becomes
            // 52 by 52. fitAspect then gives a box with the ring image's aspect inside that area,
            // and its origin is shifted by the grown area's top-left corner.
            scaledVerseMarkerFrame.inset(
                    -verseMarkerFrame.width() * 0.15f,
                    -verseMarkerFrame.height() * 0.15f);
            final MutableContentBox rectResult = Bounds.fitAspect(
                    scaledVerseMarkerFrame.width(),
                    scaledVerseMarkerFrame.height(), verseMarkerBackground.getWidth(),
                    verseMarkerBackground.getHeight());
            rectResult.setOriginX(rectResult.getX() + scaledVerseMarkerFrame.left);
            rectResult.setOriginY(rectResult.getY() + scaledVerseMarkerFrame.top);
            canvas.drawBitmap(verseMarkerBackground, null, ViewUtils.toRectF(rectResult), null);

            final String verseMarkerTxt;
            // Arabic digits are used when the original mushaf page setting is on or the app
            // language is Arabic. They use the default typeface at half the frame height;
            // otherwise a custom typeface is used at 35%.
            final boolean indoArabic = AppSettings.getInstance().getOriginalMushafPage()
                    || AppBootstrap.getAppLanguage().isArabic();
            if (indoArabic) {
                verseMarkerTxt = MathUtils.toArabicDigits(String.valueOf(verseWord.verse.getNumber()));
                paint.setTypeface(null);
                paint.setTextSize((float) (verseMarkerFrame.height() * 0.5));

            } else {
                verseMarkerTxt = String.valueOf(verseWord.verse.getNumber());
                paint.setTypeface(UiUtils.getNefelTypeface());
                paint.setTextSize((float) (verseMarkerFrame.height() * 0.35));
            }
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            // Text bounds are measured relative to the baseline, with a negative top, so
            // subtracting left and top turns the centred box position into the draw origin. For
            // example, frame top 100, height 40 and text height 20 give a box top of 110; a bounds
            // top of -18 then puts the baseline at 128. The unscaled frame shares its centre with
            // the grown ring area.
            final Rect textSize = new Rect();
            paint.getTextBounds(verseMarkerTxt, 0, verseMarkerTxt.length(), textSize);

            final float textX = verseMarkerFrame.left +
                    (verseMarkerFrame.width() - textSize.width()) / 2;
            final float textY = verseMarkerFrame.top +
                    (verseMarkerFrame.height() - textSize.height()) / 2;
            canvas.drawText(verseMarkerTxt, textX - textSize.left, textY - textSize.top, paint);

        }

        final List<WordItem> wordItems = renderedQuranContent.getWordItemLayouts();
        for (final WordItem wordItem: wordItems) {
            final RectF verseMarkerFrame = ViewUtils.toRectF(wordItem.toLayout());
            offsetToContentFrame(verseMarkerFrame);

            // Increase bounds with the scaling factor
            RectF scaledVerseMarkerFrame = new RectF(verseMarkerFrame);
            // Hizb markers grow by 5% of their width on each side but shrink by 5% of their height
            // on each side, because the vertical inset is positive. A 40 by 40 box becomes 44 by
            // 36.
            scaledVerseMarkerFrame.inset(
                    -verseMarkerFrame.width() * 0.05f,
                    verseMarkerFrame.height() * 0.05f);

            final Bitmap verseMarkerBackground = BitmapLoader.getExternalBitmap("vector_hizb_marker");
            final MutableContentBox rectResult = Bounds.fitAspect(
                    scaledVerseMarkerFrame.width(),
                    scaledVerseMarkerFrame.height(), verseMarkerBackground.getWidth(),
                    verseMarkerBackground.getHeight());
            rectResult.setOriginX(rectResult.getX() + scaledVerseMarkerFrame.left);
            rectResult.setOriginY(rectResult.getY() + scaledVerseMarkerFrame.top);
            canvas.drawBitmap(verseMarkerBackground, null, ViewUtils.toRectF(rectResult), null);
        }

        final List<WordBox> sajdahList = renderedQuranContent.getSurahHeaderItems();
        for (final WordBox wordBox: sajdahList) {
            final RectF verseMarkerFrame = ViewUtils.toRectF(wordBox.toLayout());
            offsetToContentFrame(verseMarkerFrame);
            // Increase bounds with the scaling factor
            RectF scaledVerseMarkerFrame = new RectF(verseMarkerFrame);
            // Sajdah markers are fitted the same way with 10%, so a 40 by 40 box becomes 48 by 32.
            scaledVerseMarkerFrame.inset(
                    -verseMarkerFrame.width() * 0.10f,
                    verseMarkerFrame.height() * 0.10f);

            final Bitmap verseMarkerBackground = BitmapLoader.getExternalBitmap("vector_sajdah_marker");
            final MutableContentBox rectResult = Bounds.fitAspect(
                    scaledVerseMarkerFrame.width(),
                    scaledVerseMarkerFrame.height(), verseMarkerBackground.getWidth(),
                    verseMarkerBackground.getHeight());
            rectResult.setOriginX(rectResult.getX() + scaledVerseMarkerFrame.left);
            rectResult.setOriginY(rectResult.getY() + scaledVerseMarkerFrame.top);
            canvas.drawBitmap(verseMarkerBackground, null, ViewUtils.toRectF(rectResult), null);
        }
    }

    /**
     * Fills each header box with a rounded background whose corner radius is 10% of its height,
     * then centres a white symbol string on it at 70% of that height in the Quran typeface.
     */
    private void drawSurahHeaders(Canvas canvas) {
        // Draw surah headers
        final List<SurahWord> surahLines = renderedQuranContent.getLineItemsOf();

        for (final SurahWord surahLine : surahLines) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(BayanApplication.getAppColor(R.color.quran_content_view_surah_header_background));
            final RectF surahHeaderRect = ViewUtils.toRectF(surahLine.toLayout());
            offsetToContentFrame(surahHeaderRect);
            canvas.drawRoundRect(surahHeaderRect,
                    surahHeaderRect.height() * 0.1f, surahHeaderRect.height() * 0.1f,
                    paint);

            /**
             * Surah Symbol Text
             */
            paint.setTypeface(BayanQuranApplication.getQuranTypeface());
            final float surahNameHeight = (float)(surahHeaderRect.height() * 0.7);
            paint.setTextSize(surahNameHeight);
            paint.setColor(Color.WHITE);


            final Surah surah = surahLine.surah;
            // Two characters are built around a zero-width space, with the second offset from the
            // first by the surah number, so each surah number yields its own string.
            final String symbol = String.format("%c%s%c",
                    (char)0xfe70, "\u200b", (char)(0xfe70 + surah.getNumber()));
            final Rect symbolRect = new Rect();
            paint.getTextBounds(symbol, 0, symbol.length(), symbolRect);

            // Centred the same way as the verse numbers: the box is centred, then the measured
            // left and top are subtracted to reach the baseline origin.
            final float symbolX = surahHeaderRect.left +
                    (surahHeaderRect.width() - symbolRect.width()) / 2;
            final float symbolY = surahHeaderRect.top +
                    (surahHeaderRect.height() - symbolRect.height()) / 2;
            canvas.drawText(symbol, symbolX - symbolRect.left, symbolY - symbolRect.top, paint);
        }
    }

    /**
     * Draws a title centred in every box returned by getWordItems, in textColor with the Quran
     * typeface.
     */
    private void drawSurahNames(Canvas canvas) {
        // Draw surah names
        final List<SurahHeaderItem> surahTitles = renderedQuranContent.getWordItems();
        for (final SurahHeaderItem surahTitle: surahTitles) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);

            final RectF surahTitleRect = ViewUtils.toRectF(surahTitle.toLayout());
            offsetToContentFrame(surahTitleRect);

            /**
             * Surah Name Text
             */
            paint.setTypeface(BayanQuranApplication.getQuranTypeface());
            // Text starts at 125% of the box height and is then shrunk to fit, first by the width
            // ratio and then by the height ratio, measuring again after each change. For example,
            // a name 250 wide in a box 200 wide is scaled by 0.8.
            float surahNameHeight = (float)(surahTitleRect.height() * 1.25);
            paint.setTextSize(surahNameHeight);

            {
                // Draw surah name
                final String surahName = Surah.getSymbol();

                // Get surah name size
                final Rect nameRect = new Rect();
                paint.getTextBounds(surahName, 0, surahName.length(), nameRect);
                if (nameRect.width() > surahTitleRect.width()) {
                    surahNameHeight *= surahTitleRect.width() / nameRect.width();
                    paint.setTextSize(surahNameHeight);
                    paint.getTextBounds(surahName, 0, surahName.length(), nameRect);
                }
                if (nameRect.height() > surahTitleRect.height()) {
                    surahNameHeight *= surahTitleRect.height() / nameRect.height();
                    paint.setTextSize(surahNameHeight);
                    paint.getTextBounds(surahName, 0, surahName.length(), nameRect);
                }

                // Put the name in the middle of the bounds
                final float nameX = surahTitleRect.left +
                        (surahTitleRect.width() - nameRect.width()) / 2;
                final float nameY = surahTitleRect.top +
                        (surahTitleRect.height() - nameRect.height()) / 2;
                canvas.drawText(surahName, nameX - nameRect.left, nameY - nameRect.top, paint);
            }

        }
    }

    /**
     * Draws a round highlight with the specified color to the specified bounds
     *
     * @param canvas The canvas to paint on
     * @param bounds The target bounds frame to draw the highlight at
     * @param color The color to use in the highlight
     */
    private void drawRoundHighlight(Canvas canvas, RectF bounds, int color) {
        // The corner radius is the resource fraction resolved against the rect's height, so
        // rounding scales with the height of the highlighted shape.
        final float corner = getResources().getFraction(R.fraction.highlight_verse_corner_radius,
                (int) bounds.height(), 1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRoundRect(bounds, corner, corner, paint);
    }


    /**
     * Offsets an item from the calculation frame to the view frame
     *
     * @param rect The rect to offset
     */
    private void offsetToContentFrame(RectF rect) {
        // Layout coordinates start at the block's top, so subtracting the block's Y maps them into
        // this view. For example, block Y 800 and word top 830 give 30. Only Y shifts; X is used
        // as is.
        rect.offset(0, -(float)renderedQuranContent.getBounds().getY());
    }

}
