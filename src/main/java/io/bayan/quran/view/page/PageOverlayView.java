/*
 * Header bar drawn over a Quran page, between two hairline dividers. The middle shows the start
 * surah's name, the page number and the juz name; search and player buttons sit on the left, and
 * options and bookmark buttons on the right. refresh reads the public page field into the texts
 * and the bookmark icon, then lays everything out at once. setScaleMode runs the same layout with
 * an animation, shrinking the text and hiding the four buttons in MINIMAL mode. One shared
 * TapListener sends taps to search, audio, surah list, juz list, page options or bookmark
 * toggling; pageActive stays false while a navigator screen is open, until pageActiveCallback sets
 * it back.
 */
package io.bayan.quran.view.page;

import io.bayan.common.Language;
import io.bayan.common.device.Platform;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.navigation.QuranNavigator;

public final class PageOverlayView extends Frame {

    /**
     * The button edge is 33 on small screens and 36 otherwise, before scaling; layoutItems works
     * out every button position from it.
     */
    private static final double BUTTON_SIZE = Device.isSmallScreen()
            ? Units.scale(33.0) : Units.scale(36.0);

    private static final Color2 ICON_COLOR = ColorPalette.GRAY;

    /**
     * Two overlay sizes, each a fraction of the navigator margin.
     */
    public enum ScaleMode {
        MAXIMAL(1.0),
        MINIMAL(0.43);

        private static final double MIN_FONT_SIZE_SCALE_FACTOR = 0.85;

        final double mScaleFactor;

        ScaleMode(double scaleFactor) {
            mScaleFactor = scaleFactor;
        }

        /**
         * Rounds up the factor times the navigator margin. With a margin of 50, MAXIMAL gives 50
         * and MINIMAL gives ceil(21.5) = 22.
         */
        public final double getScaledSize() {
            return Math.ceil(mScaleFactor * AppBootstrap.getAppComponent().getNavigator().getMargin());
        }
    }

    /**
     * Must be set by the caller before refresh or setScaleMode. While it is null, both do nothing
     * and taps are ignored.
     */
    public Page page;


    private static final double LARGE_TEXT_SIZE = Units.scale(27.0);
    private static final double SMALL_TEXT_SIZE = Units.scale(21.0);

    private SimpleLinearView topDivider;
    private SimpleLinearView bottomDivider;
    private FormView searchButton;
    private FormView playerButton;
    private BoundedView pageNumberText;
    /**
     * False while a screen opened from the overlay is showing; pageActiveCallback restores it on
     * both success and error. Player and bookmark taps leave it unchanged.
     */
    public boolean pageActive = true;
    /**
     * The current mode; change it through setScaleMode so the layout follows.
     */
    public ScaleMode scaleMode = ScaleMode.MAXIMAL;
    private FormView surahName;
    private FormView juzName;
    private FormView optionsButton;
    private FormView bookmarkButton;

    /**
     * Gives each child only its fixed look. Positions come from layoutItems, so nothing is placed
     * until refresh runs with a page.
     */
    public PageOverlayView() {
        super(ThemeFactory.getSceneFactory());

        setTag(1232);
        setCursor(ColorPalette.lightGray);

        topDivider = ThemeFactory.createSimpleLinearView();
        topDivider.setCursor(ColorPalette.lightGrey);
        topDivider.setHeight(Units.scale(1.0));
        addChild(topDivider);

        bottomDivider = ThemeFactory.createSimpleLinearView();
        bottomDivider.setCursor(ColorPalette.lightGrey);
        bottomDivider.setHeight(Units.scale(1.0));
        addChild(bottomDivider);

        searchButton = ThemeFactory.createFormView();
        searchButton.setTextStyle(NoticeIcon.SEARCH);
        searchButton.setAlignment(ICON_COLOR);
        searchButton.setAlignment(ModeFlags.MODE_TWO);
        searchButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        addChild(searchButton);

        playerButton = ThemeFactory.createFormView();
        playerButton.setTextStyle(NoticeIcon.PLAYER);
        playerButton.setAlignment(ICON_COLOR);
        playerButton.setAlignment(ModeFlags.MODE_TWO);
        playerButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        addChild(playerButton);

        surahName = ThemeFactory.createFormView();
        surahName.setFontType(TextView2.FontType.CUSTOM);
        surahName.setTextSize(LARGE_TEXT_SIZE);
        surahName.setAlignment(ModeFlags.MODE_TWO);
        surahName.setStyle(Color2.DARK_GRAY);
        surahName.setVerticalSizing(ModeFlags.MODE_TWO);
        addChild(surahName);

        pageNumberText = ThemeFactory.createTextStyle();
        pageNumberText.setFontType(TextView2.FontType.CUSTOM);
        pageNumberText.setTextSize(SMALL_TEXT_SIZE);
        pageNumberText.setAlignment(ModeFlags.MODE_TWO);
        pageNumberText.setStyle(Color2.DARK_GRAY);
        addChild(pageNumberText);

        juzName = ThemeFactory.createFormView();
        juzName.setFontType(TextView2.FontType.CUSTOM);
        juzName.setTextSize(LARGE_TEXT_SIZE);
        juzName.setAlignment(ModeFlags.MODE_TWO);
        juzName.setStyle(Color2.DARK_GRAY);
        juzName.setVerticalSizing(ModeFlags.MODE_TWO);
        addChild(juzName);

        optionsButton = ThemeFactory.createFormView();
        optionsButton.setTextStyle(NoticeIcon.FONT);
        optionsButton.setAlignment(ICON_COLOR);
        optionsButton.setAlignment(ModeFlags.MODE_TWO);
        optionsButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        addChild(optionsButton);

        bookmarkButton = ThemeFactory.createFormView();
        bookmarkButton.setTextStyle(NoticeIcon.BOOKMARK);
        bookmarkButton.setAlignment(ICON_COLOR);
        bookmarkButton.setAlignment(ModeFlags.MODE_TWO);
        bookmarkButton.setSize(BUTTON_SIZE, BUTTON_SIZE);
        addChild(bookmarkButton);

        // Either outcome from a navigator screen marks the page active again, so an error does not
        // leave pageActive stuck at false.
        pageActiveCallback = new ValueCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean value) {
                pageActive = true;
            }

            @Override
            public void onError(Exception error) {
                pageActive = true;
            }
        };
        tapListener = new TapListener();

        // All six views share one listener, which tells them apart by comparing the sender with
        // each field.
        searchButton.addListener(EventType.TAP, tapListener);
        playerButton.addListener(EventType.TAP, tapListener);
        surahName.addListener(EventType.TAP, tapListener);
        juzName.addListener(EventType.TAP, tapListener);
        optionsButton.addListener(EventType.TAP, tapListener);
        bookmarkButton.addListener(EventType.TAP, tapListener);
    }

    /**
     * The surah name and the juz word are always taken in Arabic; only the digits depend on
     * settings.
     */
    public final void refresh() {
        if (page != null) {
            final Surah surah = page.getStartSurah();
            surahName.setText(surah.getNameIn(Language.ARABIC));

            final Juz juz = page.getHizb().getJuz();
            // With the original mushaf page setting on, the juz number is turned into Arabic
            // digits; otherwise it follows the app language's number format.
            juzName.setText(String.format("%s %s", Strings.Quran.JUZ.value(Language.ARABIC),
                    AppSettings.getInstance().getOriginalMushafPage() ? MathUtils.toArabicDigits(String.valueOf(juz.getNumber())) : AppBootstrap.getAppLanguage().localizeNumber(juz.getNumber())));
            // The page number follows the same digit rule.
            final String text = AppSettings.getInstance().getOriginalMushafPage() ? MathUtils.toArabicDigits(String.valueOf(page.getNumber())) : page.getLocalizedNumber();
            pageNumberText.setText(text);

            updateBookmarkButton();

            // A duration of 0 applies the new layout at once.
            layoutItems(0);
        }
    }

    /**
     * The mode is stored first, because layoutItems reads scaleMode for sizes, alpha values and
     * margins.
     */
    public final void setScaleMode(final ScaleMode scaleMode, final long duration) {
        this.scaleMode = scaleMode;
        layoutItems(duration);
    }

    /**
     * Uses the filled, sand-coloured icon when a bookmark exists for the page, and the plain gray
     * icon otherwise.
     */
    private void updateBookmarkButton() {
        if (Bookmark.findPageBookmark(page) != null) {
            bookmarkButton.setTextStyle(NoticeIcon.BOOKMARK_SELECTED);
            bookmarkButton.setAlignment(ColorPalette.SAND);
        } else {
            bookmarkButton.setTextStyle(NoticeIcon.BOOKMARK);
            bookmarkButton.setAlignment(ICON_COLOR);
        }
        // The alpha is (factor - 0.43) / 0.43, which is 0 in MINIMAL and about 1.33 in MAXIMAL,
        // animated over a fixed 500.
        bookmarkButton.animateAlpha(1 * (scaleMode.mScaleFactor - ScaleMode.MINIMAL.mScaleFactor) * (1 / ScaleMode.MINIMAL.mScaleFactor), 500);
    }

    /**
     * Lays out against the content frame and moves each child over the given duration. Later steps
     * read the frames of views placed earlier, so the order of the blocks matters.
     */
    private void layoutItems(final long duration) {
        if (page != null) {
            final Bounds contentFrame = getContentFrame();

            // Both dividers span the full width: one sits at the top and one is flush with the
            // bottom edge.
            topDivider.setWidth(contentFrame.getWidth());
            topDivider.animateOrigin(new Point2(0, 0), duration, null);

            bottomDivider.animateFrame(new Bounds(0,
                            contentFrame.getBottom() - bottomDivider.getHeight(),
                            contentFrame.getWidth(), bottomDivider.getHeight()), duration, null
            );

            // scaleFactor drives elevation, and marginScale sets the downward nudge for the name
            // labels on platforms other than iOS. For a view 60 high, marginRatio is 60 * 1 * 0.05
            // = 3 in MAXIMAL and 60 * 0.7 * 0.001 = 0.042 in MINIMAL.
            final double scaleFactor = scaleMode == ScaleMode.MINIMAL ? 0.7 : 1;
            // Shrinks the fitted name text to 80% on iOS and to 70% elsewhere.
            final double TEXT_FONT_CORRECTION_FACTOR = Platform.isIos() ? 0.8 : 0.7;
            final double marginScale = scaleMode == ScaleMode.MINIMAL ? 0.001 : 0.05;
            final double marginRatio = getHeight() * scaleFactor * marginScale;

            // Layout the page number
            MutableContentBox box = new MutableContentBox();
            final Size textSize = pageNumberText.measureForWidth(contentFrame.getWidth());
            // The box is 15% wider than the measured number text and is centered on the frame; on
            // iOS it is moved down by a tenth of SMALL_TEXT_SIZE.
            box.setSize(new Size(textSize.getWidth() * 1.15, textSize.getHeight()));
            if (Platform.isIos()) {
                box.centerAt(contentFrame.getCenter().toMutable().translateY(0.1 * SMALL_TEXT_SIZE));
            } else {
                box.centerAt(contentFrame.getCenter().toMutable().translateY(0));
            }
            pageNumberText.animateFrame(
                    box, duration, null
            );

            // Layout the search button
            final int MARGIN_LEFT = (int) Math.max(BUTTON_SIZE / 2, contentFrame.getWidth() * 0.06);
            box.setSize(BUTTON_SIZE, BUTTON_SIZE);
            // The search button's center x is the larger of half a button and 6% of the width,
            // truncated to int; for a width of 400 and BUTTON_SIZE 36 that is max(18, 24) = 24.
            // The box keeps the button size set above for all four buttons and is only
            // re-centered.
            box.centerAt(new Point2(MARGIN_LEFT,
                    contentFrame.getCenter().getY()));
            searchButton.animateFrame(box, duration, null);

            // Layout the player button
            final int MARGIN_LEFT_2 = (int) Math.max(BUTTON_SIZE + (BUTTON_SIZE / 2), contentFrame.getWidth() * 0.15);
            // The player button's center is max(1.5 buttons, 15% of the width), which is max(54,
            // 60) = 60 in the same example.
            box.centerAt(new Point2(MARGIN_LEFT_2,
                    contentFrame.getCenter().getY()));
            playerButton.animateFrame(box, duration, null);

            // Layout the options button
            final int MARGIN_RIGHT = (int) Math.min(contentFrame.getWidth() - BUTTON_SIZE - (BUTTON_SIZE / 2), contentFrame.getWidth() * 0.85);
            // The options button's center is min(width minus 1.5 buttons, 85% of the width), which
            // is min(346, 340) = 340.
            box.centerAt(new Point2(MARGIN_RIGHT,
                    contentFrame.getCenter().getY()));
            optionsButton.animateFrame(box, duration, null);

            // Layout the bookmark button
            final int MARGIN_RIGHT_2 = (int) Math.min(contentFrame.getWidth() - (BUTTON_SIZE / 2), contentFrame.getWidth() * 0.94);
            // The bookmark button's center is min(width minus half a button, 94% of the width),
            // which is min(382, 376) = 376, so on narrow widths the buttons stay inside the frame.
            box.centerAt(new Point2(MARGIN_RIGHT_2,
                    contentFrame.getCenter().getY()));
            bookmarkButton.animateFrame(box, duration, null);

            // Layout the Juz name view
            final MutableContentBox juzNameBox = new MutableContentBox(
                    pageNumberText.getBoundsRect().getRight(),
                    0,
                    optionsButton.getX() - pageNumberText.getBoundsRect().getRight(),
                    contentFrame.getHeight());

            // The juz box runs from the page number's right edge to the options button's x, so
            // both must be placed first. The text is fitted by scaling its current size by box
            // width over measured width, capped at LARGE_TEXT_SIZE, then corrected. For example, a
            // 120-wide box with text measuring 150 at size 27 gives 120 / 150 * 27 = 21.6, which
            // becomes 15.12 after the 0.7 factor.
            double juzTextSize = Math.min(juzNameBox.getWidth() / juzName.measureForWidth(juzNameBox.getWidth()).getWidth() * juzName.getTextSize(), LARGE_TEXT_SIZE) * TEXT_FONT_CORRECTION_FACTOR;
            // On iOS the box moves down by a tenth of the fitted size; on other platforms it moves
            // down by marginRatio.
            if (Platform.isIos()) {
                juzNameBox.centerAt(juzNameBox.getCenter().toMutable().translateY(0.1 * juzTextSize));
            } else {
                juzNameBox.centerAt(juzNameBox.getCenter().toMutable().translateY(marginRatio));
            }
            // The next layout measures with this size, so each fit ratio is taken against the size
            // applied last time.
            juzName.setTextSize(juzTextSize);
            juzName.animateFrame(juzNameBox, duration, null);

            // Layout the Surah name view
            final MutableContentBox surahNameBox = new MutableContentBox(playerButton.getBoundsRect().getRight(), 0, pageNumberText.getX() - playerButton.getBoundsRect().getRight(), contentFrame.getHeight());
            // The surah name uses the same fitting, in the gap between the player button's right
            // edge and the page number's x.
            final double surahNameTextSize = Math.min(surahNameBox.getWidth() / surahName.measureForWidth(surahNameBox.getWidth()).getWidth() * surahName.getTextSize(), LARGE_TEXT_SIZE) * TEXT_FONT_CORRECTION_FACTOR;
            if (Platform.isIos()) {
                surahNameBox.centerAt(surahNameBox.getCenter().toMutable().translateY(0.1 * surahNameTextSize));
            } else {
                surahNameBox.centerAt(surahNameBox.getCenter().toMutable().translateY(marginRatio));
            }
            surahName.setTextSize(surahNameTextSize);
            surahName.animateFrame(surahNameBox, duration, null);

            // All seven children share the mode's scaleFactor: 0.7 in MINIMAL and 1 otherwise.
            juzName.animateElevation(scaleFactor, duration);
            surahName.animateElevation(scaleFactor, duration);
            pageNumberText.animateElevation(scaleFactor, duration);
            searchButton.animateElevation(scaleFactor, duration);
            playerButton.animateElevation(scaleFactor, duration);
            optionsButton.animateElevation(scaleFactor, duration);
            bookmarkButton.animateElevation(scaleFactor, duration);

            // In MINIMAL the text stays visible at 80% while the buttons below fade to 0, which is
            // why TapListener ignores button taps in that mode.
            juzName.animateAlpha((scaleMode == ScaleMode.MINIMAL ? .8 : 1), duration);
            surahName.animateAlpha((scaleMode == ScaleMode.MINIMAL ? .8 : 1), duration);
            pageNumberText.animateAlpha((scaleMode == ScaleMode.MINIMAL ? .8 : 1), duration);

            searchButton.animateAlpha((scaleMode == ScaleMode.MINIMAL ? 0.0 : 1.0), duration);
            playerButton.animateAlpha((scaleMode == ScaleMode.MINIMAL ? 0.0 : 1.0), duration);
            optionsButton.animateAlpha((scaleMode == ScaleMode.MINIMAL ? 0.0 : 1.0), duration);
            bookmarkButton.animateAlpha((scaleMode == ScaleMode.MINIMAL ? 0.0 : 1.0), duration);
        }
    }

    /**
     * Posts to the UI thread, which then posts to a background thread, so the callback runs on a
     * background thread; a null callback is skipped.
     */
    @Override
    public final void attachCallback(final VoidCallback callback) {
        TaskScheduler.runOnUi(new Runnable() {

            @Override
            public void run() {
                TaskScheduler.runOnBackground(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }

    private ValueCallback<Boolean> pageActiveCallback;

    private TapListener tapListener;

    /**
     * Handles taps for all six views and always returns true.
     */
    private final class TapListener implements Item.ItemFilter {

        @Override
        public boolean accept(final Item sender, final EventBus.EventKey key, final int tag, final Event params) {
            // Needs a page. In MINIMAL mode only the surah and juz names respond, since the
            // buttons are invisible.
            if (page != null
                    && ((scaleMode != ScaleMode.MINIMAL) || /* The buttons are hidden in the minimal mode */
                    (sender != searchButton && sender != playerButton && sender != optionsButton && sender != bookmarkButton))) {
                if (sender == searchButton) {
                    AnalyticsLogger.logTapItem(ActionKey.SEARCH, AnalyticsListSource.QURAN_PAGE);
                    pageActive = false;
                    // pageActive goes false just before a navigator screen opens; the surah list,
                    // juz list and page options branches follow the same pattern.
                    Navigator.showSearch(sender, pageActiveCallback);
                } else if (sender == playerButton) {
                    AnalyticsLogger.logTapItem(ActionKey.PLAYER, AnalyticsListSource.QURAN_PAGE);
                    final QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
                    navigator.toggleAudioPanel();
                    // The panel state is read after the toggle, so the logged value is the new
                    // visibility.
                    AnalyticsLogger.logAudioPlayerVisibility(navigator.isAudioPanelShown());
                } else if (sender == surahName) {
                    AnalyticsLogger.logTapItem(ActionKey.SURAH_NAME, AnalyticsListSource.QURAN_PAGE);
                    AnalyticsLogger.logSurahView();
                    pageActive = false;
                    Navigator.showSurahList(sender, page, pageActiveCallback);
                } else if (sender == juzName) {
                    AnalyticsLogger.logTapItem(ActionKey.JUZ_NAME, AnalyticsListSource.QURAN_PAGE);
                    AnalyticsLogger.logJuzView();
                    pageActive = false;
                    Navigator.showPartList(sender, page, pageActiveCallback);
                } else if (sender == optionsButton) {
                    AnalyticsLogger.logTapItem(ActionKey.PAGE_OPTIONS, AnalyticsListSource.QURAN_PAGE);
                    pageActive = false;
                    Navigator.showPageOptions(sender, pageActiveCallback);
                } else if (sender == bookmarkButton) {
                    AnalyticsLogger.logTapItem(ActionKey.BOOKMARK, AnalyticsListSource.QURAN_PAGE);
                    final Bookmark bookmark = Bookmark.getBookmarkForPage(page);
                    // Adds a bookmark when none exists and deletes the existing one otherwise; the
                    // icon is then refreshed to match.
                    if (bookmark == null) {
                        AnalyticsLogger.logPageBookmarked(page);
                        Bookmark.addPageBookmark(page);
                    } else {
                        AnalyticsLogger.logPageUnbookmark(page, AnalyticsListSource.QURAN_PAGE);
                        bookmark.delete();
                    }
                    updateBookmarkButton();
                }
            }
            return true;
        }
    }

    /**
     * Switches the player button between the selected icon in pine green and the plain icon in
     * gray; its position and alpha are not touched.
     */
    public final void setPlayerActive(boolean active) {
        if (active) {
            playerButton.setTextStyle(NoticeIcon.PLAYER_SELECTED);
            playerButton.setAlignment(ColorPalette.PINE_GREEN);
        } else {
            playerButton.setTextStyle(NoticeIcon.PLAYER);
            playerButton.setAlignment(ICON_COLOR);
        }
    }
}
