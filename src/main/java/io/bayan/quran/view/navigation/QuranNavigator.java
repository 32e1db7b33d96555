/*
 * Keeps a vertical stack of page views and moves it. navigateToPage clears the stack, places one
 * page at the origin and starts fill. fill adds pages below (propagateDown) and above
 * (propagateUp) one at a time, with each layout callback routed to the UI thread. When both
 * directions have stopped, onFilled drops views that are far off screen and sends PAGE_FILLED.
 * Drags shift every view by the same dy through scrollBy, and flings and snaps animate that shift
 * in startPropagation. All of these share contentViews (ordered top to bottom), firstView, the
 * propagating flags and renderToken, whose cancellation makes late callbacks drop their page.
 * GestureHandler routes gestures here unless the word frame's snapshot is showing.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.HitTester;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.content.block.VerseContentBlock;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.layout2.VerseBlock;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.service.tip.TipType;
import io.bayan.quran.service.tip.Tips;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.NoticeContainer;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.content.ContentBlockView;
import io.bayan.quran.view.content.ContentLayoutPresenter;
import io.bayan.quran.view.content.ContentType;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.content.WordsContentPresenter;
import io.bayan.quran.view.k.NavigationFrame;
import io.bayan.quran.view.page.PageOverlayView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The reader's controller. Pages are stacked top to bottom in the content layer and moved
 * together by drags; a fling or a tap near the edge moves a whole page, and the stack is filled
 * above and below so the screen never shows a gap. Around it stand the top bar, the page slider,
 * the word frame and the audio player. The platform pieces come from the create methods of the
 * subclass, and the platform's own screens (popovers, bars of the activity) from its hooks.
 */
public abstract class QuranNavigator extends Frame {

    /**
     * How long a shown top bar stays before it is hidden again.
     */
    private static final long HIDE_DELAY_MILLIS = 3000L;
    /**
     * How long the top bar takes to slide in or out. It is also the collapse delay when
     * collapseBottomBar is animated.
     */
    private static final long BAR_ANIMATION_MILLIS = 250L;
    /**
     * Length of a page snap. The same value delays the refill after a snap and the scheduled fling
     * reset.
     */
    private static final long PAGE_ANIMATION_MILLIS = 300L;
    /**
     * A hidden top bar's frame sits this far above the top edge, so showTopBar can slide it down
     * to 0.
     */
    private static final double TOP_BAR_HEIGHT = Units.scale(56.0);
    /**
     * Vertical velocity (pixels per second) under which a drag end is a plain drag, not a fling.
     */
    private static final double FLING_MIN_VELOCITY = 500.0;

    /**
     * Holds normal, full screen and zoomed, in that order. bringToFront2 overwrites index 2
     * whenever maxZoom is recomputed, so the order must stay as it is.
     */
    final List<ZoomStop> zoomStops = new ArrayList<>();
    // pages may be added off the UI thread (a session switch rebuilds them on a background thread) while the UI thread goes through them
    final List<ContentBlockView> contentViews = new CopyOnWriteArrayList<>();
    /**
     * The delay is the animation length of snaps and also when the post-snap refill and the fling
     * reset run.
     */
    final AnimationSpec animationSpec = new AnimationSpec(TransitionStyle.FLY_OUT, PAGE_ANIMATION_MILLIS);
    /**
     * Handed to the platform as the gesture target. tap casts it back to GestureHandler, so it
     * must stay one.
     */
    protected final HitTester gestureListener = new GestureHandler(this);

    /**
     * The view at the top of the stack; views above it are added by propagateUp.
     */
    ContentBlockView firstView;
    /**
     * Set by onDragEnd when a drag ends as a fling. While it is set, onDrag ignores movement. A
     * FlingResetRunnable is scheduled delayMillis later.
     */
    boolean flingActive;
    /**
     * While true, a page in that direction is still laying out, and further propagate calls in
     * that direction return at once, so at most one page per direction is in flight.
     * cancelPendingRender clears both flags.
     */
    boolean propagatingUp;
    boolean propagatingDown;
    /**
     * A fling towards the page above came before the page: it ends when the page comes.
     */
    private boolean flingUpPending;
    /**
     * Shown once the page the reader navigated to is filled, then cleared.
     */
    public TipType pendingAction;

    private final NavigationFrame contentLayer;
    private final NoticeContainer topBar;
    private final PageOverlayView pageOverlay;
    private final ReaderStatusView statusView;
    private final PageSliderView pageIndicator;
    private final ContentDecorator wordFrame;
    private final PlayerView audioPlayer;

    /**
     * navigateToPage creates a fresh token. Every fill callback holds the token it started with,
     * so setting an old token to false makes addContentView drop pages of an earlier navigation
     * that finish later.
     */
    private AtomicBoolean renderToken = new AtomicBoolean(false);
    /**
     * Set when pages were navigated to or added, so PAGE_FILLED is sent once they are all shown.
     */
    private boolean fillPending;
    /**
     * setZoomStop compares stops by mode and factor, so a new instance with equal values counts as
     * no change.
     */
    private ZoomStop zoomStop = ZoomStop.getZoomStopNormal();
    /**
     * The upper bound for pinch zoom. It stays 1.0 until bringToFront2 computes it from the
     * mushaf's font size.
     */
    private double maxZoom;
    /**
     * Changed only in setCurrentPage, which also saves the page number and updates the slider, the
     * overlay, the status percent and PAGE_CHANGED listeners.
     */
    private Page currentPage;
    /**
     * navigateToPage keeps this only when the verse lies on the page navigated to.
     */
    private Verse focusVerse;
    private Word selectedWord;
    /**
     * showWordPopover sets this together with wordFrameActive, and clears both when the popover
     * closes.
     */
    private Bounds wordFrameRect;
    private boolean wordFrameActive;
    private boolean topBarShown;
    /**
     * Starts expanded. getViewportRect takes the bottom bar's height off the pages only while this
     * is true.
     */
    private boolean bottomBarExpanded = true;
    private boolean audioPanelShown;
    private boolean playerOptionsShown;
    /**
     * Epoch milliseconds of the last interaction. touch updates it and timeSinceInteraction reads
     * it.
     */
    private long lastInteraction = System.currentTimeMillis();
    private VerseBook verseBook;
    private WordBook wordBook;

    public QuranNavigator(Scene scene) {
        super(scene);

        contentLayer = createContentLayer();
        addChild(contentLayer);

        topBar = createTopBar();
        addChild(topBar);
        topBar.setHidden(true);
        // The top bar carries the current page's overlay; the status shows with it.
        pageOverlay = new PageOverlayView();
        topBar.addChild(pageOverlay);
        statusView = new ReaderStatusView();
        addChild(statusView);
        statusView.setHidden(true);

        pageIndicator = createPageIndicator();
        addChild(pageIndicator);

        wordFrame = createWordFrame();
        wordFrame.setNavigator(this);
        addChild(wordFrame);
        wordFrame.setHidden(true);

        audioPlayer = createAudioPlayer();
        addChild(audioPlayer);
        audioPlayer.setHidden(true);

        // Until bringToFront2 measures the view, maxZoom is 1.0, so the zoomed stop starts with
        // the same factor as normal.
        maxZoom = 1.0;
        zoomStops.add(ZoomStop.getZoomStopNormal());
        zoomStops.add(ZoomStop.getZoomStopFullScreen());
        zoomStops.add(ZoomStop.zoomedAt(maxZoom));
        statusView.setPageMode(zoomStop.mode);

        // The books must be set before the first navigateToPage, because createPageView passes
        // getVerseBook() to VerseContent.findByRange.
        loadWordBooks();
    }

    // region Platform pieces

    public abstract NavigationFrame createContentLayer();

    public abstract QuranContentView createQuranContentView();

    public abstract WordsContentPresenter createOverlayView();

    public abstract ContentLayoutPresenter createTextContentView();

    protected abstract NoticeContainer createTopBar();

    public abstract PageSliderView createPageIndicator();

    public abstract ContentDecorator createWordFrame();

    protected abstract PlayerView createAudioPlayer();

    /**
     * The largest font size, in pixels, that zooming may bring the text to.
     */
    protected abstract double computeMaxZoomValue();

    /**
     * Border of a page view of the given ContentType variant: width and height taken off the page.
     */
    protected abstract Size createRect(int variant, long pageNumber);

    /**
     * Always taken off the bottom of the pages, whether or not the bottom bar is expanded.
     */
    protected abstract double getBottomInset();

    /**
     * Taken off the pages only while the bottom bar is expanded.
     */
    public abstract double getBottomBarHeight();

    /**
     * Called at every drag start the snapshot does not take, and by expandBottomBar.
     */
    public abstract void onScrollStarted();

    /**
     * Called once a snap's animation time has passed and the stack has been refilled.
     */
    public abstract void onSnapComplete();

    /**
     * When this is false, selectWord ignores the request.
     */
    protected abstract boolean canSelectWord();

    protected abstract void showVerseMenu(Verse verse, Bounds bounds);

    /**
     * Called first at a drag start, before the popover closes and the top bar hides.
     */
    protected abstract void onBeforeGesture();

    /**
     * Receives 0 for an immediate collapse, or BAR_ANIMATION_MILLIS when animated.
     */
    protected abstract void collapseBottomBarDelayed(long delayMillis);

    /**
     * Receives HIDE_DELAY_MILLIS for a delayed hide, or 0.
     */
    protected abstract void scheduleHideDelayed(long delayMillis);

    /**
     * Called by showWordPopover after wordFrameActive and wordFrameRect have been set.
     */
    protected abstract void showQuranWord(Word word, Bounds bounds);

    protected abstract void closeQuranWord();

    // endregion

    // region Pages

    public final NavigationFrame getContentLayer() {
        return contentLayer;
    }

    /**
     * Shows the page at the top of the screen, dropping the views shown before.
     */
    public final void navigateToPage(Page page) {
        // A null page is logged and ignored, and the pages already shown stay.
        if (page == null) {
            Logger.error("Can't navigate to a null page");
            return;
        }
        touch();
        // The old token is switched off before the views are removed, so a page of the previous
        // navigation that is still laying out is not added to the new stack.
        cancelPendingRender();
        removeContentViews();
        if (focusVerse != null && !focusVerse.getPage().equals(page)) {
            focusVerse = null;
        }

        // Every callback started by this navigation's fill carries this token.
        final AtomicBoolean propagate = new AtomicBoolean(true);
        renderToken = propagate;

        ContentBlockView view = createPageView(page);
        // A page without text leaves the navigator empty. The old views are already gone and
        // currentPage does not change.
        if (view == null) {
            return;
        }
        // The first page sits at the origin. propagateUp then finds its top at 0 and adds nothing
        // above, so only pages below are filled in.
        view.setLayoutBoundsFor(new Point2(0, 0));
        // firstView is still null here, so the view is compared against 0. Its top of 0 is not
        // above that, so it is appended.
        addContentView(view, propagate);
        firstView = view;
        fillPending = true;
        // setCurrentPage returns early for the page already current, so navigating to the same
        // page sends no PAGE_CHANGED.
        setCurrentPage(page);
        // The highlights and the pending action are applied once the first page has been drawn.
        view.performLayout(onUi(new PendingActionCallback(this)));
        fill(propagate);
    }

    public final void navigateToVerse(Verse verse) {
        if (verse == null) {
            return;
        }
        // A verse of the page being read is only focused; otherwise its page is brought up.
        if (!verse.getPage().equals(currentPage)) {
            // For example, a verse on page 12 while page 10 is current first rebuilds the stack at
            // page 12, and only then is the verse focused.
            navigateToPage(verse.getPage());
        }
        setFocusVerse(verse);
    }

    public final void navigateToHizb(Hizb hizb) {
        if (hizb != null) {
            navigateToPage(hizb.getStartPage());
        }
    }

    /**
     * Shows the page saved in the user settings, or the first page when none is saved.
     */
    public final void navigateToSavedPage() {
        long number = UserSettings.getInstance().getNavigatorPageNumber();
        // A stored number of 0 or less means nothing was saved. A number with no matching page
        // also falls back to the first page.
        Page page = number > 0 ? Page.findById(number) : null;
        navigateToPage(page == null ? Page.getFirstPage() : page);
    }

    /**
     * Shows the given Mushaf from the saved page.
     */
    public final void showMushaf(Mushaf mushaf) {
        if (mushaf == null) {
            Logger.error("Can't show a null mushaf");
            return;
        }
        // navigateToSavedPage goes through navigateToPage, which also cancels renders still
        // running.
        removeContentViews();
        navigateToSavedPage();
    }

    public final Page getCurrentPage() {
        return currentPage;
    }

    /**
     * The page of the view nearest the top edge that still shows on the screen.
     */
    public final Page getFirstVisiblePage() {
        // Probes the horizontal centre of the top edge. When there is a gap there, for example
        // while the page above is still coming, it falls back to firstView.
        ContentBlockView view = contentViewAt(new Point2(getWidth() / 2, 0));
        if (view == null) {
            view = firstView;
        }
        return view == null ? null : view.getPage();
    }

    /**
     * True when the page at the top edge shows its own top.
     */
    public final boolean isScrolledToTop() {
        ContentBlockView top = contentViewAt(new Point2(getWidth() / 2, 0));
        // A gap at the top edge counts as scrolled to the top. A top view at -120 gives false, and
        // one at 0 gives true.
        return top == null || top.getTop() >= 0;
    }

    /**
     * The focused verse while it is on the current page, or else the first verse of that page.
     */
    public final Verse getCurrentVerse() {
        if (focusVerse != null && focusVerse.getPage().equals(currentPage)) {
            return focusVerse;
        }
        return currentPage == null ? null : currentPage.getFirstVerse();
    }

    private void setCurrentPage(Page page) {
        // The same page means no save, no refresh and no event.
        if (page == null || page.equals(currentPage)) {
            return;
        }
        currentPage = page;
        UserSettings.getInstance().setNavigatorPageNumber(page.getNumber());
        pageIndicator.setPage(page);
        pageOverlay.page = page;
        pageOverlay.refresh();
        // The cast avoids integer division. With 600 pages, page 150 gives 0.25.
        statusView.setPercent((double) page.getNumber() / Page.count());
        dispatchEventInner(NavigatorEvent.PAGE_CHANGED, 0, new Event());
    }

    /**
     * Builds the view of one page of the current Mushaf, sized to this navigator at the current
     * zoom. Returns null for a page without text.
     */
    private ContentBlockView createPageView(Page page) {
        // The verse book chosen in loadWordBooks decides which text fills the page.
        List<VerseContent> contents = VerseContent.findByRange(page.getVerseRange(), getVerseBook());
        List<VerseContentBlock> blocks = VerseContentBlock.fromVerseContents(contents, page);
        if (ListUtils.isEmpty(blocks)) {
            Logger.error("There is no content for page %d", page.getNumber());
            return null;
        }
        QuranContentView view = createQuranContentView();
        view.setBlocks(new ArrayList<ContentBlock>(blocks));
        view.setUsePageLayout(true);
        view.setScale(zoomStop.zoomFactor);
        // Full screen uses the VARIANT_3 border. Normal and zoomed use VARIANT_1.
        int variant = zoomStop.mode == NavigatorPageMode.FULL_SCREEN ? ContentType.VARIANT_3 : ContentType.VARIANT_1;
        // The border goes first: the content view takes its width as its own until the page's width is set.
        view.setSize(createRect(variant, page.getNumber()));
        // The size scales with the zoom. On a 400-wide navigator at factor 1.5 the page is 600
        // wide, and its height is the viewport height times 1.5.
        double width = getWidth() * zoomStop.zoomFactor;
        view.setLayoutWidth(width);
        view.setWidth(width);
        view.setHeight(getViewportRect().getHeight() * zoomStop.zoomFactor);
        return view;
    }

    final void addContentView(ContentBlockView view, AtomicBoolean propagate) {
        // A view whose render was cancelled meanwhile is dropped.
        if (!propagate.get()) {
            return;
        }
        // A view placed above the current first view goes to the front of the list. With firstView
        // at 0, a view placed at -800 goes first, and one at 900 goes last.
        if (view.getTop() < (firstView == null ? 0 : firstView.getTop())) {
            contentViews.add(0, view);
        } else {
            contentViews.add(view);
        }
        contentLayer.addChild(view);
    }

    public final void removeContentViews() {
        for (ContentBlockView view : contentViews) {
            contentLayer.removeChild(view);
        }
        // firstView is reset with the list, because propagateUp and getFirstVisiblePage read it.
        contentViews.clear();
        firstView = null;
    }

    /**
     * Stops the pages still being added above and below; the views already shown stay.
     */
    public final void cancelPendingRender() {
        renderToken.set(false);
        // Clearing the flags lets the next navigation start propagating at once, even if a
        // callback of the old one never arrives.
        propagatingUp = false;
        propagatingDown = false;
    }

    public final void refreshContentViews() {
        for (ContentBlockView view : contentViews) {
            view.refresh();
        }
    }

    public final void refreshVerse(Verse verse) {
        QuranContentView view = findViewForVerse(verse);
        if (view != null) {
            view.refresh();
        }
    }

    private void fill(AtomicBoolean propagate) {
        // Each direction is a no-op while it already has a page in flight. Each one calls onFilled
        // when it stops.
        propagateDown(propagate);
        propagateUp(propagate);
    }

    /**
     * Adds the previous page above the first view while the first view's top edge is below the
     * navigator's top edge. Each added view continues through ScrollToViewCallback; while one is
     * on its way, further calls return at once.
     */
    final void propagateUp(AtomicBoolean propagate) {
        if (propagatingUp) {
            return;
        }
        // The fill upward stops if the render was cancelled, if there is no first view or its page
        // is unknown, or if the first view's top already reaches the top edge (top ≤ 0). Each stop
        // also tries onFilled.
        if (!propagate.get() || firstView == null || firstView.getTop() <= 0 || firstView.getPage() == null) {
            propagatingUp = false;
            onFilled();
            return;
        }
        Page previous = firstView.getPage().getPreviousPage();
        // The first page has no previous page, so a null here ends the fill upward.
        ContentBlockView toView = previous == null ? null : createPageView(previous);
        if (toView == null) {
            propagatingUp = false;
            onFilled();
            return;
        }
        propagatingUp = true;
        fillPending = true;
        // propagatingUp stays true until finishPendingTransition or cancelPendingRender clears it.
        toView.performLayout(onUi(new ScrollToViewCallback(this, firstView, toView, propagate)));
    }

    /**
     * Adds the next page under the last view while the last view's bottom edge is above the
     * navigator's bottom edge.
     */
    private void propagateDown(final AtomicBoolean propagate) {
        if (propagatingDown) {
            return;
        }
        final ContentBlockView lastView = ListUtils.last(contentViews);
        // With a height of 800 and a last view at top 100 with height 600, its bottom 700 is under
        // 800, so the next page is added at top 700. At a bottom of 800 or more, filling stops.
        if (!propagate.get() || lastView == null || lastView.getPage() == null
                || lastView.getTop() + lastView.getHeight() >= getHeight()) {
            propagatingDown = false;
            onFilled();
            return;
        }
        Page next = lastView.getPage().getNextPage();
        final ContentBlockView toView = next == null ? null : createPageView(next);
        if (toView == null) {
            propagatingDown = false;
            onFilled();
            return;
        }
        propagatingDown = true;
        fillPending = true;
        toView.performLayout(onUi(new VoidCallback() {
            @Override
            public void onSuccess() {
                // The position is read from lastView at callback time on the UI thread, so a drag
                // made during layout is taken into account and the new page lands flush under it.
                toView.setLayoutBoundsFor(new Point2(lastView.getLeft(), lastView.getTop() + lastView.getHeight()));
                addContentView(toView, propagate);
                // a fling may have ended before the page came: it may be the one at the top now
                Page page = getFirstVisiblePage();
                if (page != null) {
                    setCurrentPage(page);
                }
                // The flag is cleared before recursing so the recursive call is not turned away.
                // Recursion ends once the bottom edge is covered, the last page is reached or the
                // token is cancelled.
                propagatingDown = false;
                propagateDown(propagate);
            }

            @Override
            public void onError(Exception e) {
                Logger.errorException(e);
                // onFilled is not called on this path, so PAGE_FILLED waits for a later fill call,
                // such as one from the next scroll.
                propagatingDown = false;
            }
        }));
    }

    /**
     * The callback, its success heard on the UI thread: a page's render reports it from its
     * background thread, where placing the page by another page's top raced the finger's moves of
     * the pages (a gap, or the page drawn where its frame no longer was).
     */
    private static VoidCallback onUi(final VoidCallback callback) {
        return new VoidCallback() {
            @Override
            public void onSuccess() {
                TaskScheduler.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors are passed on directly, on the thread that reports them.
                callback.onError(e);
            }
        };
    }

    /**
     * Ends the transition of the view just added above, so propagateUp may add the next one; the
     * page being read may have changed with it.
     */
    final void finishPendingTransition() {
        propagatingUp = false;
        Page page = getFirstVisiblePage();
        if (page != null) {
            setCurrentPage(page);
        }
        // An upward fling that met a gap is replayed now that the page above exists.
        if (flingUpPending) {
            startPropagation(ScrollDirection.UP);
        }
    }

    private void onFilled() {
        // Runs only once both directions have stopped, and once per fill, because fillPending is
        // cleared before the event.
        if (fillPending && !propagatingUp && !propagatingDown) {
            fillPending = false;
            dropHiddenViews();
            dispatchEventInner(NavigatorEvent.PAGE_FILLED, 0, new Event());
        }
    }

    /**
     * Views more than one screen above or below the visible area are removed.
     */
    private void dropHiddenViews() {
        List<ContentBlockView> hidden = new ArrayList<>();
        for (ContentBlockView view : contentViews) {
            // With a height of 800, a view whose bottom is above -800 is removed, as is one whose
            // top is below 1600. A view at top 1200 stays.
            if (view.getTop() + view.getHeight() < -getHeight() || view.getTop() > 2 * getHeight()) {
                hidden.add(view);
            }
        }
        for (ContentBlockView view : hidden) {
            contentViews.remove(view);
            contentLayer.removeChild(view);
        }
        // firstView becomes the topmost remaining view, or null when every view was dropped.
        firstView = ListUtils.first(contentViews);
    }

    /**
     * Draws the focused verse and the selected word on the page shown, then runs the tip the
     * reader asked for.
     */
    final void handlePendingAction() {
        applyHighlights();
        TipType action = pendingAction;
        if (action == null) {
            return;
        }
        // Cleared before the tip is shown, so the tip runs once even if this method is called
        // again.
        pendingAction = null;
        Tips.showTip(action, null, 0.0F, true);
    }

    // endregion

    // region Scrolling

    /**
     * Moves every page view by dy, fills the gaps and updates the current page. The first page's
     * top goes no lower than the top edge, and the last page no higher than its limit.
     */
    private void scrollBy(double dy) {
        // A drag cancels an upward fling that was waiting for its page.
        flingUpPending = false;
        ContentBlockView first = ListUtils.first(contentViews);
        ContentBlockView last = ListUtils.last(contentViews);
        if (first != null && first.getPage().isFirst()) {
            // With the first page's top at -50 and dy +200, dy becomes 50, so the first page stops
            // with its top at the edge.
            dy = Math.min(dy, -first.getTop());
        }
        if (last != null && last.getPage().getNextPage() == null) {
            // The last page cannot move past its limit. If the limit is -400, a dy of -600 becomes
            // -400.
            dy = Math.max(dy, toLastPageLimit(last));
        }
        for (ContentBlockView view : contentViews) {
            // Every view moves by the same dy, so the seams between pages stay closed.
            view.setTop(view.getTop() + dy);
        }
        // fill uses the current navigation's token, so it does nothing after cancelPendingRender.
        fill(renderToken);
        Page page = getFirstVisiblePage();
        if (page != null) {
            setCurrentPage(page);
        }
    }

    /**
     * The move that brings the last page to its limit: its foot at the bottom of the part the bars
     * leave to the pages, or its top at the top edge when the page is shorter.
     */
    private double toLastPageLimit(ContentBlockView last) {
        // With viewport bottom 700 and a last page at top 200 with height 900, this is min(-200,
        // -400) = -400, which puts its foot at 700. With height 300 it is min(-200, 200) = -200,
        // which puts its top at 0.
        return Math.min(-last.getTop(), getViewportRect().getBottom() - last.getTop() - last.getHeight());
    }

    /**
     * Brings the previous (UP) or next (DOWN) page to the top edge of the navigator; past the last
     * page, the last page to its limit.
     */
    final void startPropagation(int direction) {
        ContentBlockView top = contentViewAt(new Point2(getWidth() / 2, 0));
        // a gap at the top edge: the page above is still on its way
        flingUpPending = top == null && direction == ScrollDirection.UP;
        // With a gap at the top edge nothing moves. An upward request is kept in flingUpPending
        // for finishPendingTransition.
        if (top == null) {
            return;
        }
        final double dy;
        if (direction == ScrollDirection.UP) {
            // Shows the top of the page at the top edge, or the page above when it is already
            // there.
            int index = contentViews.indexOf(top);
            // With the top view at -300, dy is 300 and its own top returns to the edge. With the
            // top view at 0 and the view above at -900, dy is 900. With nothing above, dy is 0.
            dy = top.getTop() < 0 ? -top.getTop()
                    : (index > 0 ? -contentViews.get(index - 1).getTop() : 0);
        } else {
            // dy is minus the top view's bottom, so the next page lands at 0. A top view at -100
            // with height 900 gives -800. Any value other than UP takes this branch.
            dy = top.getPage().getNextPage() == null ? toLastPageLimit(top) : -(top.getTop() + top.getHeight());
        }
        // When already in place there is no animation, no refill and no onSnapComplete.
        if (dy == 0) {
            return;
        }
        for (ContentBlockView view : contentViews) {
            // Every view is moved by the same dy over delayMillis.
            view.drawLayoutFor(new Point2(view.getLeft(), view.getTop() + dy), animationSpec.delayMillis, null);
        }
        // The refill, the page update and onSnapComplete wait for the animation's length.
        TaskScheduler.runUiAfter(animationSpec.delayMillis, new Runnable() {
            @Override
            public void run() {
                fill(renderToken);
                Page page = getFirstVisiblePage();
                if (page != null) {
                    setCurrentPage(page);
                }
                onSnapComplete();
            }
        });
    }

    /**
     * Seconds since the reader last touched or moved the pages.
     */
    public final double timeSinceInteraction() {
        // An interaction 2500 ms ago gives 2.5.
        return (System.currentTimeMillis() - lastInteraction) / 1000.0;
    }

    private void touch() {
        lastInteraction = System.currentTimeMillis();
    }

    // endregion

    // region Zoom

    public final void setZoomStop(ZoomStop stop) {
        // A null stop, or one with the same mode and factor, is ignored, so no event is sent and
        // nothing is rebuilt.
        if (stop == null || (stop.mode == zoomStop.mode && stop.zoomFactor == zoomStop.zoomFactor)) {
            return;
        }
        zoomStop = stop;
        statusView.setPageMode(stop.mode);
        UserSettings.getInstance().setNavigatorMode(stop);
        dispatchEventInner(NavigatorEvent.ZOOM_CHANGED, 0, new Event());
        // The pages are built again at the new scale from the page being read.
        Page page = currentPage;
        if (page != null) {
            // navigateToPage drops and rebuilds every view at the new scale, with the current page
            // placed at top 0, so the position within that page is not kept.
            navigateToPage(page);
        }
    }

    /**
     * The zoom stop after the current one, in the order they are listed, wrapping to the first.
     */
    private ZoomStop nextZoomStop() {
        // The stops are matched by mode only, so a zoomed stop at any factor counts as the zoomed
        // entry. With stops listed as normal, full screen, zoomed, normal goes to full screen and
        // zoomed wraps to normal.
        ZoomStopList stops = new ZoomStopList(this);
        for (int i = 0; i < stops.size(); i++) {
            ZoomStop stop = stops.get(i);
            if (stop.mode == zoomStop.mode) {
                return stops.get((i + 1) % stops.size());
            }
        }
        // If no stop has the current mode, the first is returned.
        return stops.get(0);
    }

    // endregion

    // region Bars and panels

    /**
     * Lays the bars out on the navigator's frame, and sets the largest zoom to the factor that
     * brings the mushaf's base font (the page fitted to the width) to the largest font size.
     */
    @Override
    public void bringToFront2() {
        super.bringToFront2();
        Mushaf mushaf = Mushaf.getCurrent();
        // With width 400, base font 30 and page width 1000, the base font is 12 px. If
        // computeMaxZoomValue gives 36, maxZoom is 3. With no mushaf or a size that is not
        // positive it stays 1.0, and it is never below 1.
        double fontSize = mushaf == null ? 0 : getWidth() * mushaf.getBaseFontSize() / mushaf.getPageWidth();
        maxZoom = fontSize > 0 ? Math.max(1.0, computeMaxZoomValue() / fontSize) : 1.0;
        // Index 2 is the zoomed stop, following the order set in the constructor.
        zoomStops.set(2, ZoomStop.zoomedAt(maxZoom));

        // A hidden bar is placed one bar height above the screen, ready for showTopBar to slide it
        // down.
        topBar.setFrame(new Bounds(0, topBarShown ? 0 : -TOP_BAR_HEIGHT, getWidth(), TOP_BAR_HEIGHT));
        pageOverlay.setFrame(new Bounds(0, 0, getWidth(), TOP_BAR_HEIGHT));
        double side = getWidth() / 3;
        // The status view is a square a third of the width, centred on the navigator.
        statusView.setFrame(new Bounds((getWidth() - side) / 2, (getHeight() - side) / 2, side, side));
        // the word frame splits what the pages show, over the whole navigator
        wordFrame.setFrame(new Bounds(0, 0, getWidth(), getHeight()));
        updateNavigation();
    }

    public final boolean isTopBarShown() {
        return topBarShown;
    }

    private void showTopBar(VoidCallback callback) {
        topBarShown = true;
        topBar.setHidden(false);
        statusView.setHidden(false);
        // The callback runs when the slide ends.
        topBar.animateOrigin(new Point2(0, 0), BAR_ANIMATION_MILLIS, callback);
    }

    private void hideTopBar() {
        // Hiding an already hidden bar does nothing.
        if (!topBarShown) {
            return;
        }
        topBarShown = false;
        statusView.setHidden(true);
        topBar.animateOrigin(new Point2(0, -topBar.getHeight()), BAR_ANIMATION_MILLIS, null);
    }

    /**
     * Hides the top bar and collapses the bottom bar, at once or after the hide delay.
     */
    final void scheduleHide(boolean delayed) {
        // When delayed, hiding is left entirely to the platform hook. Otherwise the hook is called
        // with 0 and the top bar is hidden here at once.
        scheduleHideDelayed(delayed ? HIDE_DELAY_MILLIS : 0);
        if (!delayed) {
            hideTopBar();
        }
    }

    public final void collapseBottomBar(boolean animated) {
        // The flag changes at once, so getViewportRect grows before the platform's animation ends.
        bottomBarExpanded = false;
        collapseBottomBarDelayed(animated ? BAR_ANIMATION_MILLIS : 0);
    }

    public final void expandBottomBar() {
        bottomBarExpanded = true;
        onScrollStarted();
    }

    /**
     * The part of the navigator that the bars leave to the pages.
     */
    public final Bounds getViewportRect() {
        double top = topBarShown ? topBar.getHeight() : 0;
        double bottom = getBottomInset() + (bottomBarExpanded ? getBottomBarHeight() : 0);
        // With height 800, a shown top bar of 56, an inset of 20 and an expanded bar of 60, the
        // viewport has top 56 and height 664. The height is clamped at 0 when the bars are taller
        // than the navigator.
        return new Bounds(0, top, getWidth(), Math.max(0, getHeight() - top - bottom));
    }

    /**
     * Side margin of a page at the current zoom.
     */
    public final double getMargin() {
        // With no current page, page number 0 is passed.
        return createRect(ContentType.VARIANT_1, currentPage == null ? 0 : currentPage.getNumber()).getWidth()
                * zoomStop.zoomFactor;
    }

    public final PlayerView getAudioPlayer() {
        return audioPlayer;
    }

    public final boolean isAudioPanelShown() {
        return audioPanelShown;
    }

    /**
     * Shows the audio player over the bottom of the pages, or hides it.
     */
    public final void toggleAudioPanel() {
        audioPanelShown = !audioPanelShown;
        if (!audioPanelShown) {
            // Closing the panel also forgets that its options were open.
            playerOptionsShown = false;
        }
        updateNavigation();
    }

    public final boolean isPlayerOptionsShown() {
        return playerOptionsShown;
    }

    public final void showPlayerOptions() {
        playerOptionsShown = true;
        // the panel slides its options in (PlayerView's delegate opens its box)
        audioPlayer.setOptionsShown(true, 250L);
        updateNavigation();
    }

    public final void hidePlayerOptions(long delayMillis) {
        audioPlayer.setOptionsShown(false, delayMillis);
        // isPlayerOptionsShown stays true until the close delay has passed.
        TaskScheduler.runUiAfter(delayMillis, new Runnable() {
            @Override
            public void run() {
                playerOptionsShown = false;
                updateNavigation();
            }
        });
    }

    /**
     * Places the audio player above the bottom bar, or below the screen while it is not shown (the
     * player's view shows itself once built), and the page slider under the top bar.
     */
    public final void updateNavigation() {
        Bounds viewport = getViewportRect();
        audioPlayer.setHidden(!audioPanelShown);
        audioPlayer.setWidth(getWidth());
        // With viewport bottom 700 and a player height of 120, the player sits at y 580. When not
        // shown, it sits at y equal to the navigator's height, just below the screen.
        audioPlayer.setY(audioPanelShown ? viewport.getBottom() - audioPlayer.getHeight() : getHeight());
        pageIndicator.setWidth(getWidth());
        // The slider's bottom edge meets the viewport's bottom, for example 700 - 40 = 660.
        pageIndicator.setY(viewport.getBottom() - pageIndicator.getHeight());
    }

    // endregion

    // region Verses and words

    public final VerseBook getVerseBook() {
        return verseBook;
    }

    public final WordBook getWordBook() {
        return wordBook;
    }

    /**
     * Reads the books chosen in the settings again.
     */
    public final void loadWordBooks() {
        VerseBook firstBook = UserSettings.getInstance().getBookPanelFirstBook();
        // A first book saved in the settings takes precedence over VerseBook's default. The word
        // book is always the default translation book. Pages already built keep their text until
        // they are rebuilt.
        verseBook = firstBook != null ? firstBook : VerseBook.getDefault();
        wordBook = WordBook.getDefaultTranslationBook();
    }

    public final void setFocusVerse(Verse verse) {
        focusVerse = verse;
        // Highlights are redrawn at once on every view.
        applyHighlights();
    }

    public final void clearFocusVerse() {
        setFocusVerse(null);
    }

    public final void selectWord(Word word) {
        // A null word, or selection switched off, leaves the current selection unchanged.
        if (word == null || !canSelectWord()) {
            return;
        }
        selectedWord = word;
        applyHighlights();
    }

    public final void clearWordHighlight() {
        selectedWord = null;
        applyHighlights();
    }

    public final void clearHighlight() {
        focusVerse = null;
        selectedWord = null;
        applyHighlights();
    }

    /**
     * Each page view shows the focused verse and the selected word when it holds them.
     */
    private void applyHighlights() {
        for (ContentBlockView view : contentViews) {
            if (view instanceof QuranContentView) {
                QuranContentView quranView = (QuranContentView) view;
                // Each view is reset and its words and verses shown again before the current
                // highlights are drawn, so an old highlight never lingers.
                quranView.getQuranContentView().clearHighlights();
                quranView.getQuranContentView().showWords();
                quranView.getQuranContentView().showVerses();
                // Only a view that holds the verse highlights it. A focused verse that is on no
                // shown page stays set and is drawn once its page appears.
                if (focusVerse != null && quranView.hasVerse(focusVerse)) {
                    quranView.getQuranContentView().highlightVerse(focusVerse);
                }
                if (selectedWord != null && quranView.hasWord(selectedWord)) {
                    quranView.getQuranContentView().highlightWord(selectedWord);
                }
            }
        }
    }

    public final void onClearSelection() {
        selectedWord = null;
        // Closing goes through showWordPopover(null), which resets the frame state and calls
        // closeQuranWord.
        showWordPopover(null);
    }

    public final void showWordPopover(Word word) {
        // With no bounds this always closes the popover, whatever the word.
        showWordPopover(word, null);
    }

    /**
     * Opens the word popover at the given bounds (navigator coordinates); a null word closes it.
     */
    public final void showWordPopover(Word word, Bounds bounds) {
        // Either a null word or null bounds closes the popover.
        if (word == null || bounds == null) {
            wordFrameActive = false;
            wordFrameRect = null;
            closeQuranWord();
            return;
        }
        wordFrameActive = true;
        wordFrameRect = bounds;
        showQuranWord(word, bounds);
    }

    public final boolean isWordFrameActive() {
        return wordFrameActive;
    }

    public final Bounds getWordFrameRect() {
        return wordFrameRect;
    }

    public final QuranContentView findViewForSyllable(Syllable syllable) {
        return syllable == null ? null : findViewForWord(syllable.getWord());
    }

    private QuranContentView findViewForWord(Word word) {
        // Views are searched top to bottom, and the first that holds the word wins.
        for (ContentBlockView view : contentViews) {
            if (view instanceof QuranContentView && ((QuranContentView) view).hasWord(word)) {
                return (QuranContentView) view;
            }
        }
        return null;
    }

    private QuranContentView findViewForVerse(Verse verse) {
        for (ContentBlockView view : contentViews) {
            if (view instanceof QuranContentView && ((QuranContentView) view).hasVerse(verse)) {
                return (QuranContentView) view;
            }
        }
        return null;
    }

    /**
     * Bounds (navigator coordinates) of the verse marker nearest the centre of the screen.
     */
    public final Bounds getCenterVerseRect() {
        Point2 center = new Point2(getWidth() / 2, getHeight() / 2);
        ContentBlockView view = contentViewAt(center);
        // A gap, or a view that is not a QuranContentView, at the centre gives null.
        if (!(view instanceof QuranContentView)) {
            return null;
        }
        QuranContentView quranView = (QuranContentView) view;
        // The centre is converted into the view's own coordinates for the search, and the marker's
        // frame is converted back into navigator coordinates.
        VerseWord marker = quranView.findNearestVerseWord(toRelativeOrigin(quranView, center));
        return marker == null ? null : quranView.toRelativeFrame(this, marker.toLayout());
    }

    /**
     * Where the verse menu of the focused verse opens, in navigator coordinates.
     */
    public final Bounds getVerseMenuRect() {
        // With no focus verse, or one on no shown page, the marker nearest the centre is used
        // instead.
        QuranContentView view = focusVerse == null ? null : findViewForVerse(focusVerse);
        if (view == null) {
            return getCenterVerseRect();
        }
        VerseBlock block = view.findVerseLayout(focusVerse);
        return block == null ? null : view.toRelativeFrame(this, block.toLayout());
    }

    /**
     * The page view under the point (navigator coordinates), or null.
     */
    public final ContentBlockView contentViewAt(Point2 point) {
        for (ContentBlockView view : contentViews) {
            // Only the vertical position is tested, with the top inclusive and the bottom
            // exclusive. With views spanning 0 to 800 and 800 to 1600, y = 800 gives the second
            // view.
            if (point.getY() >= view.getTop() && point.getY() < view.getTop() + view.getHeight()) {
                return view;
            }
        }
        return null;
    }

    public final Point2 convertToScreen(Point2 point) {
        return toScreenOrigin(point);
    }

    /**
     * Takes the item (the session switcher's panel or cover, once done with) out of the navigator.
     */
    public final void layoutContentView(Item item) {
        removeChild(item);
    }

    // endregion

    // region Gestures

    private boolean tap(Point2 point) {
        touch();
        ContentBlockView view = contentViewAt(point);
        if (view instanceof QuranContentView) {
            QuranContentView quranView = (QuranContentView) view;
            VerseWord marker = quranView.findNearestVerseWord(toRelativeOrigin(quranView, point));
            // A tap on a verse marker opens the verse menu.
            if (marker != null && quranView.toRelativeFrame(this, marker.toLayout()).contains(point)) {
                setFocusVerse(marker.verse);
                showVerseMenu(marker.verse, quranView.toRelativeFrame(this, marker.toLayout()));
                return true;
            }
        }
        // Any other tap shows the bars and hides them again after a while.
        if (topBarShown) {
            // A tap while the bar is shown hides it at once.
            scheduleHide(false);
        } else {
            // The bar slides in and then hands the gesture handler to GestureScheduleCallback. The
            // bottom bar expands at the same time.
            showTopBar(new GestureScheduleCallback((GestureHandler) gestureListener));
            expandBottomBar();
        }
        // Every tap is consumed.
        return true;
    }

    /**
     * A long press on a word or a verse marker opens the word frame's snapshot on that page: the
     * words of the line, or the verse's content, between the two halves of the page.
     */
    private boolean longPress(Point2 point) {
        touch();
        ContentBlockView view = contentViewAt(point);
        // Returns false for a gap or for a view that is not a QuranContentView.
        if (!(view instanceof QuranContentView)) {
            return false;
        }
        // The frame is pointed at the pressed page before it handles the point.
        wordFrame.setQuranContentView((QuranContentView) view);
        return wordFrame.onLongPress(point);
    }

    // endregion

    /**
     * Forwards the platform's gestures to the navigator.
     */
    final class GestureHandler implements HitTester {

        final QuranNavigator navigator;
        /**
         * The zoom when the gesture began: a pinch's scale factor counts from the pinch's start.
         */
        double gestureStartZoom = 1.0;

        GestureHandler(QuranNavigator navigator) {
            this.navigator = navigator;
        }

        /**
         * While the word frame shows its snapshot, every gesture is the snapshot's.
         */
        private HitTester snapshot() {
            // Checked again at each gesture event, so a snapshot opened mid-gesture takes the
            // events that follow.
            return navigator.wordFrame.isSnapshotShown() ? navigator.wordFrame : null;
        }

        @Override
        public boolean onPinch(Point2 center, double scaleFactor) {
            if (snapshot() != null) {
                return snapshot().onPinch(center, scaleFactor);
            }
            navigator.touch();
            // With pinch zoom off in the settings, the pinch still counts as an interaction but is
            // not handled.
            if (!UserSettings.getInstance().isPinchToZoomEnabled()) {
                return false;
            }
            // With a start zoom of 1.5 and scale 2.0 the result is 3.0, clamped to maxZoom (for
            // example 2.5). Results below 1 become 1. Each pinch event that changes the factor
            // rebuilds the pages through setZoomStop.
            double factor = Math.max(1.0, Math.min(navigator.maxZoom, gestureStartZoom * scaleFactor));
            // A factor of exactly 1.0 maps to the normal stop, not to a zoomed stop at 1.
            navigator.setZoomStop(factor == 1.0 ? ZoomStop.getZoomStopNormal() : ZoomStop.zoomedAt(factor));
            return true;
        }

        @Override
        public boolean onDragStart(Point2 point) {
            if (snapshot() != null) {
                return snapshot().onDragStart(point);
            }
            navigator.touch();
            // The zoom a pinch counts from is taken only here, at a drag start.
            gestureStartZoom = navigator.zoomStop.zoomFactor;
            navigator.onBeforeGesture();
            navigator.showWordPopover(null);
            navigator.hideTopBar();
            navigator.onScrollStarted();
            return true;
        }

        @Override
        public boolean onDrag(Point2 point, Distance offset, Offset velocity) {
            if (snapshot() != null) {
                return snapshot().onDrag(point, offset, velocity);
            }
            // Drags during a fling are left to the fling.
            if (navigator.flingActive) {
                return true;
            }
            navigator.touch();
            navigator.scrollBy(offset.distanceY);
            return true;
        }

        @Override
        public boolean onDragEnd(Point2 point, Distance offset, Offset velocity) {
            if (snapshot() != null) {
                return snapshot().onDragEnd(point, offset, velocity);
            }
            navigator.touch();
            // A vertical velocity of -800 passes the 500 threshold and becomes a fling. A value of
            // ±300 is a plain drag that stays where the finger left it. A null velocity never
            // flings.
            if (velocity != null && Math.abs(velocity.getOffsetY()) >= FLING_MIN_VELOCITY) {
                navigator.flingActive = true;
                TaskScheduler.runOnUi(new FlingDirectionRunnable(this, velocity));
                // FlingDirectionRunnable is queued on the UI thread, and FlingResetRunnable runs
                // after the length of a page snap.
                TaskScheduler.runUiAfter(navigator.animationSpec.delayMillis, new FlingResetRunnable(this));
            }
            return true;
        }

        @Override
        public boolean onTap(Point2 point) {
            if (snapshot() != null) {
                return snapshot().onTap(point);
            }
            return navigator.tap(point);
        }

        @Override
        public boolean onDoubleTap(Point2 point) {
            if (snapshot() != null) {
                return snapshot().onDoubleTap(point);
            }
            navigator.touch();
            // Each double tap moves to the next zoom stop and rebuilds the pages.
            navigator.setZoomStop(navigator.nextZoomStop());
            return true;
        }

        @Override
        public boolean onLongPress(Point2 point) {
            if (snapshot() != null) {
                return snapshot().onLongPress(point);
            }
            return navigator.longPress(point);
        }

        @Override
        public boolean onSwipe(Point2 point) {
            if (snapshot() != null) {
                return snapshot().onSwipe(point);
            }
            // Without a snapshot, swipes are not handled.
            return false;
        }

        @Override
        public boolean isEnabled() {
            return navigator.enabled;
        }
    }

    /**
     * Directions a page transition goes: UP brings the page above, DOWN the page below.
     */
    public static final class ScrollDirection {
        /**
         * These are plain int constants. startPropagation treats any value other than UP as DOWN.
         */
        public static final int UP = 1;
        public static final int DOWN = 2;

        protected ScrollDirection() {
        }
    }

    /**
     * Each event is sent through dispatchEventInner with 0 and a new empty Event.
     */
    public enum NavigatorEvent implements EventBus.EventKey {
        /** The page being read changed. */
        PAGE_CHANGED,
        /** The pages around the page navigated to are all shown. */
        PAGE_FILLED,
        /** The zoom stop changed. */
        ZOOM_CHANGED
    }

    /**
     * How a page added above the first view comes in.
     */
    public enum TransitionStyle {
        FLY_OUT,
        FADE
    }

    static final class AnimationSpec {
        final TransitionStyle style;
        final long delayMillis;

        AnimationSpec(TransitionStyle style, long delayMillis) {
            this.style = style;
            this.delayMillis = delayMillis;
        }
    }

    /**
     * A zoom mode with its factor (1 for the page fitted to the width).
     */
    public static final class ZoomStop {
        public final NavigatorPageMode mode;
        public final double zoomFactor;

        /**
         * Stops come only from the factories, each call returns a new instance, and setZoomStop
         * compares them by mode and factor rather than by reference.
         */
        private ZoomStop(NavigatorPageMode mode, double zoomFactor) {
            this.mode = mode;
            this.zoomFactor = zoomFactor;
        }

        public static ZoomStop getZoomStopAtStart() {
            return getZoomStopNormal();
        }

        public static ZoomStop getZoomStopNormal() {
            return new ZoomStop(NavigatorPageMode.NORMAL, 1.0);
        }

        public static ZoomStop getZoomStopFullScreen() {
            return new ZoomStop(NavigatorPageMode.FULL_SCREEN, 1.0);
        }

        /**
         * Any factor is accepted here. The callers in this class keep it at 1 or more.
         */
        public static ZoomStop zoomedAt(double zoomFactor) {
            return new ZoomStop(NavigatorPageMode.ZOOMED, zoomFactor);
        }
    }
}
