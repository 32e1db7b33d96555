/*
 * Keeps the list of bottom-bar HomeItems and the session switcher overlay for the reader. The
 * constructor builds the menu, selects the Quran item and registers for activity-stream, global
 * item change, subscription change and orientation change events. Subscription changes rebuild the
 * menu, and each item's ITEM_SELECT and LONG_PRESS gestures go to onItemSelected or
 * showSessionSwitcher. showSessionSwitcher sizes a snapshot cover from the navigator, records
 * zoomBaseline, and on the UI thread builds the session list panel with select, create and close
 * actions. The orientation listener reuses sessionPanel and zoomBaseline to resize the open panel,
 * and subclasses supply the four abstract callbacks.
 */
package io.bayan.quran.view;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemList;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.TouchHandler;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.listener.Listener;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.card.ActivityStream;
import io.bayan.quran.card.CardHelper;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.navigation.QuranNavigator;
import io.bayan.quran.view.promo.PromoCard;
import io.bayan.quran.view.session2.CreateSessionView;
import io.bayan.quran.view.session2.CreatedSessionListener;
import io.bayan.quran.view.session2.SessionItemView;
import io.bayan.quran.view.session2.SessionListView;

import java.io.File;
import java.util.List;

public abstract class QuranView extends ItemList implements Listener {

    /**
     * Top of the cover frame from the last showSessionSwitcher call; the orientation listener
     * subtracts it from the new height, so it is 0 until the switcher has been shown once.
     */
    private double zoomBaseline;

    /**
     * Set to the Quran item by the constructor and then to whichever item last fired ITEM_SELECT;
     * the long-press handler reads its section.
     */
    public HomeItem selectedItem;

    /**
     * Both listeners are held in fields as well as registered, so they live as long as this view.
     */
    private SubscriptionChangeListener subscriptionListener = new SubscriptionChangeListener();
    private LayoutRefreshListener orientationListener = new LayoutRefreshListener();

    /**
     * Event listener that rebuilds the menu when the user subscription changes.
     */
    public final class SubscriptionChangeListener implements WeakEventRegistry.Subscriber {

        @Override
        public boolean notify(final WeakEventRegistry.Target2 target, final Event event) {
            boolean handled = false;

            // Only subscription change events are handled; anything else returns false so other
            // subscribers still see it.
            if (event instanceof UserSubscription.SubscriptionChangeEvent) {
                User user = User.getCurrentUser();
                // With no current user the event is still reported as handled, but the menu is
                // left unchanged.
                if (user == null) {
                    Logger.error("Current user is null!");
                    handled = true;
                    return handled;
                }

                // update menu item
                HomeItem item = findItem(ViewMode.FREE_SUBSCRIPTIONS);
                // The existing free-subscriptions item gets the current promo label and title and
                // is pushed to the reader view before the menu is rebuilt.
                if (item != null) {
                    item.setSource(PromoCard.getButtonLabel());
                    item.subtitle = PromoCard.getCardTitle();

                    QuranView view = AppBootstrap.getAppComponent().getReaderView();
                    if (view != null) {
                        view.onItemChanged(item);
                    }
                }

                // re-build menu list
                buildMenuItems();

                // notify subclass
                onSubscriptionChanged();

                // Reached only after the menu rebuild and onSubscriptionChanged have run.
                handled = true;
            }

            return handled;
        }
    }

    /**
     * On a screen orientation change, resizes the open session panel and its item covers to the
     * new screen, then dismisses the top bar.
     */
    public final class LayoutRefreshListener implements WeakEventRegistry.Subscriber {

        @Override
        public boolean notify(WeakEventRegistry.Target2 target, Event event) {
            QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
            // Nothing is done unless the switcher panel is open and a navigator exists.
            if (sessionPanel == null || navigator == null) {
                return false;
            }
            if (sessionPanel == null) {
                return false;
            }

            // get session item frame
            final Bounds sizeRect = navigator.getSizeRect();
            MutableContentBox itemFrame = sizeRect.toMutable();
            final double offset = navigator.getViewportRect().getY();
            // The frame starts at the navigator's current vertical scroll offset, matching how
            // showSessionSwitcher places the cover.
            itemFrame.setOriginY(offset);

            // Height left under the stored baseline, then capped at 4/3 of the width. Example:
            // width 600, height 1000, baseline 100 gives 900, capped to 800, so cardScale becomes
            // 800/600 = 1.33.
            double h = sizeRect.getHeight() - zoomBaseline;
            double w = itemFrame.getWidth();

            // max edge ratio = 4/3
            final double maxEdgeRatio = 4 / 3.0;
            SessionItemView.cardScale = maxEdgeRatio;
            h = Math.min(h, w * maxEdgeRatio);

            itemFrame.setHeight(h);
            // The cap value set just above is overwritten by the actual height to width ratio of
            // the resized frame.
            SessionItemView.cardScale = itemFrame.getHeight() / itemFrame.getWidth();

            // reset session list size
            sessionPanel.setFrame(new Bounds(0f, 0f, sizeRect.getWidth(), sizeRect.getHeight()));
            // Each non-null item view redraws its cover at the new card scale and is brought above
            // its siblings.
            if (!ListUtils.isEmpty(sessionPanel.itemViews)) {
                for (SessionItemView item : sessionPanel.itemViews) {
                    if (item != null) {
                        item.updateCover();
                        item.bringToFront();
                    }
                }
            }

            // dismiss top bar
            dismissSessionPanel();

            // Always returns false, so the orientation event is not marked as handled and other
            // subscribers still receive it.
            return false;
        }
    }

    // max card frame = 425x475
    static final double MAX_TILE_WIDTH = Units.scale(425);
    /**
     * Upper bounds, in scaled units, for the session list size computed in showSessionSwitcher.
     */
    static final double MAX_TILE_HEIGHT = Units.scale(475);

    /**
     * Snapshot cover view created by showSessionSwitcher and animated onto the current session's
     * card.
     */
    Item sessionNode;
    /**
     * The open switcher panel; it is set on the UI thread in showSessionSwitcher and cleared to
     * null when a fade-out finishes.
     */
    SessionListView sessionPanel;

    /**
     * Every item added through the generic list path is cast to HomeItem, so passing any other
     * TouchHandler throws ClassCastException.
     */
    @Override
    public final void add(final TouchHandler item) {
        addItem((HomeItem) item);
    }

    /**
     * buildMenuItems must run before findItem so the Quran item exists to be selected.
     */
    protected QuranView() {
        buildMenuItems();

        selectedItem = findItem(ViewMode.QURAN);

        // add activity stream listener
        ActivityStream.getInstance().addListener(new ActivityStream.Listener() {

            // New-card count changes update the HOME badge on the app's reader view, which may be
            // a different instance from this one.
            @Override
            public void onChanged() {
                final ActivityStream activityStream = ActivityStream.getInstance();
                final int count = activityStream.getNewCount();
                QuranView readerView = AppBootstrap.getAppComponent().getReaderView();
                if (readerView != null) {
                    readerView.findItem(ViewMode.HOME).setBadgeCount(count);
                }
            }

            // Unlike onChanged, a dismissed card updates the HOME badge on this view's own item.
            @Override
            public void onCardDismissed(CardHelper card) {
                final ActivityStream activityStream = ActivityStream.getInstance();
                final int count = activityStream.getNewCount();
                findItem(ViewMode.HOME).setBadgeCount(count);
            }
        });

        // add Listener for global item change events
        ListenerRegistry.INSTANCE.addListener(this);

        // add subscription change listener
        AppFacade.eventRegistry.register(UserSubscription.SubscriptionAction.CHANGE, subscriptionListener);

        // add orientation change listener
        AppFacade.eventRegistry.register(AppBootstrap.AppEvent.SCREEN_ORIENTATION_CHANGE, orientationListener);
    }

    /**
     * Clears the list first so a rebuild after a subscription change does not duplicate items.
     */
    private void buildMenuItems() {
        clear();

        User user = User.getCurrentUser();
        // A missing user is treated as not subscribed.
        boolean isSubscribed = user != null ? user.isIapSubscription() : false;

        addItem(new HomeItem(Strings.Common.HOME, Strings.Common.HOME,
                Icons.NoticeIcon.HOME,
                Icons.NoticeIcon.HOME_SELECTED,
                ViewMode.HOME));

        // Subscribers get PRAYERS in second place; others get the WAITLIST (Bayan Pro) item there
        // and PRAYERS after LIBRARY, so PRAYERS appears exactly once either way. That gives 8
        // items when subscribed and 9 when not.
        if (isSubscribed) {
            addItem(new HomeItem(Strings.Prayer.PRAYER_TIMES, Strings.Prayer.PRAYER_TIMES,
                    Icons.NoticeIcon.PRAYER,
                    Icons.NoticeIcon.PRAYER_SELECTED,
                    ViewMode.PRAYERS));
        } else {
            addItem(new HomeItem(Strings.App.BAYAN_PRO, Strings.App.BAYAN_PRO,
                    Icons.NoticeIcon.STAR,
                    Icons.NoticeIcon.STAR_SELECTED,
                    ViewMode.WAITLIST));
        }

        addItem(new HomeItem(Strings.Quran.QURAN, Strings.Quran.QURAN,
                Icons.NoticeIcon.READING,
                Icons.NoticeIcon.READING_SELECTED,
                ViewMode.QURAN));

        addItem(new HomeItem(Strings.Book.LIBRARY, Strings.Book.LIBRARY,
                Icons.NoticeIcon.BOOKS,
                Icons.NoticeIcon.BOOKS_SELECTED,
                ViewMode.LIBRARY));

        if (!isSubscribed) {
            addItem(new HomeItem(Strings.Prayer.PRAYER_TIMES, Strings.Prayer.PRAYER_TIMES,
                    Icons.NoticeIcon.PRAYER,
                    Icons.NoticeIcon.PRAYER_SELECTED,
                    ViewMode.PRAYERS));
        }

        addItem(new HomeItem(Strings.Athkar.ATHKAR, Strings.Athkar.ATHKAR,
                Icons.NoticeIcon.SUBHA,
                Icons.NoticeIcon.SUBHA_SELECTED,
                ViewMode.ATHKAR));

        addItem(new HomeItem(Strings.Gift.GIFT, Strings.Gift.GIFT,
                Icons.NoticeIcon.GIFT,
                Icons.NoticeIcon.GIFT_SELECTED,
                ViewMode.GIFT));

        // Label and title come from PromoCard at build time; the subscription listener refreshes
        // them on change.
        addItem(new HomeItem(PromoCard.getButtonLabel(), PromoCard.getCardTitle(),
                Icons.NoticeIcon.SHARE_MEDIUM,
                Icons.NoticeIcon.SHARE_MEDIUM_SELECTED,
                ViewMode.FREE_SUBSCRIPTIONS));

        addItem(new HomeItem(Strings.Common.SETTINGS, Strings.Common.SETTINGS,
                Icons.NoticeIcon.SETTINGS,
                Icons.NoticeIcon.SETTINGS_SELECTED,
                ViewMode.SETTINGS));
    }

    public final HomeItem getQuranItem() {
        return findItem(ViewMode.QURAN);
    }

    /**
     * Adds the item and subscribes to its gestures; a rebuilt menu creates new items, and these
     * handlers are attached to each of them.
     */
    public final void addItem(final HomeItem item) {
        super.add(item);

        // Returning true marks the selection as consumed once the subclass has handled it.
        item.subscribe(TouchHandler.GestureType.ITEM_SELECT, new EventBus.Handler2() {

            @Override
            public boolean handle(EventBus event) {
                // The dispatched event is the item itself, so the cast records which item was last
                // selected, and the subclass opens it.
                selectedItem = (HomeItem) event;
                onItemSelected(selectedItem);
                return true;
            }
        });

        item.subscribe(TouchHandler.GestureType.LONG_PRESS, new EventBus.Handler2() {

            @Override
            public boolean handle(EventBus event) {
                User user = User.getCurrentUser();
                // The switcher opens only on a long press of the Quran item while the Quran item
                // is also the selected one and a user is signed in; otherwise the press is
                // consumed with no effect.
                if (user == null || !((HomeItem) event).section.isQuran() || !selectedItem.section.isQuran()) {
                    return true;
                }
                showSessionSwitcher();
                return true;
            }
        });
    }

    @Override
    public final List<HomeItem> getItems() {
        return super.getItems();
    }

    public final HomeItem getViewFor(final ViewMode mode) {
        return findItem(mode);
    }

    /**
     * Linear scan that returns the first item whose section matches, or null when the mode is not
     * in the current menu, for example WAITLIST for a subscriber.
     */
    public final HomeItem findItem(final ViewMode mode) {
        for (final HomeItem item : getItems()) {
            if (item.section == mode) {
                return item;
            }
        }

        return null;
    }

    public abstract void onItemChanged(HomeItem item);

    public abstract void onItemSelected(HomeItem item);

    public abstract void onItemBadgeChanged(HomeItem item);

    public abstract void onSubscriptionChanged();

    /**
     * Called through ListenerRegistry for global item changes; forwards every item to
     * onItemChanged.
     */
    @Override
    public void onChanged() {
        for (final HomeItem item : getItems()) {
            onItemChanged(item);
        }
    }

    /**
     * Dismisses the top bar only when it is shown, by finishing its snap.
     */
    private static void dismissSessionPanel() {
        // dismiss top bar
        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        if (navigator.isTopBarShown()) {
            navigator.onSnapComplete();
        }
    }

    /**
     * Opens the session switcher: validates the user, builds a cover from the current session's
     * snapshot, then on the UI thread lays out and animates the session list panel.
     */
    public final void showSessionSwitcher() {
        User user = User.getCurrentUser();
        if (user == null) {
            Logger.error("Current user is null!");
            return;
        }
        // Only Pro account types may switch sessions; others are logged and ignored.
        if (!user.getAccountType().isPro()) {
            Logger.error("Can not show session switcher for non pro user!");
            return;
        }

        // The top bar is dismissed before the navigator's frames are read, so the cover is
        // measured without it.
        dismissSessionPanel();

        final QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();

        final Bounds sizeRect = navigator.getSizeRect();

        User currentUser = User.getCurrentUser();
        if (currentUser != null) {

            final Session session = Session.getCurrent();
            if (session != null) {

                // snapshot path
                ResourceLocator resLocator = ResourceLocator.getInstance();
                // Snapshot file of the current session for this user, used as the cover image of
                // the child view.
                final String snapshotPath = resLocator.getSessionSnapshotFile(currentUser, session);
                ServiceRegistry.services.getStringMatcher().isNumber(new File(snapshotPath).getParent());

                // get session item frame
                final MutableContentBox itemFrame = sizeRect.toMutable();
                final double offset = navigator.getViewportRect().getY();
                itemFrame.setOriginY(offset);
                // The cover's top is stored for the orientation listener, which measures the
                // remaining height from it.
                zoomBaseline = itemFrame.getTop();

                // The cover fills the height below the scroll offset but never exceeds 4/3 of the
                // width. Example: width 300, screen height 700, offset 80 gives 620, capped to
                // 400, so cardScale is 400/300 = 1.33.
                double h = sizeRect.getHeight() - itemFrame.getTop();
                double w = itemFrame.getWidth();
                // max edge ratio = 4/3
                final double maxEdgeRatio = 4 / 3.0;
                SessionItemView.cardScale = maxEdgeRatio;
                h = Math.min(h, w * maxEdgeRatio);

                // The capped height is written back so the child view and the card ratio use the
                // same frame.
                itemFrame.setHeight(h);

                // create child view (session switcher cover)
                sessionNode = navigator.createChildView(itemFrame, snapshotPath);

                // card ratio
                SessionItemView.cardScale = itemFrame.getHeight() / itemFrame.getWidth();

                // Panel creation and layout run as a UI task; collapseBottomBar at the end of this
                // method is not guarded by the session check.
                ServiceRegistry.services.getTaskRunner().executeOnUi(new Runnable() {

                    @Override
                    public void run() {
                        // get the session list view
                        sessionPanel = AppBootstrap.getAppComponent().getPageView().getOverlayPanel();

                        // Each side is 70% of the cover frame, capped at the scaled tile maximum,
                        // then truncated to an int.
                        int sessionListWidth = (int) Math.min(itemFrame.getWidth() * 0.7, MAX_TILE_WIDTH);
                        int sessionListHeight = (int) Math.min(itemFrame.getHeight() * 0.7, MAX_TILE_HEIGHT);
                        sessionPanel.setFrame(new Bounds(0f, 0f, sessionListWidth, sessionListHeight));

                        // Ten scaled units of padding on the left and right of the panel's
                        // content.
                        double leftRightPadding = Units.scale(10);
                        sessionPanel.setContentInsets(new Insets(leftRightPadding, 0, leftRightPadding, 0));

                        // handle session selection
                        sessionPanel.addListener(SessionListView.ListAction.SESSION_ITEM_VIEW_SELECT, new Item.ItemFilter() {

                            // Selecting a session card either closes the panel, if that session is
                            // already current, or switches to it on a background thread.
                            @Override
                            public boolean accept(final Item item, final EventBus.EventKey event, final int i, final Event offset2) {
                                OffsetEvent oe = (OffsetEvent) offset2;
                                // The event's offset carries the tapped SessionItemView, whose
                                // session is read here.
                                final Session session = ((SessionItemView) oe.offset).session;

                                if (session.isCurrent()) {
                                    // needsReload is read before the fade, because the fade's
                                    // completion sets sessionPanel to null.
                                    final boolean needReload = sessionPanel != null ? sessionPanel.needsReload : false;

                                    final QuranNavigator current = AppBootstrap.getAppComponent().getNavigator();
                                    if (sessionPanel != null) {
                                        // fade session panel away and dismiss top bar
                                        sessionPanel.animateAlphaWith(0, 300L, new FinishCallback() {

                                            // After the 300 ms fade to transparent, the navigator
                                            // lays out the panel and the field is cleared so later
                                            // handlers see the switcher as closed.
                                            @Override
                                            public void onFinish() {
                                                current.layoutContentView(sessionPanel);
                                                sessionPanel = null;
                                            }
                                        });

                                        // expand bottom bar
                                        current.expandBottomBar();

                                        // dismiss top bar
                                        QuranNavigator again = AppBootstrap.getAppComponent().getNavigator();
                                        if (again.isTopBarShown()) {
                                            again.onScrollStarted();
                                        }
                                    }

                                    // Content is refreshed only if the panel reported that it
                                    // needs a reload.
                                    if (needReload) {
                                        navigator.refreshContentViews();
                                    }
                                } else {
                                    // Switching sessions: sync the old user, clear their data,
                                    // make the chosen session current and reload settings, then
                                    // open on-boarding or the mushaf.
                                    TaskScheduler.runOnBackground(new Runnable() {

                                        @Override
                                        public void run() {
                                            // sync the current user before switching
                                            User user = User.getCurrentUser();
                                            if (user != null) {
                                                // The sync is started for the outgoing user before
                                                // its data is cleared.
                                                UserSyncManager.getInstance().startSync(user);
                                            }

                                            // clear residual user data
                                            AppBootstrap.clearUserData();
                                            // make sure the selected session is current
                                            session.makeCurrent();

                                            // reload settings
                                            UserSettings.getInstance();
                                            // Settings are reloaded after makeCurrent so they
                                            // belong to the new session.
                                            UserSettings.reload();

                                            final QuranNavigator nav = AppBootstrap.getAppComponent().getNavigator();

                                            // When requiresPreparation is true, no toast is shown and the
                                            // app goes to on-boarding. Otherwise a toast is shown
                                            // and the mushaf is opened.
                                            boolean onBoarding = AppBootstrap.getAppComponent().getResourceCatalog().requiresPreparation();

                                            // The switching progress message is shown only when
                                            // the mushaf will be opened; the PAGE_FILLED handler
                                            // below hides it.
                                            if (!onBoarding) {
                                                ThemeFactory.showProgress(Strings.Session.SWITCHING_NOTE.value());
                                            }

                                            // Old content views are removed before the panel is
                                            // faded and the new session's content is shown.
                                            nav.removeContentViews();

                                            final QuranNavigator current = AppBootstrap.getAppComponent().getNavigator();
                                            // Same close sequence as the current-session branch:
                                            // fade the panel, expand the bottom bar and dismiss
                                            // the top bar if it is shown.
                                            if (sessionPanel != null) {
                                                // fade session panel away and dismiss top bar
                                                sessionPanel.animateAlphaWith(0, 300L, new FinishCallback() {

                                                    @Override
                                                    public void onFinish() {
                                                        current.layoutContentView(sessionPanel);
                                                        sessionPanel = null;
                                                    }
                                                });

                                                // expand bottom bar
                                                current.expandBottomBar();

                                                // dismiss top bar
                                                QuranNavigator again = AppBootstrap.getAppComponent().getNavigator();
                                                if (again.isTopBarShown()) {
                                                    again.onScrollStarted();
                                                }
                                            }

                                            // On-boarding replaces the reader, so the mushaf, the
                                            // main view reset and the saved page are skipped.
                                            if (onBoarding) {
                                                // go to on-boarding
                                                Navigator.navigateTo(Navigator.Stage.ON_BOARDING);

                                            } else {
                                                // show mushaf
                                                Mushaf mushaf = Mushaf.getCurrent();
                                                // The mushaf is read after makeCurrent, so it is the
                                                // one for the newly selected session.
                                                nav.showMushaf(mushaf);

                                                // reset main view
                                                AppBootstrap.resetMainView();

                                                // The progress message stays up until the navigator
                                                // reports a filled page, then is hidden on the UI
                                                // thread.
                                                nav.addListener(QuranNavigator.NavigatorEvent.PAGE_FILLED, new Item.ItemFilter() {

                                                    @Override
                                                    public boolean accept(final Item item, final EventBus.EventKey event, final int i, final Event offset) {
                                                        // hide the message on the UI thread
                                                        TaskScheduler.runOnUi(new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                ThemeFactory.hideProgress();
                                                            }
                                                        });

                                                        return true;
                                                    }
                                                });

                                                // scroll to saved page
                                                nav.navigateToSavedPage();
                                            }
                                        }
                                    });
                                }

                                return true;
                            }
                        });

                        // The create action opens a CreateSessionView dialog on top of the panel.
                        sessionPanel.addListener(SessionListView.ListAction.CREATE_NEW_SESSION_TAP, new Item.ItemFilter() {

                            @Override
                            public boolean accept(Item item, EventBus.EventKey event, int i, Event offset) {
                                SessionListView panel = sessionPanel;

                                final CreateSessionView dialog = new CreateSessionView();

                                // The dialog starts with its form hidden.
                                dialog.setFormVisible(false);

                                dialog.setContentInsets(new Insets(SessionListView.DIALOG_INSET));

                                double dialogWidth = panel.getRoot().getWidth() * 0.90;
                                double maxCreateDialogWidth = Units.scale(375);
                                // Width is 90% of the panel root, capped at 375 scaled units.
                                // Example: a 300-wide root gives 270, below the cap.
                                final double w = Math.min(dialogWidth, maxCreateDialogWidth);

                                // Height is fixed at 240 scaled units.
                                double h = Units.scale(240);

                                dialog.setFrame(new Bounds(0f, 0f, w, h));

                                // CreatedSessionListener is given the panel so it can act on the
                                // list once a session is created.
                                panel.addChildAnimated(dialog, Item.ItemKind.SECOND, new CreatedSessionListener(panel));

                                return true;
                            }
                        });

                        // The close button runs the same fade, bar and reload steps as selecting
                        // the current session.
                        sessionPanel.addListener(SessionListView.ListAction.CLOSE_BUTTON_TAP, new Item.ItemFilter() {

                            @Override
                            public boolean accept(Item item, EventBus.EventKey event, int i, Event offset) {
                                // Captured before the fade, since the fade's completion nulls
                                // sessionPanel.
                                final boolean needReload = sessionPanel != null ? sessionPanel.needsReload : false;

                                final QuranNavigator current = AppBootstrap.getAppComponent().getNavigator();
                                if (sessionPanel != null) {
                                    // fade session panel away and dismiss top bar
                                    sessionPanel.animateAlphaWith(0, 300L, new FinishCallback() {

                                        @Override
                                        public void onFinish() {
                                            current.layoutContentView(sessionPanel);
                                            sessionPanel = null;
                                        }
                                    });

                                    // expand bottom bar
                                    current.expandBottomBar();

                                    // dismiss top bar
                                    QuranNavigator again = AppBootstrap.getAppComponent().getNavigator();
                                    if (again.isTopBarShown()) {
                                        again.onScrollStarted();
                                    }
                                }

                                // The navigator refreshed here is the one captured when the
                                // switcher was opened.
                                if (needReload) {
                                    navigator.refreshContentViews();
                                }
                                return true;
                            }
                        });

                        // Full-screen frame, which is also the panel's final position after the
                        // slide animation.
                        final MutableContentBox panelFrame = sizeRect.toMutable();

                        // add animated cards nodes to navigator as sibling for contents
                        sessionPanel.setFrame(panelFrame);
                        // The panel is hidden while it and the cover are added, so both appear in
                        // the same pass; the cover is added after the panel and so sits above it.
                        sessionPanel.setHidden(true);
                        navigator.addChild(sessionPanel);
                        sessionNode.setFrame(itemFrame);
                        navigator.addChild(sessionNode);
                        sessionPanel.setHidden(false);

                        // find the item view of the session
                        SessionItemView sivf = null;
                        SessionListView sessionList = sessionPanel;
                        // Finds the card for the session that was current when the switcher
                        // opened, by equals.
                        for (SessionItemView sv : sessionList.itemViews) {
                            if (sv.session.equals(session)) {
                                sivf = sv;
                                break;
                            }
                        }

                        // Use the original size to measure the cover's rectangle on the screen,
                        // and get the offset for the final frame of the session list.

                        SessionItemView sv = sivf;
                        final SimpleLinearView coverImage = sv.coverImage;
                        Bounds coverSizeRect = coverImage.getSizeRect();
                        // The cover image's rectangle in navigator coordinates, which is where the
                        // snapshot must land.
                        Bounds coverRect = coverImage.toRelativeFrame(navigator, coverSizeRect);
                        // Offset that puts the chosen card's cover at the snapshot's top. Example:
                        // cover top 220 and frame y 60 give -160, so the panel starts 160 units
                        // higher.
                        double translateY = -coverRect.getTop() + itemFrame.getY();

                        // set sessionPanel frame
                        sessionPanel.setFrame(panelFrame.toMutable().translate(new Distance(0D, translateY)));

                        // animate the session list and the cover into place
                        sessionPanel.animateFrame(panelFrame, 300L, null);

                        // The panel slides to its final frame while the snapshot shrinks onto the
                        // card's cover, both over 300 ms.
                        sessionNode.animateFrame(coverRect, 300L, new VoidCallback() {

                            @Override
                            public void onSuccess() {
                                // On success or error the navigator lays out the cover view once
                                // the animation ends.
                                navigator.layoutContentView(sessionNode);
                            }

                            @Override
                            public void onError(Exception exception) {
                                navigator.layoutContentView(sessionNode);
                            }
                        });
                    }
                });
            }
        }

        // The bottom bar collapses for every user who passed the Pro check, even when there is no
        // current session.
        AppBootstrap.getAppComponent().getNavigator().collapseBottomBar(true);
    }
}
