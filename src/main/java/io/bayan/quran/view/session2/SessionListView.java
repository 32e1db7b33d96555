/*
 * Shows the user's sessions as a vertical draggable list of SessionItemView cards under a header
 * with a close button, a title and a new-session button. The constructor builds the header, fills
 * the list through reloadItems, applies account-based delete visibility and the new-session limit,
 * and then attaches listeners. bringToFront2 does all the layout, and only after construction has
 * finished. Button taps and list selections are forwarded as ListAction events through
 * handleEvent. Delete requests from cards open a DeleteSessionView, whose result removes the card
 * and may rebuild the list. itemList, itemViews and deleteListener are also used by
 * CreatedSessionListener in the same package.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.DraggableList;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.range.LongRange;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.view.NoticeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SessionListView extends Frame {

    public static final double HEADER_HEIGHT = Units.scale(56.0);

    public static final double ITEM_SPACING = Units.scale(5.0);

    public static final double DIALOG_INSET = Units.scale(15.0);

    public static final double ZERO_INSET = Units.scale(0.0);

    public static final double SMALL_GAP = Units.scale(8.0);
    public static final double CORNER_RADIUS = ThemeFactory.mediumMargin;
    public static final double LARGE_GAP = Units.scale(20.0);

    public static final double defaultCornerRadius = CORNER_RADIUS;

    public static final double LIST_PADDING = Units.scale(12.0);

    private static final Color2 listBackground = new Color2(242, 242, 236);

    public static final double SECTION_GAP = Units.scale(12.0);

    public static final Color2 headerBackground = new Color2(235);

    public static final Color2 overlayColor = new Color2(255, 255, 255, 85);

    public static final Color2 itemColor = new Color2(183, 196, 167);
    public static final Color2 titleColor = Color2.DARK_GRAY;

    // Range spread over the normal colors of the session items
    public static final LongRange hueRange = new LongRange(180L, 230L);
    
    public static enum ListAction implements EventKey {
        CREATE_NEW_SESSION_TAP,
        SESSION_ITEM_VIEW_SELECT,
        CLOSE_BUTTON_TAP
    }

    /**
     * Notice shown while new sessions are limited, or null when none is shown. bringToFront2 uses
     * it to decide where the list starts.
     */
    private NoticeView emptyView;

    // Set when the current session has been deleted
    public boolean needsReload;

    /**
     * reloadItems replaces this list as a whole, so listeners on the old list and its cards are
     * lost and must be added again.
     */
    DraggableList itemList;

    /**
     * Kept in step with the list's children by hand: reloadItems, CreatedSessionListener and the
     * delete callback each update both. bringToFront2 sizes only the cards held here.
     */
    public List<SessionItemView> itemViews;

    // Indicates whether the delete icon on non-active SessionItemViews are visible
    private boolean showActiveMarker = true;
    private boolean showCloseButton = true;
    /**
     * Stays false until the constructor finishes, so layout requests made during construction,
     * such as from updateNewSessionButton, are ignored.
     */
    private boolean initialized;
    private Item headerBar;
    private BoundedView titleLabel;
    private FormView closeButton;

    private FormView newSessionButton;

    /**
     * One instance is shared by every card, including cards added later by CreatedSessionListener.
     */
    DeleteListener deleteListener;

    public SessionListView(final Scene scene) {
        super(scene);

        // With no current user the view stays empty. No children are built and initialized stays
        // false, so bringToFront2 never lays anything out.
        if (User.getCurrentUser() == null) {
            return;
        }

        setCursor(headerBackground);

        headerBar = ThemeFactory.getItemFactory();
        headerBar.setCursor(Color2.TRANSPARENT);
        addChild(headerBar);

        titleLabel = ThemeFactory.createTextStyle();
        titleLabel.setAlignment(ModeFlags.MODE_TWO);
        titleLabel.setStyle(titleColor);
        titleLabel.setSingleLine();
        titleLabel.setTextSize(Units.scale(16.0));
        titleLabel.setFontStyle(FontStyle.BOLD);
        titleLabel.setCursor(Color2.TRANSPARENT);

        titleLabel.setText(Strings.Session.SESSIONS.value());
        headerBar.addChild(titleLabel);

        closeButton = ThemeFactory.createFormView();
        closeButton.setAlignment(titleColor);
        closeButton.setCursor(Color2.TRANSPARENT);
        closeButton.setAlignment(ModeFlags.MODE_ONE);
        closeButton.setStyle(titleColor);
        closeButton.setTextSize(Units.scale(16.0));
        closeButton.setItemSpacing(FormView.Alignment.CENTER);

        headerBar.addChild(closeButton);

        newSessionButton = ThemeFactory.createFormView();
        newSessionButton.setAlignment(titleColor);
        newSessionButton.setCursor(Color2.TRANSPARENT);
        newSessionButton.setAlignment(ModeFlags.MODE_THREE);
        newSessionButton.setStyle(titleColor);
        newSessionButton.setTextSize(closeButton.getTextSize());
        newSessionButton.setItemSpacing(FormView.Alignment.END);
        newSessionButton.setCornerRadius(ThemeFactory.cornerRadius);

        headerBar.addChild(newSessionButton);

        // Cards are built here while showActiveMarker still holds its default of true.
        // applySelectionMode below corrects delete visibility once the account type is known.
        reloadItems();

        boolean closeButtonAdded = closeButton.getParent() != null;
        if (showCloseButton) {
            if (!closeButtonAdded) {
                headerBar.addChild(closeButton);
            }
        } else if (closeButtonAdded) {
            headerBar.removeChild(closeButton);
        }

        User user = User.getCurrentUser();
        if (user != null) {
            // Only pro accounts see delete buttons on sessions other than the current one.
            applySelectionMode(user.getAccountType().isPro());
        } else {
            applySelectionMode(false);
        }

        updateNewSessionButton();

        initialized = true;

        // Listeners are attached after reloadItems because that call creates the list and cards
        // they belong to.
        itemList.addListener(DraggableList.SelectionType.ITEM_SELECT, new SelectListener());
        deleteListener = new DeleteListener();

        for (Item child : itemList.getChildren()) {
            child.addListener(SessionItemView.ItemAction.DELETE, deleteListener);
        }

        newSessionButton.addListener(Frame.EventType.TAP, new ButtonTapListener());
        closeButton.addListener(Frame.EventType.TAP, new ButtonTapListener());
    }

    /**
     * Discards any existing list and builds a fresh one from the unlocked sessions, with the
     * current session moved to the end. Card i gets the lower bound plus increment times i,
     * truncated to int. The first card therefore starts at the lower bound and later ones step up.
     * With no sessions the increment is 0, which avoids dividing by zero.
     */
    private void reloadItems() {
        if (itemList != null) {
            removeChild(itemList);
            itemList = null;
        }

        itemList = ThemeFactory.createDraggableList(ViewBounds.VERTICAL);
        itemList.setCursor(Color2.TRANSPARENT);
        itemList.setContentInsets(new Insets(10.0));
        itemList.setSpacing(SessionItemView.MARGIN);
        // A negative limit based on the card margin. bringToFront2 replaces it with one based on
        // the list width.
        itemList.setLimit(-SessionItemView.MARGIN);

        addChild(itemList);
        itemList.bringToFront();

        List<Session> sessions = Session.getUnlockedSessions();
        Session currentSession = Session.getCurrent();

        // The current session goes last
        if (currentSession != null) {
            sessions.remove(currentSession);
            sessions.add(currentSession);
        }

        int count = sessions == null ? 0 : sessions.size();

        double increment = (count == 0 ? 0.0 : hueRange.length() / count);

        // Every card uses itemColor when selected, whatever its per-index normal color is.
        SessionItemView.setActiveColor(itemColor);

        itemViews = new ArrayList<SessionItemView>();

        for (int i = 0; i < count; ++i) {
            final Session session = sessions.get(i);
            int hue = (int) (hueRange.getLowerBound() + increment * i);
            SessionItemView sessionItemView = createItemView(session, new Color2(hue));
            itemViews.add(sessionItemView);
            itemList.addChild(sessionItemView);
        }
    }

    /**
     * Builds a card without adding it to the list. normalColor is assigned before setSelected
     * because an unselected card takes that color. The current session's card starts selected and
     * never shows its delete button.
     */
    SessionItemView createItemView(Session session, Color2 color) {
        SessionItemView sessionItemView = new SessionItemView(session);
        sessionItemView.setDeleteVisible(showActiveMarker && !session.equals(Session.getCurrent()));
        sessionItemView.showInfo = true; 
        sessionItemView.setChildVisible(sessionItemView.detailsButton, sessionItemView.showInfo);
        sessionItemView.setMargins(new Insets(ITEM_SPACING, 0.0, ITEM_SPACING, ITEM_SPACING));
        sessionItemView.normalColor = color;
        sessionItemView.setSelected(session.isCurrent());

        return sessionItemView;
    }

    /**
     * Stores the flag for later createItemView calls and applies it to existing cards. The current
     * session always hides its delete button, and children that are not cards are skipped.
     */
    private void applySelectionMode(boolean showActiveMarker) {
        this.showActiveMarker = showActiveMarker;
        List<Item> sessions = itemList.getChildren();
        if (!ListUtils.isEmpty(sessions)) {
            for (Item session : sessions) {
                if (session instanceof SessionItemView) {
                    SessionItemView sessionItemView = (SessionItemView) session;
                    if (sessionItemView.session.isCurrent()) {
                        sessionItemView.setDeleteVisible(false);
                    } else {
                        sessionItemView.setDeleteVisible(showActiveMarker);
                    }
                } 
            }
        }
    }

    /**
     * Enables the new-session button for pro accounts, or when the remaining-sessions count equals
     * Long.MAX_VALUE. Otherwise it disables and half-dims the button, shows or refreshes the
     * sessions NoticeView, and lays out again so the list moves below the notice.
     */
    private void updateNewSessionButton(){
        SubscriptionTier accountType = null;
        User user = User.getCurrentUser();
        if(user != null){
            accountType = user.getAccountType();
        }

        if(accountType != null && accountType.isPro()){
            newSessionButton.setEnabled(true);
            newSessionButton.setAlpha(1.0);
            removeEmptyView();
        } else if(AccessLimits.getInstance().getRemainingSessions() == Long.MAX_VALUE) {
            newSessionButton.setEnabled(true);
            newSessionButton.setAlpha(1.0);
            removeEmptyView();
        } else {
            newSessionButton.setEnabled(false);
            newSessionButton.setAlpha(0.5);
            if(emptyView == null){
                emptyView = new NoticeView(ProductFeature.SESSIONS);
                emptyView.setCursor(listBackground);
                addChild(emptyView);
            } else {
                emptyView.update();
            }
            bringToFront2();
        }
    }

    /**
     * Lays out again only when a notice was actually removed.
     */
    private void removeEmptyView(){
        if(emptyView != null){
            removeChild(emptyView);
            emptyView = null;
            bringToFront2();
        }
    }

    @Override
    public final void bringToFront2() {
        if (!initialized) {
            return;
        }

        super.bringToFront2();

        headerBar.setFrame(new Bounds(LIST_PADDING, 0.0, getWidth() - 2.0 * LIST_PADDING, HEADER_HEIGHT));

        Size closeButtonSize = closeButton.getChildrenBounds();
        // Buttons are 30 percent wider than their contents, so 40-wide contents give a 52-wide
        // button. The close button sits at the left edge, and the new-session button is pushed to
        // the right edge of the header's content area.
        closeButton.setFrame(new Bounds(0.0, 0.0, closeButtonSize.getWidth() * 1.3, HEADER_HEIGHT));

        double buttonWidth = newSessionButton.getChildrenBounds().getWidth() * 1.3;
        newSessionButton.setFrame(new Bounds(headerBar.getContentFrame().getWidth() - buttonWidth, 0.0, buttonWidth, HEADER_HEIGHT));

        titleLabel.setFrame(new Bounds(0.0, 0.0, headerBar.getContentFrame().getWidth(), HEADER_HEIGHT));

        // At unit scale, with the header at y 0, the list starts at 56 + 12 = 68. A notice instead
        // sits directly under the header and pushes the list below itself plus the gap.
        double listTop = headerBar.getY() + HEADER_HEIGHT + SECTION_GAP;

        if(emptyView != null){
            double emptyViewTop = headerBar.getY() + HEADER_HEIGHT;
            double emptyViewHeight = emptyView.getChildrenBounds().getHeight();
            emptyView.setFrame(new Bounds(0.0, emptyViewTop, getWidth(), emptyViewHeight));
            listTop = emptyView.getY() + emptyView.getHeight() + SECTION_GAP;
        }
        
        itemList.setFrame(new Bounds(getContentInsets().left, listTop,
                getContentFrame().getWidth(), getContentFrame().getHeight() - listTop));

        double contentWidth = itemList.getContentFrame().getWidth();
        // Card height is the cover at cardScale times its width plus the top band. With a 310-wide
        // area, spacing 5 and MARGIN 40, that is 300 * 4/3 + 5 + 40 = 445.
        double contentHeight = (contentWidth - 2.0 * ITEM_SPACING) * SessionItemView.cardScale + ITEM_SPACING + SessionItemView.MARGIN;

        for (SessionItemView itemView : itemViews) {
            itemView.setSize(contentWidth, contentHeight);
        }

        // Replaces the margin-based limit from reloadItems with 40 percent of the content width,
        // for example -124 for a 310-wide area, before calling rebuild.
        itemList.setLimit(-itemList.getContentFrame().getWidth() * 0.4);

        itemList.rebuild();
    }

    /**
     * Turns a list ITEM_SELECT into SESSION_ITEM_VIEW_SELECT, with the event's offset field
     * carrying the chosen card. Any other selection type returns false and is left unhandled.
     */
    private final class SelectListener implements Item.ItemFilter {

        @Override
        public boolean accept(Item source, EventKey eventKey, int code, Event event) {
            DraggableList.SelectionType type = (DraggableList.SelectionType) eventKey;
            switch (type) {
                case ITEM_SELECT:
                    OffsetEvent offsetEvent = (OffsetEvent) event;
                    SessionItemView sessionView = (SessionItemView) offsetEvent.offset;

                    Logger.debug(String.format(Locale.ENGLISH, "selectedSessionItemView has selected with sesssion id = %d !", sessionView.session.getId()));
                    //handle select event 
                    handleEvent(ListAction.SESSION_ITEM_VIEW_SELECT, new OffsetEvent(sessionView));

                    return true;
            }

            return false;
        }
    }

    /**
     * Shared by both header buttons and told apart by source identity. A tap from any other item
     * is not consumed.
     */
    private final class ButtonTapListener implements Item.ItemFilter {

        @Override
        public boolean accept(Item source, EventKey eventKey, int code, Event event) {
            if (source == newSessionButton) {
                handleEvent(ListAction.CREATE_NEW_SESSION_TAP, (Event) null);
            } else if (source == closeButton) {
                handleEvent(ListAction.CLOSE_BUTTON_TAP, (Event) null);
            } else {
                return false;
            }

            return true;
        }
    }

    /**
     * Handles DELETE raised by a card's delete button, with source being that card.
     */
    final class DeleteListener implements Item.ItemFilter {

        @Override
        public boolean accept(Item source, EventKey eventKey, int code, Event event) {

            if (eventKey instanceof SessionItemView.ItemAction) {
                final SessionItemView itemView = (SessionItemView) source;

                switch ((SessionItemView.ItemAction) eventKey) {
                    case DELETE:

                        Logger.debug("Delete tapped!");
                        final DeleteSessionView deleteView = new DeleteSessionView(itemView.session);
                        // At unit scale, the dialog is 90 percent of the root width capped at 375
                        // and a fixed 200 high.
                        double width = Math.min(getRoot().getWidth() * 0.9, Units.scale(375.0));
                        deleteView.setContentInsets(new Insets(DIALOG_INSET));

                        double dialogHeight = Units.scale(200.0);
                        deleteView.setFrame(new Bounds(0.0, 0.0, width, dialogHeight));

                        ItemListener listener = new ItemListener() {
                            @Override
                            public void onItemEvent(Item source, boolean confirmed, Object data) {
                                if (!confirmed) {
                                    if (data == null) {
                                        Logger.debug("No target session!");
                                    } else {
                                        Session session = (Session) data;

                                        if (session.equals(Session.getCurrent())) {
                                            Bookmark.clearCache();
                                            Note.clearCache();

                                            needsReload = true;
                                        }
                                    }

                                    itemViews.remove(itemView);

                                    // After the animated removal, the list is rebuilt only when
                                    // there is a current user and the elapsed session time is
                                    // nonzero. The rebuilt list and cards then get fresh select
                                    // and delete listeners, since reloadItems replaced them.
                                    // Button state and layout are refreshed either way, and a
                                    // failed removal is only logged.
                                    itemList.removeItem(itemView, true, new VoidCallback() {
                                        @Override
                                        public void onSuccess() {

                                            User user = User.getCurrentUser();
                                            if(user != null && User.getElapsedSessionTime() != 0){
                                                reloadItems();
                                                itemList.addListener(DraggableList.SelectionType.ITEM_SELECT, new SelectListener());
                                                for (Item child : itemList.getChildren()) {
                                                    child.addListener(SessionItemView.ItemAction.DELETE, deleteListener);
                                                }
                                            }
                                            updateNewSessionButton();
                                            bringToFront2();
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Logger.errorException(e);
                                        }
                                    }
                                    );
                                }
                            }
                        };
                        addChildAnimated(deleteView, Item.ItemKind.THIRD, listener);
                        return true;
                }
            }

            return false;
        }
    }
}
