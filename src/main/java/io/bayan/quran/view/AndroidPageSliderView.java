/*
 * Shows a vertical seek bar over page numbers, from 1 to the current Mushaf's page count, with 604
 * when there is none. A popover beside the thumb gives the page, its starting surah with the first
 * verse, and the juz. The nested listener drives the flow. A seek start hides the popover and logs
 * the tap. Each move recomputes the track bounds, places the popover and its arrow inside them,
 * and fills in the text. A seek end hides the popover, navigates to the rounded page and logs it.
 */
package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.common.geometry.Point2;
import io.bayan.common.range.LongRange;
import io.bayan.libraries.view.seekbar.SeekBar;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.navigation.QuranViewFactory;

public class AndroidPageSliderView extends FrameLayout {

    public SeekBar pageSlider;
    private PageInfoPopoverView pageInfoPopover;

    public AndroidPageSliderView(Context context) {
        this(context, null);
    }

    public AndroidPageSliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidPageSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setBackgroundColor(BayanApplication.resolveColor(R.color.seek_bar_background_color));

        pageSlider = new SeekBar(getContext());
        pageSlider.setOrientation(SeekBar.Orientation.VERTICAL);
        pageSlider.setMinValue(1.0);
        Mushaf mushaf = Mushaf.getCurrent();
        pageSlider.setMaxValue(mushaf == null ? 604.0 : mushaf.getPageCount());
        pageSlider.setBarEmptyColor(BayanApplication.resolveColor(R.color.colorPrimaryLight));
        pageSlider.setBarFilledColor(BayanApplication.resolveColor(R.color.colorPrimary));
        ShapeDrawable thumbDrawable = new ShapeDrawable(new OvalShape());
        // The resolved dimension is cut to an int and used as both the intrinsic width and the
        // intrinsic height, which gives a round thumb.
        int thumbSizeInDp = (int) BayanApplication.resolveDimension(R.dimen.page_seek_bar_thumb_size);
        thumbDrawable.setIntrinsicWidth(thumbSizeInDp);
        thumbDrawable.setIntrinsicHeight(thumbSizeInDp);
        thumbDrawable.getPaint().setColor(BayanApplication.resolveColor(R.color.colorPrimary));
        pageSlider.setThumbDrawable(thumbDrawable);

        pageSlider.setEventListener(new SliderListener());

        addView(pageSlider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pageInfoPopover = new PageInfoPopoverView(getContext());
        addView(pageInfoPopover);

        pageInfoPopover.setVisibility(GONE);

        // The popover is placed left of the thumb with a margin that can be negative, so clipping
        // is turned off to let it draw outside this view.
        setClipChildren(false);
    }

    public void updatePopoverBounds() {
        int popoverVerticalMargin = (int) BayanApplication.resolveDimension(R.dimen.popover_vertical_padding);
        // The popover's allowed vertical range is the slider height inset by the margin at each
        // end: a height of 1000 with a margin of 20 gives 20 to 980.
        pageInfoPopover.setTrackBound(new LongRange(popoverVerticalMargin, pageSlider.getHeight() - popoverVerticalMargin));
    }

    public void setPage(Page page) {
        pageSlider.setValue(page.getNumber());
    }

    private final class SliderListener implements SeekBar.EventListener {
        @Override
        public final void onSeekStart() {
            pageInfoPopover.setVisibility(GONE);
            AnalyticsLogger.logTapItem(ActionKey.PAGE_SLIDER, AnalyticsListSource.QURAN_PAGE);
        }

        @Override
        public final void onSeekMove(SeekBar seekBar) {
            // The bounds are recomputed on every move, so they follow the slider's current height.
            updatePopoverBounds();
            Point newPoint = seekBar.getThumbCenter();
            PageInfoPopoverView pageInfoPopover = AndroidPageSliderView.this.pageInfoPopover;
            // The anchor x is the thumb centre x minus half this view's width. The left margin
            // below then puts the popover's right edge at that x.
            Point2 anchor = new Point2(newPoint.x - AndroidPageSliderView.this.getWidth() / 2, newPoint.y);
            pageInfoPopover.setVisibility(VISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pageInfoPopover.getLayoutParams();
            layoutParams.leftMargin = (int) (anchor.getX() - pageInfoPopover.popoverWidth);
            // Keep the popover inside the track bounds and shift its arrow by the clamped amount.
            double top = (int) (anchor.getY() - pageInfoPopover.popoverHeight / 2.0);
            // With bounds 20 to 980 and a popover height of 100, a thumb y of 40 gives top -10,
            // which is clamped to 20 with a shift of -30. A thumb y of 960 gives top 910, whose
            // bottom at 1010 is past 980, so top becomes 880 with a shift of 30.
            int arrowShift;
            if (top < pageInfoPopover.trackBound.getLower().longValue()) {
                arrowShift = (int) (Math.abs(top - pageInfoPopover.trackBound.getLower().longValue()) * -1.0);
                top = pageInfoPopover.trackBound.getLower().intValue();
            } else if (pageInfoPopover.popoverHeight + top > pageInfoPopover.trackBound.getUpper().longValue()) {
                arrowShift = (int) Math.abs(top + pageInfoPopover.popoverHeight - pageInfoPopover.trackBound.getUpper().longValue());
                top = pageInfoPopover.trackBound.getUpper().intValue() - pageInfoPopover.popoverHeight;
            } else {
                arrowShift = 0;
            }
            layoutParams.topMargin = (int) top;
            pageInfoPopover.setLayoutParams(layoutParams);
            FrameLayout.LayoutParams arrowLayoutParams = (FrameLayout.LayoutParams) pageInfoPopover.arrowView.getLayoutParams();
            // The arrow starts centred and moves by the shift so it still points at the thumb.
            // With a height of 100, an arrow of 20 and a shift of -30, that gives 10.
            double arrowTop = arrowShift + (pageInfoPopover.popoverHeight / 2.0 - pageInfoPopover.arrowHeight / 2.0);
            double arrowTopMargin = pageInfoPopover.cornerRadius * 2.0;
            // Keeps the arrow between twice the corner radius from the top and the same distance
            // from the bottom. With a radius of 8, the allowed range is 16 to 64, so the value 10
            // becomes 16.
            if (!(arrowTop < arrowTopMargin)) {
                if (pageInfoPopover.arrowHeight + arrowTop > pageInfoPopover.popoverHeight - arrowTopMargin) {
                    arrowTopMargin = pageInfoPopover.popoverHeight - arrowTopMargin - pageInfoPopover.arrowHeight;
                } else {
                    arrowTopMargin = arrowTop;
                }
            }
            arrowLayoutParams.topMargin = (int) arrowTopMargin;
            pageInfoPopover.arrowView.setLayoutParams(arrowLayoutParams);

            // The slider value is rounded to the nearest page id, so 12.6 selects page 13.
            Page page = Page.findById(Math.round(seekBar.getValue()));
            pageInfoPopover.page = page;

            // Image pages and the cover show no popover. Other pages fill in the three text lines.
            if (!pageInfoPopover.page.isImagePage() && !pageInfoPopover.page.isCover()) {
                pageInfoPopover.setVisibility(VISIBLE);
                String pageNumberAsText = Strings.Quran.PAGE.value() + ' ' + pageInfoPopover.page.getLocalizedNumber();
                pageInfoPopover.pageText.setText(pageNumberAsText);
                Surah startSurah = pageInfoPopover.page.getStartSurah();
                Language numberLocalizer = AppBootstrap.getAppLanguage();
                // Builds the surah name, then the localized surah number and the first verse
                // number, joined as "name: surah:verse".
                String startingSurahName = startSurah.getLocalizedName() + ": ";
                startingSurahName += numberLocalizer.localizeNumber(startSurah.getNumber());
                startingSurahName += ':';
                startingSurahName += numberLocalizer.localizeNumber(pageInfoPopover.page.getFirstVerse().getNumber());
                pageInfoPopover.surahText.setText(startingSurahName);
                String juzNumberAsText = Strings.Quran.JUZ.value();
                juzNumberAsText += ' ';
                // The juz is reached through the page's hizb.
                juzNumberAsText += numberLocalizer.localizeNumber(pageInfoPopover.page.getHizb().getJuz().getNumber());
                pageInfoPopover.partText.setText(juzNumberAsText);
            } else {
                pageInfoPopover.setVisibility(GONE);
            }

        }

        @Override
        public final void onSeekEnd(SeekBar seekBar) {
            pageInfoPopover.setVisibility(GONE);
            // This uses the same rounding as the move handler, so the page navigated to matches
            // the one last shown in the popover.
            Page page = Page.findById(Math.round(seekBar.getValue()));
            QuranViewFactory.getInstance().navigateToPage(page);
            AnalyticsLogger.logNavigateToPage(page);
        }
    }
}
