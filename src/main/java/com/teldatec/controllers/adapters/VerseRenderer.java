/*
 * Turns a verse range of a verse book into VerseViewSlot views: VerseBookSplitter cuts the range
 * into chunks, and each chunk's text is drawn into a bitmap that becomes the background of a
 * VerseContentView sized to that bitmap. renderForward returns slots in chunk order and records
 * the page of the range's last verse, while renderReversed returns them last chunk first and
 * records the page of the first verse. contentView must be set before either is called, since
 * rendering reads its context, width, focus and highlighted verse. A chunk whose bitmap runs out
 * of memory is dropped from the result.
 */
package com.teldatec.controllers.adapters;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.teldatec.quran.R;
import com.teldatec.views.ContentView;
import com.teldatec.views.VerseContentView;
import com.teldatec.userdata.VerseChunk;
import com.teldatec.userdata.VerseViewSlot;
import com.teldatec.core.books.VerseBookSplitter;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.core.ui.ContentBookPanel.BookFont;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.text.TextBitmapRenderer;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.List;

public final class VerseRenderer {
    
    /**
     * Must be assigned before rendering; renderVerse reads its context, width, focus and
     * highlighted verse.
     */
    public ContentView                    contentView;
    /**
     * When zero or negative it is filled from contentView's width at the next render and then
     * kept.
     */
    public int                            contentWidth;
    public int                            contentHeight;
    /**
     * Overwritten by each render call with the page of the verse it starts from.
     */
    public int                            page;
    public Typeface                       typeface;
    public View                           view;
    private VerseBook                     verseBook;
    /**
     * Static, so every renderer draws text at this one size.
     */
    public static float defaultTextSize = BayanApplication.getDimensionById(R.dimen.content_default_textsize);
    
    public VerseRenderer(final VerseBook verseBook) {
        super();
        // Taken from the user's book font setting once, at construction; later changes to the
        // setting do not reach this renderer.
        this.typeface =
                BookFont.fromName(UserSettings.getInstance().getBookPanelCurrentFontFamily())
                        .createTypeface();
        this.verseBook = verseBook;
    }
    
    /**
     * Synchronized on the same lock as the public render methods, which call it while holding it.
     */
    private synchronized VerseViewSlot renderVerse(final Verse verse, final VerseChunk verseParagraph) {
        final VerseContentView verseContentView = new VerseContentView(this.contentView.getContext());
        verseContentView.setVerse(verse);

        final VerseRange verseRange = verseParagraph.verseContent.getWordRange();
        final Language neededLanguage = this.verseBook.getLanguage();

        final Verse startVerse = verseRange.getStartVerse();
        final Verse endVerse = verseRange.getEndVerse();
        final Surah surah = startVerse.getSurah();
        final String surahName = surah.getNameIn(neededLanguage);
        String verseNumber = neededLanguage.localizeNumber(startVerse.getNumber());

        // The count is end id minus start id plus one; ids 10 to 12 give 3, so the label becomes
        // "n-m" rather than a single number.
        final boolean singleVerse =
                (verseRange.getEndVerse().getId() - verseRange.getStartVerse().getId() + 1) == 1;
        if (!singleVerse) {
            verseNumber +=
                    "-" + neededLanguage.localizeNumber(endVerse.getNumber());
        }

        String paragraphText = verseParagraph.text;
        // Only the chunk that starts the paragraph gets the reference prefix; a range of verses 5
        // to 7 gives "[name:5-7] " before its text.
        if (verseParagraph.isStart()) {
            paragraphText = "[" + surahName + ":" + verseNumber + "] " + paragraphText;

        }
        verseContentView.setContentText(paragraphText);

        // Once above zero the width is not refreshed here, so later size changes of contentView
        // apply only if contentWidth is reset.
        if (this.contentWidth <= 0) {
            this.contentWidth = this.contentView.getWidth();
        }

        final boolean isArabic = neededLanguage.isArabic();
        final Typeface fontFace;
        // Arabic books pass a null typeface to the bitmap renderer; other books use the book font,
        // or Droid Serif when that is null.
        if (isArabic) {
            fontFace = null;
        } else {
            fontFace =
                    (this.typeface == null) ? UiUtils.getDroidSerifTypeface() : this.typeface;
        }
        final VerseContentView currentVerseView =
                this.contentView.getVerseContentViewHighlighted();
        // A chunk is highlighted only when the highlighted view shows this same verse: primary
        // colour while contentView has focus, secondary otherwise, transparent when not
        // highlighted.
        final boolean highlightRow =
                (currentVerseView != null && currentVerseView.getVerse()
                        .equals(verse));
        int highlightColor = Color.TRANSPARENT;
        if (highlightRow) {
            if (this.contentView.isFocused()) {
                highlightColor = ContentBookPanel.getHighlightPrimaryColor();
            } else {
                highlightColor = ContentBookPanel.getHighlightSecondaryColor();
            }
        }
        final Bitmap textBitmap;
        try {
            textBitmap =
                    TextBitmapRenderer.renderHtmlToBitmap(fontFace, paragraphText, this.contentWidth,
                        defaultTextSize, false, highlightColor, isArabic, verseParagraph);
        } catch (final OutOfMemoryError e) {
            // Out of memory drops this chunk; both render loops skip a null slot, so the list
            // simply lacks it.
            return null;
        }
        // The bitmap is the whole visual content; the view is sized to content width by bitmap
        // height and centred.
        verseContentView.setBackground(new BitmapDrawable(Resources.getSystem(), textBitmap));
        final int height = textBitmap.getHeight();
        verseContentView.setLayoutParams(new FrameLayout.LayoutParams(
                this.contentWidth, height, Gravity.CENTER));
        verseContentView.setVerseContentParagraph(verseParagraph);
        // The slot pairs the view with its pixel height.
        final VerseViewSlot slot = new VerseViewSlot(verseContentView, height);
        this.contentView.setHighlightColor(verseContentView, highlightRow, highlightColor);
        return slot;
    }
    
    public final synchronized List< VerseViewSlot > renderReversed(final VerseRange verseRange) {
        // The page comes from the first verse because this list is returned last chunk first.
        this.page = (int) verseRange.getStartVerse().getPage().getNumber();
        final List< VerseChunk > paragraphs =
                VerseBookSplitter.getInstance().splitBook(verseRange, this.verseBook);
        // A null from the splitter is passed on as null, distinct from an empty list.
        if (paragraphs == null) {
            return null;
        }
        final List< VerseViewSlot > reslt = new ArrayList<>();
        // Walks from the last chunk to the first, so the first slot holds the chunk nearest the
        // end of the range.
        for (int i = paragraphs.size() - 1; i >= 0; --i) {
            final VerseChunk paragraph = paragraphs.get(i);
            final VerseViewSlot verseView =
                    this.renderVerse(paragraph.verseContent.getWordRange().getStartVerse(), paragraph);
            if (verseView != null) {
                reslt.add(verseView);
            }
        }
        return reslt;
    }
    
    public final synchronized List< VerseViewSlot > renderForward(final VerseRange verseRange) {
        // The page comes from the last verse because this list runs in chunk order.
        this.page = (int) verseRange.getEndVerse().getPage().getNumber();
        final List< VerseChunk > paragraphs =
                VerseBookSplitter.getInstance().splitBook(verseRange, this.verseBook);
        if (paragraphs == null) {
            return null;
        }
        final List< VerseViewSlot > reslt = new ArrayList<>();
        for (int i = 0; i < paragraphs.size(); ++i) {
            final VerseChunk paragraph = paragraphs.get(i);
            final VerseViewSlot verseView =
                    this.renderVerse(paragraph.verseContent.getWordRange().getStartVerse(), paragraph);
            if (verseView != null) {
                reslt.add(verseView);
            }
        }
        return reslt;
    }

    public final boolean isRtl() {
        // Right-to-left is reported only for Arabic books.
        return this.verseBook.getLanguage().isArabic();
    }
}
