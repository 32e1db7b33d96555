/*
 * On a long press over the Quran text, this view cuts a snapshot of the content layer just below
 * the focused word or verse marker. It slides the two halves apart and opens a gap that holds a
 * panel. The panel shows verse content, the word-by-word content of the pressed line, or an access
 * notice when words are locked. Four items supplied by subclasses form bars along the edges of the
 * gap. The state shared between steps is the focused layout, the mode, the split line and the
 * preview box. A tap or other gesture outside the panel animates every piece back to the split
 * line. The animating flag keeps a show and a dismiss from overlapping.
 */
package io.bayan.quran.view.k;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.hittest.Placement;
import io.bayan.common.layout.HitTester;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.Offset;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.ItemGroup;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.content.block.VerseContentBlock;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.card.FeatureCard;
import io.bayan.quran.layout2.LineItem;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.layout.word.PaddingLayout;
import io.bayan.quran.content.source.WordContentSource;
import io.bayan.quran.layout.word.WordContentRowLayout;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.GestureType;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.service.tip.Tips;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.content.ContentBlockView;
import io.bayan.quran.view.content.ContentLayoutPresenter;
import io.bayan.quran.view.content.ContentType;
import io.bayan.quran.view.content.ContentView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.content.WordsContentPresenter;
import io.bayan.quran.view.navigation.QuranNavigator;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotView extends ContentBlockView implements HitTester {
    /**
     * Applied through setCursor to this view, the panel and the notice view.
     */
    private static final Color2 BACKGROUND_COLOR = new Color2(242, 242, 236);

    @Weak
    protected QuranNavigator navigator;
    /**
     * Supplies the page, the scale, hit testing and word layouts; it must be set before the first
     * long press.
     */
    protected QuranContentView quranContent; // Current quran text view
    /**
     * Created the first time a notice is needed and reused on later shows.
     */
    protected NoticeView noticeView;
    /**
     * Reference to the content-layer region cut by showSnapshot; it is replaced on each show.
     */
    protected ItemGroup snapshot;
    /**
     * Upper group produced by cutting the snapshot at splitY; it slides up to uncover the gap and
     * returns to y 0 on dismiss.
     */
    protected ItemGroup topPart;
    /**
     * Lower group from the same cut; it slides down below the gap and returns to splitY on
     * dismiss.
     */
    protected ItemGroup bottomPart;
    /**
     * Either a verse ContentLayoutPresenter or a WordsContentPresenter, depending on mode; it is
     * swapped only through setCurrentContent.
     */
    protected ContentBlockView currentContent;
    /**
     * Hosts currentContent inside the gap. Its frame is the preview box, and its position acts as
     * the content's scroll offset.
     */
    protected Painter panel;
    protected Item centerItem;
    protected Item leftItem;
    protected Item rightItem;
    protected Item bottomItem;
    /**
     * Y of the cut in this view's coordinates. Dismissal animates the parts and bars back to it,
     * and long presses use it to map moved points back onto the text.
     */
    protected double splitY;
    /**
     * While true, the notice replaces the panel, so any tap dismisses.
     */
    protected boolean noticeActive;
    /**
     * Holds a ContentMode value; it stays 0 until a long press first hits a word or verse marker.
     */
    protected int mode;
    protected boolean snapshotShown;
    /**
     * Set at the start of show or dismiss and cleared only in the animation callbacks, or on the
     * early abort in showSnapshot.
     */
    protected boolean animating;
    /**
     * Frame of the gap computed by showSnapshot; positionBars and applyModeOffset reuse it
     * afterwards.
     */
    protected MutableContentBox previewBox;
    /**
     * Layout in quranContent of the focused word or verse marker. The split line, the bar
     * positions and the word selection all derive from it.
     */
    protected WordLayout focusLayout;

    /**
     * The host passed to the constructor, recovered by casting the inherited content view.
     */
    public SnapshotHost getSnapshotHost() {
        return (SnapshotHost) super.getContentView();
    }

    @Override
    public ContentView getContentView() {
        return getSnapshotHost();
    }

    @Override
    public Scene getContent() {
        return getSnapshotHost();
    }

    /**
     * Children are added as the panel first, then the four factory items. The factories are called
     * from this constructor, so a subclass override runs before that subclass's own field
     * initializers.
     */
    public SnapshotView(SnapshotHost host) {
        super(host);
        setCursor(BACKGROUND_COLOR);
        panel = ThemeFactory.createPainter();
        panel.setCursor(BACKGROUND_COLOR);
        addChild(panel);
        centerItem = createCenterItem();
        addChild(centerItem);
        leftItem = createLeftItem();
        addChild(leftItem);
        rightItem = createRightItem();
        addChild(rightItem);
        bottomItem = createBottomItem();
        addChild(bottomItem);
    }

    /**
     * Each factory is called once, from the constructor. The height difference between the center
     * and left items becomes the bar gap used for the split and bar placement.
     */
    public abstract Item createCenterItem();

    public abstract Item createLeftItem();

    public abstract Item createRightItem();

    public abstract Item createBottomItem();

    public final void setNavigator(QuranNavigator navigator) {
        this.navigator = navigator;
    }

    public final void setQuranContentView(QuranContentView quranContent) {
        this.quranContent = quranContent;
    }

    public final boolean isSnapshotShown() {
        return snapshotShown;
    }

    /**
     * Returns VERSE_CONTENT or WORDS_CONTENT, or 0 before any selection.
     */
    public final int getMode() {
        return mode;
    }

    /**
     * Removes the previous content from the panel first, so the panel holds only one content view
     * at a time.
     */
    private void setCurrentContent(ContentBlockView content) {
        if (currentContent != null) {
            panel.removeChild(currentContent);
        }

        currentContent = content;
        panel.addChild(currentContent);
    }

    /**
     * Overridden only to make the inherited behavior final for subclasses.
     */
    @Override
    public final void bringToFront2() {
        super.bringToFront2();
    }

    /**
     * Show snapshot with splitting line passing through view
     *
     * @param showNotice Whether to show notice in snapshot
     */
    private void showSnapshot(boolean showNotice) {
        // Repeated long presses during an animation are ignored rather than queued.
        if (animating) {
            return;
        }

        // Current text view is null
        if (currentContent == null) {
            Logger.error("Content view is null when trying to show instant content view");
            return;
        }

        // Set before any work. Only the fewer-than-two-parts abort below resets it; otherwise the
        // onDone callback clears it when the bottom item finishes moving.
        animating = true;

        final Bounds focusBounds = getFocusBounds();

        // Get whole text view
        final NavigationFrame contentLayer = navigator.getContentLayer();
        // This view's frame in content-layer coordinates, so y 0 of the snapshot lines up with
        // this view's top.
        final MutableContentBox snapshotBox = getFrameRelativeTo(contentLayer).toMutable();
        // Extend the snapshot by twice the height of the focused item
        snapshotBox.setHeight(snapshotBox.getHeight() + focusLayout.toLayout().getHeight() * 2.0);
        // Take snapshot of whole text view
        snapshot = contentLayer.wrapInRef(snapshotBox);

        // Split below the selected verse or word, leaving room for the bars
        final double scale = quranContent.getScale();
        // Example: focus y 100 and height 30 give 130. With scale 2 and a bar gap of 12, max(0.5,
        // 12) adds 12, giving 142. Ceil keeps 142, and it is then capped at the snapshot height.
        splitY = focusBounds.getY() + focusBounds.getHeight();
        splitY += Math.max(0.25 * scale, getBarGap());
        splitY = Math.ceil(splitY);
        splitY = Math.min(splitY, snapshot.getHeight()); // Won't be larger than snapshot height

        // Split parts of snapshot text view
        final List<ItemGroup> parts = snapshot.childrenAt(splitY);
        // A cut that yields no lower half cannot open a gap. The flag is released so a later press
        // can try again.
        if (ListUtils.size(parts) < 2) {
            Logger.error("Splitted snapshot views are less than two!");
            animating = false;
            return;
        }

        // Remove old parts if they exist
        if (topPart != null) {
            // Both parts are always assigned together, so a non-null topPart means bottomPart from
            // the previous show is also attached.
            removeChild(topPart);
            removeChild(bottomPart);
        }

        topPart = parts.get(0);
        // The halves are restacked from y 0 with no gap, matching their place before the cut.
        topPart.setY(0);

        bottomPart = parts.get(1);
        bottomPart.setY(topPart.getY() + topPart.getHeight());

        // Get container width
        final double panelWidth = getWidth() - 0;
        // A quarter of this view's height, rounded up; for example, 801 gives 201.
        double previewPanelHeight = Math.ceil(getHeight() * 0.25);

        // Size current content view to the panel and detach its callback
        currentContent.setX(0);
        currentContent.setY(0);
        currentContent.setWidth(panelWidth);
        currentContent.attachCallback(null);
        // laid out at the panel's width, which gives its height
        currentContent.performLayout(null);

        // Preview panel is no higher than the content
        if (previewPanelHeight > currentContent.getHeight()) {
            previewPanelHeight = currentContent.getHeight();
        }
        // Centered on the split line. With splitY 300 and a height of 200, the box starts at y
        // 200.
        previewBox = new MutableContentBox(0,
                splitY - previewPanelHeight / 2,
                panelWidth,
                previewPanelHeight);

        // Keep the preview panel
        // 1. below the minimum top position
        final double pixelHeight = scale;
        // The top is kept at least the focus height plus half a pixel, capped at splitY. Example:
        // focus height 40 and scale 2 give 41, so a box starting at 10 is moved to 41.
        final double headItemMaxY = Math.min(splitY, focusLayout.toLayout().getHeight() + pixelHeight / 2);
        if (previewBox.getY() < headItemMaxY) {
            previewBox.setOriginY(headItemMaxY);
        }

        // 2. inside this view
        else if (previewBox.getY() + previewBox.getHeight() > getHeight()) {
            // This is an else branch, so a box already pushed down by the first clamp is not
            // pulled back up here.
            previewBox.setOriginY(getHeight() - previewBox.getHeight());
        }

        // Show notice if needed
        if(showNotice) {
            final NoticeView dimView;
            // The notice starts at the preview height; it is resized to its content height below.
            if (noticeView == null) {
                // Add notice view when first time to show it
                dimView = new NoticeView(ProductFeature.WORDS, false);
                dimView.setCursor(BACKGROUND_COLOR);
                dimView.setHeight(previewBox.getHeight());
                addChild(dimView);
                noticeView = dimView;
            } else {
                dimView = noticeView;
            }

            // A scaled margin of 10 is kept on every side of the notice inside the gap.
            final double margin = Units.scale(10);
            dimView.setWidth(previewBox.getWidth() - 2 * margin);

            // The notice height is read after its width is set, then the preview box is rebuilt at
            // that height plus both margins. The gap therefore fits the notice, not the
            // quarter-height panel.
            final double height = dimView.getContentSize().getHeight();
            dimView.setHeight(height);
            previewBox = new MutableContentBox(previewBox.getX(),
                    previewBox.getY(),
                    previewBox.getWidth(),
                    height + 2 * margin);

            // Set origin of notice view
            dimView.setOrigin(new Point2(previewBox.getX() + margin, previewBox.getY() + margin));

            // Re-attaches a notice that a previous no-notice show removed.
            if (dimView.getParent() == null) {
                addChild(dimView);
            }

            // The panel stays detached while the notice is active; a later no-notice show adds it
            // back.
            removeChild(panel);
            noticeActive = true;
        } else {
            // Remove notice view if present and show the panel instead
            if (noticeView != null) {
                removeChild(noticeView);
            }

            // Re-attaches the panel after a previous show replaced it with the notice.
            if (panel.getParent() == null) {
                addChild(panel);
            }

            noticeActive = false;
        }

        // Set content box for magnifier drawer
        panel.setFrame(previewBox);
        // The frame stays the preview box while the size value takes the content's full size;
        // applyModeOffset then positions the content within that frame.
        panel.setSizeValue(currentContent.getBoundsRect().getSize());

        // Set magnifier drawer offset according to current mode and current content view
        applyModeOffset();

        // The parts are attached last, after being removed at the start of this show, so one copy
        // of each is present.
        addChild(topPart);
        addChild(bottomPart);

        // Dismissal's onDone hides both again.
        setHidden(false);
        panel.setHidden(false);
        bringToFront();

        // Position "..." buttons
        positionBars(focusBounds.getCenter().getX());

        // Animate snapshot movement on both sides
        final VoidCallback onDone = new VoidCallback() {

            @Override
            public final void onSuccess() {
                animating = false;

                Tips.setOffset(0f);
            }

            @Override
            public final void onError(Exception e) {
                animating = false;

                Tips.setOffset(0f);
            }
        };

        // Raised after the parts were added so the bars stay above the moving halves.
        leftItem.bringToFront();
        rightItem.bringToFront();
        bottomItem.bringToFront();
        centerItem.bringToFront(); // Keep center button always in top level layer

        // Dismissal uses the same 250 duration, so closing mirrors opening.
        int animationDuration = 250;

        // Top ItemGroup animation
        final Point2 topPartDestP = new Point2(topPart.getX(), previewBox.getY() - topPart.getHeight());
        topPart.animateOrigin(topPartDestP, animationDuration, null);

        // Place center item on snapshot splitter line
        centerItem.setY(splitY - getBarGap());
        final Point2 centerItemDestP = new Point2(centerItem.getX(), previewBox.getY() - getBarGap());
        centerItem.setAlpha(0);
        centerItem.animateOrigin(centerItemDestP, animationDuration);
        centerItem.animateAlpha(1, animationDuration);

        // The side bars start on the split line and ride up with the top edge of the gap.
        leftItem.setY(splitY);
        final Point2 leftItemDestP = new Point2(leftItem.getX(), previewBox.getY());
        leftItem.animateOrigin(leftItemDestP, animationDuration);

        rightItem.setY(splitY);
        final Point2 rightItemDestP = new Point2(rightItem.getX(), previewBox.getY());
        rightItem.animateOrigin(rightItemDestP, animationDuration);

        // Bottom ItemGroup animation
        final Point2 bottomPartDestP = new Point2(bottomPart.getX(), previewBox.getY() + previewBox.getHeight());
        bottomPart.animateOrigin(bottomPartDestP, animationDuration, null);

        // Matched to the gap's width; its destination keeps its bottom flush with the gap's bottom
        // edge.
        bottomItem.setX(previewBox.getX());
        bottomItem.setY(splitY - bottomItem.getHeight());
        bottomItem.setWidth(previewBox.getWidth());
        final Point2 bottomItemDestP = new Point2(bottomItem.getX(), previewBox.getY() + previewBox.getHeight() - bottomItem.getHeight());
        // Every animation runs for the same 250, so the callback on this last one marks the end of
        // the whole transition.
        bottomItem.animateOrigin(bottomItemDestP, animationDuration, onDone);

        // Called as soon as the animations are started, not when they finish.
        navigator.onSnapComplete();

        // Reached only on a full show; every early return leaves the previous value in place.
        snapshotShown = true;
    }

    /**
     * Updates an open snapshot without cutting again. A long press on the same line passes true to
     * recenter the panel on the new word. A tap inside the panel passes false to keep the current
     * scroll.
     */
    private void refreshSnapshot(boolean animated) {
        if (animated) {
            // Reset panel offset
            applyModeOffset();
        }
        
        // Change selection
        if (mode == ContentMode.WORDS_CONTENT) {
            // The local cast shadows the field; it is valid only in words mode.
            WordsContentPresenter currentContent = (WordsContentPresenter) SnapshotView.this.currentContent;
            currentContent.selectWord(focusLayout.getWord());
        }

        snapshot.refresh();
        topPart.refresh();

        // Change words count buttons X position
        final Bounds focusBounds = getFocusBounds();
        if (focusBounds != null) {
            positionBars(focusBounds.getCenter().getX());
        }
    }

    /**
     * Reverses showSnapshot: every piece returns to where it sat on the split line over 250. It
     * reads topPart, bottomPart and splitY, so it expects an earlier successful show.
     */
    public final void dismissSnapshot() {
        if (animating) {
            return;
        }

        animating = true;
        // Cleared immediately, so a long press during the closing animation treats the snapshot as
        // already gone.
        snapshotShown = false;

        // Both outcomes hide the view and panel, release the flag and close any word popover.
        final VoidCallback onDone = new VoidCallback() {

            @Override
            public final void onSuccess() {
                setHidden(true);
                panel.setHidden(true);
                animating = false;

                // Dismiss popup potentially existing
                navigator.showWordPopover(null);
            }

            @Override
            public final void onError(Exception e) {
                setHidden(true);
                panel.setHidden(true);
                animating = false;

                // Dismiss popup potentially existing
                navigator.showWordPopover(null);

            }
        };

        final Point2 topPartDestP = new Point2(topPart.getX(), 0);
        topPart.animateOrigin(topPartDestP, 250, null);

        final Point2 centerItemDestP = new Point2(centerItem.getX(), splitY - getBarGap());
        centerItem.animateOrigin(centerItemDestP, 250);
        centerItem.animateAlpha(0, 250);

        final Point2 leftItemDestP = new Point2(leftItem.getX(), splitY);
        leftItem.animateOrigin(leftItemDestP, 250);

        final Point2 rightItemDestP = new Point2(rightItem.getX(), splitY);
        rightItem.animateOrigin(rightItemDestP, 250);

        final Point2 bottomPartDestP = new Point2(bottomPart.getX(), splitY);
        bottomPart.animateOrigin(bottomPartDestP, 250, null);

        final Point2 bottomItemDestP = new Point2(bottomItem.getX(), splitY - bottomItem.getHeight());
        bottomItem.animateOrigin(bottomItemDestP, 250, onDone);

        // Dismiss selection
        navigator.onClearSelection();
        navigator.clearHighlight();
        navigator.onScrollStarted();
    }

    /**
     * The center item is centered on the focus x, and the side bars fill the preview width on
     * either side. Example: with preview x 0 and width 400, center width 40 and focus x 200,
     * center x is 180. The left bar covers 0 to 180, and the right bar starts at 220 with width
     * 180.
     */
    private void positionBars(double focusBoundsCenterX) {
        centerItem.setX(focusBoundsCenterX - centerItem.getWidth() / 2);

        leftItem.setX(previewBox.getX());
        leftItem.setWidth(centerItem.getX() - leftItem.getX());

        rightItem.setX(centerItem.getX() + centerItem.getWidth());
        rightItem.setWidth(previewBox.getX() + previewBox.getWidth() - rightItem.getX());
    }

    /**
     * Example: a center height of 30 and a left height of 10 give 20. The center item placed 20
     * above the gap's top then ends at +10, level with the bottom of the 10-high side bars.
     */
    private double getBarGap() {
        return centerItem.getHeight() - leftItem.getHeight();
    }

    /**
     * In words mode, the panel scrolls so the focused word's center sits at the panel's middle,
     * clamped to the range 0 to content height minus panel height. Example: with word center 300,
     * panel 200 and content 500, min(200, 300) is 200. With word center 50 the value is -50, which
     * becomes 0. If the word is not found, the offset is left unchanged. Verse mode always scrolls
     * to the top.
     */
    private void applyModeOffset() {
        if (mode == ContentMode.WORDS_CONTENT) {
            final WordsContentPresenter wordsContent = (WordsContentPresenter) currentContent;
            final WordLayout wordItem = wordsContent.findWord(focusLayout.getWord());
            if (wordItem == null) {
                return;
            }

            final double offset = Math.min(wordItem.toLayout().getCenter().getY() - panel.getHeight() / 2,
                    currentContent.getHeight() - panel.getHeight());
            setPanelOffset(Math.max(offset, 0));
        } else if (mode == ContentMode.VERSE_CONTENT) {
            setPanelOffset(0);
        }
    }

    /**
     * The scroll offset is applied as the panel's position, with x fixed at 0.
     */
    private void setPanelOffset(double yOffset) {
        panel.setPosition(new Point2(0, yOffset));
    }

    /**
     * Converts the focus layout from quranContent's coordinates into this view's coordinates;
     * focusLayout must be set.
     */
    private Bounds getFocusBounds() {
        return quranContent.toRelativeFrame(this, focusLayout.toLayout());
    }

    @Override
    public final Page getPage() {
        return quranContent.getPage();
    }

    /**
     * Get focused word relative to this
     *
     * @return Focused word bounds
     */
    public final Bounds getFocusedBounds() {
        // Stays null outside words mode or when the focused word is absent from the panel content.
        Bounds result = null;

        if (currentContent != null && mode == ContentMode.WORDS_CONTENT) {
            final WordsContentPresenter wordsContentView =
                    (WordsContentPresenter) currentContent;
            final WordLayout wordLayout = wordsContentView.findWord(focusLayout.getWord());
            if (wordLayout != null) {
                result = wordsContentView.toRelativeFrame(this, wordLayout.toLayout());
            }
        }

        return result;
    }

    @Override
    public final boolean onTap(Point2 onP) {
        // With the notice showing, even a tap inside the gap closes the snapshot; every tap is
        // consumed.
        if (!panel.getBoundsRect().contains(onP) || noticeActive) {
            dismissSnapshot();
            return true;
        }

        // Tapping a word in the words panel selects it and shows its popover
        if (mode == ContentMode.WORDS_CONTENT) {
            final WordsContentPresenter wordsContentView =
                    (WordsContentPresenter) currentContent;
            final Point2 relativeP = toRelativeOrigin(wordsContentView, onP);
            final Placement contentItem = wordsContentView.hitTest(relativeP);
            // Only hits on a word row count, and a tap on a row's padding is ignored.
            if (contentItem instanceof WordContentRowLayout) {
                final Placement wordItem = contentItem.accept(relativeP);
                if (!(wordItem instanceof PaddingLayout)) {
                    final WordLayout tappedWord = ((WordContentRowLayout) contentItem).word;

                    // The focus is taken from the text view's layout for the same word, not from
                    // the panel row, so getFocusBounds keeps working in quranContent's
                    // coordinates.
                    focusLayout = quranContent.findWordLayout(tappedWord.getWord());
                    navigator.selectWord(tappedWord.getWord());
                    refreshSnapshot(false);

                    // Measured relative to the navigator, the coordinate space in which the
                    // popover is placed.
                    final Bounds tappedBouds = wordsContentView.toRelativeFrame(navigator,
                            tappedWord.toLayout());
                    navigator.showWordPopover(tappedWord.getWord(), tappedBouds);

                    Tips.markShown(TipType.QURAN_WORDS_POPOVER, true);
                }
            }
        }
        
        return true;
    }

    @Override
    public final boolean onSwipe(Point2 onP) {
        // Swipes inside the panel are consumed without any action.
        if (!panel.getBoundsRect().contains(onP)) {
            dismissSnapshot();
            return true;
        }
        
        return true;
    }

    @Override
    public final boolean onLongPress(Point2 onP) {
        // A long press on the panel of a shown snapshot is handled as a tap
        if (snapshotShown && panel.getBoundsRect().contains(onP)) {
            return onTap(onP);
        }

        // Process gesture on current text view, compensating for the moved snapshot parts
        final MutablePoint relP = toRelativeOrigin(quranContent, onP).toMutable();

        if (snapshotShown) {
            if (topPart.getBoundsRect().contains(onP)) {
                // Example: with splitY 300 and a 300-high top part moved to y -20, its bottom is
                // at 280, so 20 is added. A bottom part at y 500 gives 300 minus 500, so 200 is
                // subtracted. A point in neither part is left uncorrected.
                relP.translateY(splitY - (topPart.getY() + topPart.getHeight()));
            } else if (bottomPart.getBoundsRect().contains(onP)) {
                relP.translateY(splitY - bottomPart.getY());
            }
        }

        final Placement hitObject = quranContent.hitTest(relP);

        boolean success = true;

        // Hits that are not word layouts return true with nothing changed.
        if (hitObject instanceof WordLayout) {
            navigator.collapseBottomBar(true);

            if (hitObject instanceof VerseWord) {
                // If verse marker pressed
                focusLayout = (VerseWord) hitObject;

                // Record verse ring long press
                AnalyticsLogger.logVerseWordGesture("VerseRing",
                        GestureType.LONG_PRESS,
                        ((VerseWord) focusLayout).verse,
                        (Word) null);
                AnalyticsLogger.logVerseView(((VerseWord) focusLayout).verse);

                navigator.clearHighlight();
                navigator.setFocusVerse(((VerseWord) focusLayout).verse);

                // Set before content is built. If no blocks exist, the mode stays VERSE_CONTENT
                // even though nothing is shown.
                mode = ContentMode.VERSE_CONTENT;

                // Create the verse content view
                final Verse verse = ((VerseWord) focusLayout).verse;
                final List<VerseContentBlock> blocks = VerseContentBlock.fromVerseContents(
                        VerseContent.findByVerse(verse, navigator.getVerseBook()), verse.getPage());
                boolean contentCreated;
                if (ListUtils.isEmpty(blocks)) {
                    Logger.warn("There is no next content");
                    contentCreated = false;
                } else {
                    final ContentLayoutPresenter verseContentView = navigator.createTextContentView();
                    // Copied into a List<ContentBlock> because Java generics are invariant, and a
                    // List<VerseContentBlock> cannot be passed where that type is expected.
                    final List<ContentBlock> contentBlocks = new ArrayList<>();
                    contentBlocks.addAll(blocks);
                    verseContentView.setBlocks(contentBlocks);
                    verseContentView.setIndex(ContentType.VARIANT_2);
                    verseContentView.setWrapContent(true);
                    verseContentView.setCursor(getCursor());
                    setCurrentContent(verseContentView);
                    contentCreated = true;
                }

                // Returning false reports that no snapshot was shown for this press.
                if (!contentCreated) {
                    success = false;
                } else {
                    showSnapshot(false);
                    Tips.markShown(TipType.INSTANT_VERSE_CONTENT, true);
                    FeatureCard.dismissFeatureCard(2L);
                }
            } else {
                final WordLayout wordLayout = (WordLayout) hitObject;
                // Word types other than NORMAL are ignored.
                if (wordLayout.getType() == WordType.NORMAL) {
                    // Computed before focusLayout is overwritten, so it compares the new word's
                    // line with the previous focus. In words mode that focus is always set.
                    final boolean sameLineSelected = mode == ContentMode.WORDS_CONTENT &&
                            wordLayout.segment != null &&
                            wordLayout.segment.equals(focusLayout.segment);

                    // Record possible selected word
                    focusLayout = wordLayout;
                    AnalyticsLogger.logVerseWordGesture("Word",
                            GestureType.LONG_PRESS,
                            focusLayout.getWord().getVerse(),
                            focusLayout.getWord());
                    AnalyticsLogger.logWordView(focusLayout.getWord());

                    navigator.clearFocusVerse();
                    navigator.selectWord(focusLayout.getWord());

                    // The panel already lists this line's words, so it only needs reselecting and
                    // recentering.
                    if (snapshotShown && sameLineSelected) {
                        // Refresh snapshot and scroll new selected word into center of panel drawer
                        refreshSnapshot(true);
                    } else {
                        mode = ContentMode.WORDS_CONTENT;

                        // Create the words content view for the word's line
                        final LineItem line = wordLayout.segment;
                        if (line == null) {
                            Logger.error("Null line, can't create words content view");
                            // Returns before any snapshot, with the mode and focus already updated
                            // and no tips marked.
                            return false;
                        }

                        // The presenter gets a new word source loaded with the navigator's word
                        // book, plus the text view and the line whose words it lists.
                        final WordsContentPresenter wordsContentView = navigator.createOverlayView();
                        wordsContentView.wordContent = new WordContentSource();
                        wordsContentView.wordContent.addBook(navigator.getWordBook());
                        wordsContentView.quranContent = quranContent;
                        wordsContentView.pageLine = line;
                        wordsContentView.setIndex(ContentType.VARIANT_2);
                        wordsContentView.setWrapContent(true);
                        wordsContentView.setCursor(getCursor());
                        wordsContentView.selectWord(wordLayout.getWord());
                        setCurrentContent(wordsContentView);

                        final User currentUser = User.getCurrentUser();
                        final SubscriptionTier subscriptionType = currentUser == null ?
                                null :
                                currentUser.getAccountType();

                        // Show the notice unless the user has access to the words
                        final boolean hasAccessToWords;
                        // Any non-guest account has access. Guests, and the case with no current
                        // user, fall back to the per-surah limit.
                        if (subscriptionType != null && !subscriptionType.isGuest()) {
                            hasAccessToWords = true;
                        } else {
                            final Surah surah = wordLayout.getWord().getVerse().getSurah();
                            hasAccessToWords = AccessLimits.getInstance().canAccessWords(surah);
                        }

                        // The notice replaces the panel exactly when the user has no access to
                        // this surah's words.
                        showSnapshot(!hasAccessToWords);
                    }

                    // Marked on both the refresh path and the rebuild path.
                    Tips.markShown(TipType.INSTANT_WORD_CONTENT, true);
                    FeatureCard.dismissFeatureCard(3L);
                }
            }
        }

        return success;
    }

    @Override
    public final boolean onDragStart(Point2 onP) {
        // Drags that start inside the panel are consumed without any action.
        if (!panel.getBoundsRect().contains(onP)) {
            dismissSnapshot();
            return true;
        }
        
        return true;
    }

    @Override
    public final boolean onDrag(Point2 byP, Distance distance, Offset velocity) {
        // Drag moves, drag ends and pinches are all consumed, so they never reach views
        // underneath.
        return true;
    }

    @Override
    public final boolean onDragEnd(Point2 byP, Distance distance, Offset velocity) {
        return true;
    }

    @Override
    public final boolean onDoubleTap(Point2 onP) {
        if (!panel.getBoundsRect().contains(onP)) {
            dismissSnapshot();
            return true;
        }
        
        return true;
    }

    @Override
    public final boolean onPinch(Point2 toP, double scale) {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        // Always enabled, so every gesture above reaches this view.
        return true;
    }

    /**
     * Kinds of content shown in the snapshot panel.
     */
    static final class ContentMode {
        public static final int VERSE_CONTENT = 1;
        public static final int WORDS_CONTENT = 2;

        protected ContentMode() {}

        /**
         * Lists both modes; getValues returns a copy so callers cannot change this array.
         */
        private static final int[] VALUES = { VERSE_CONTENT, WORDS_CONTENT };

        public static int[] getValues() {
            return VALUES.clone();
        }
    }
}
