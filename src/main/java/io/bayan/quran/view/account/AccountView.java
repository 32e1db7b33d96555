/*
 * Builds the account screen: a profile card with a round avatar and the user's display name, plus
 * a menu of four tappable labels in two rows of two. The card and menu are stacked in portrait and
 * placed side by side in landscape. The constructor builds the view tree, then calls onChanged,
 * which refreshes label texts and margins and then runs bringToFront2 to compute all geometry.
 * After that it attaches one shared TapHandler, fills in the user's name with reload, and
 * registers with ListenerRegistry. Taps log an analytics event and then navigate. Returning from
 * the user info screen calls reload again.
 */
package io.bayan.quran.view.account;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.device.Device;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.color.ColorPalette;

public final class AccountView extends Frame {

    /**
     * Text size shared by the four menu labels so both rows and both columns match.
     */
    private static final double sectionTextSize = Units.scale(14);
    /**
     * Used as the label margin on two sides, and added four times into the landscape menu width.
     */
    private static final double itemPadding = Units.scale(15);

    /**
     * Its orientation is set here from the device orientation and set again on every bringToFront2
     * call, so rotating only needs a new layout pass.
     */
    private FlexLayout rootLayout;

    private FlexLayout cardLayout;
    private FlexLayout profileRow;
    private Frame avatarView;
    private SimpleLinearView avatarImage;
    private BoundedView userNameLabel;
    private SimpleLinearView profileDivider;

    private FlexLayout menuColumn;
    private FlexLayout userInfoRow;
    private FormView userInfoLabel;
    private SimpleLinearView userInfoBottomDivider;
    private SimpleLinearView userInfoTopDivider;
    private FormView subscriptionsLabel;
    private SimpleLinearView subscriptionsDivider;
    private FlexLayout bookmarksNotesRow;
    private FormView bookmarksLabel;
    private SimpleLinearView bookmarksBottomDivider;
    private SimpleLinearView bookmarksTopDivider;
    private FormView notesLabel;
    private SimpleLinearView notesDivider;

    /**
     * A single instance serves all five tappable items; it tells them apart by comparing the
     * tapped item with the fields by reference.
     */
    private TapHandler tapHandler;

    public AccountView() {
        ViewBounds orientation = Device.getPlatformInfo().isLandscape() ? ViewBounds.HORIZONTAL : ViewBounds.VERTICAL;
        rootLayout = new FlexLayout(orientation);
        rootLayout.setCursor(ColorPalette.backgroundColor);
        rootLayout.setSpacing(0);
        addChild(rootLayout);

        /**
         * Profile
         */
        cardLayout = new FlexLayout(ViewBounds.VERTICAL);
        cardLayout.setWrapContent(true);
        cardLayout.setSpacing(0);
        cardLayout.setHorizontalSizing(ModeFlags.MODE_ONE);
        cardLayout.setVerticalSizing(ModeFlags.MODE_ONE);
        cardLayout.setWrapContent(true);
        cardLayout.setCursor(ColorPalette.almostWhite.withAlpha(150));
        rootLayout.addChild(cardLayout);

        /**
         * Profile
         */
        profileRow = new FlexLayout(ViewBounds.HORIZONTAL);
        profileRow.setContentInsets(new Insets(Units.scale(12)));
        profileRow.setDistribution(ModeFlags.MODE_TWO);
        profileRow.setSpacing(Units.scale(15));
        profileRow.setVerticalSizing(ModeFlags.MODE_ONE);
        profileRow.setHorizontalSizing(ModeFlags.MODE_ONE);
        cardLayout.addChild(profileRow);

        avatarView = new Frame();
        avatarView.setCursor(ColorPalette.PINE_GREEN);
        avatarView.setMargins(new Insets(Units.scale(8), 0, 0, 0));
        profileRow.addChild(avatarView);

        avatarImage = ThemeFactory.createSimpleLinearView();
        avatarImage.setTextStyle(Icons.NoticeIcon.USER_BIG);
        avatarImage.setAlignment(ColorPalette.mediumGrey);
        avatarView.addChild(avatarImage);

        userNameLabel = ThemeFactory.createTextStyle();
        userNameLabel.setStyle(ColorPalette.DARK_GRAY);
        userNameLabel.setTextSize(Units.scale(18));
        userNameLabel.setFontStyle(FontStyle.BOLD);
        // This text is shown only until reload runs at the end of the constructor; if there is no
        // current user, reload changes nothing and this text stays.
        userNameLabel.setText("User Name");
        userNameLabel.setMultiLine();
        userNameLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        userNameLabel.setWrapContent(true);
        profileRow.addChild(userNameLabel);

        profileDivider = ThemeFactory.createSimpleLinearView();
        profileDivider.setCursor(ColorPalette.lightGray);
        profileDivider.setHeight(Units.scale(1));
        cardLayout.addChild(profileDivider);

        /**
         * Content
         */
        menuColumn = new FlexLayout(ViewBounds.VERTICAL);
        menuColumn.setSpacing(0);
        menuColumn.setHorizontalSizing(ModeFlags.MODE_THREE);
        menuColumn.setVerticalSizing(ModeFlags.MODE_THREE);
        menuColumn.setCursor(ColorPalette.almostWhite.withAlpha(150));
        rootLayout.addChild(menuColumn);

        {
            /**
             * User Info, Subscriptions
             */
            userInfoRow = new FlexLayout(ViewBounds.HORIZONTAL);
            userInfoRow.setWrapContent(true);
            userInfoRow.setSpacing(0);
            menuColumn.addChild(userInfoRow);

            // A vertical line one scaled unit wide. bringToFront2 hides it in portrait, shows it
            // in landscape, and sets its height to the row's height.
            userInfoTopDivider = ThemeFactory.createSimpleLinearView();
            userInfoTopDivider.setCursor(ColorPalette.lightGray);
            userInfoTopDivider.setWidth(Units.scale(1));
            userInfoRow.addChild(userInfoTopDivider);

            userInfoLabel = ThemeFactory.createFormView();
            userInfoLabel.setTextSize(sectionTextSize);
            userInfoLabel.setStyle(ColorPalette.DARK_GRAY);
            userInfoLabel.setAlignment(ModeFlags.MODE_ONE);
            userInfoLabel.setText(Strings.User.INFO.value());
            // Only the first side is set here; onChanged replaces this with margins on the first
            // and third sides.
            userInfoLabel.setMargins(new Insets(itemPadding, 0, 0, 0));
            userInfoRow.addChild(userInfoLabel);

            userInfoBottomDivider = ThemeFactory.createSimpleLinearView();
            userInfoBottomDivider.setCursor(ColorPalette.lightGray);
            userInfoBottomDivider.setWidth(Units.scale(1));
            userInfoRow.addChild(userInfoBottomDivider);

            subscriptionsLabel = ThemeFactory.createFormView();
            subscriptionsLabel.setTextSize(sectionTextSize);
            subscriptionsLabel.setStyle(ColorPalette.DARK_GRAY);
            subscriptionsLabel.setAlignment(ModeFlags.MODE_ONE);
            subscriptionsLabel.setText(Strings.Subscription.SUBSCRIPTIONS.value());
            subscriptionsLabel.setMargins(new Insets(itemPadding, 0, 0, 0));
            userInfoRow.addChild(subscriptionsLabel);

            // Added to menuColumn rather than to the row, so it sits under the whole row; its
            // width is set to menuColumn's width in bringToFront2.
            subscriptionsDivider = ThemeFactory.createSimpleLinearView();
            subscriptionsDivider.setCursor(ColorPalette.lightGray);
            subscriptionsDivider.setHeight(Units.scale(1));
            menuColumn.addChild(subscriptionsDivider);

            /**
             * Bookmark, Notes
             */
            bookmarksNotesRow = new FlexLayout(ViewBounds.HORIZONTAL);
            bookmarksNotesRow.setWrapContent(true);
            bookmarksNotesRow.setSpacing(0);
            menuColumn.addChild(bookmarksNotesRow);

            bookmarksTopDivider = ThemeFactory.createSimpleLinearView();
            bookmarksTopDivider.setCursor(ColorPalette.lightGray);
            bookmarksTopDivider.setWidth(Units.scale(1));
            bookmarksNotesRow.addChild(bookmarksTopDivider);

            bookmarksLabel = ThemeFactory.createFormView();
            bookmarksLabel.setTextSize(sectionTextSize);
            bookmarksLabel.setStyle(ColorPalette.DARK_GRAY);
            bookmarksLabel.setAlignment(ModeFlags.MODE_ONE);
            bookmarksLabel.setText(Strings.Bookmark.BOOKMARKS.value());
            bookmarksLabel.setMargins(new Insets(itemPadding, 0, 0, 0));
            bookmarksNotesRow.addChild(bookmarksLabel);

            bookmarksBottomDivider = ThemeFactory.createSimpleLinearView();
            bookmarksBottomDivider.setCursor(ColorPalette.lightGray);
            bookmarksBottomDivider.setWidth(Units.scale(1));
            bookmarksNotesRow.addChild(bookmarksBottomDivider);

            notesLabel = ThemeFactory.createFormView();
            notesLabel.setTextSize(sectionTextSize);
            notesLabel.setStyle(ColorPalette.DARK_GRAY);
            notesLabel.setAlignment(ModeFlags.MODE_ONE);
            notesLabel.setText(Strings.Note.NOTES.value());
            notesLabel.setMargins(new Insets(itemPadding, 0, 0, 0));
            bookmarksNotesRow.addChild(notesLabel);

            notesDivider = ThemeFactory.createSimpleLinearView();
            notesDivider.setCursor(ColorPalette.lightGray);
            notesDivider.setHeight(Units.scale(1));
            menuColumn.addChild(notesDivider);
        }

        // Runs before the listeners and reload, so texts and layout exist first. reload then
        // overrides the subscriptions text for guests.
        onChanged();

        tapHandler = new TapHandler();
        profileRow.addListener(Frame.EventType.TAP, tapHandler);
        userInfoLabel.addListener(Frame.EventType.TAP, tapHandler);
        subscriptionsLabel.addListener(Frame.EventType.TAP, tapHandler);
        bookmarksLabel.addListener(Frame.EventType.TAP, tapHandler);
        notesLabel.addListener(Frame.EventType.TAP, tapHandler);

        // Must come after onChanged: onChanged always sets the subscriptions label to the
        // subscriptions text, and only reload swaps it to the sign-in text for a guest.
        reload();

        ListenerRegistry.INSTANCE.addListener(this);
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // One Insets object is shared by all four labels; itemPadding goes on the first and third
        // sides and zero on the other two.
        Insets margin = new Insets(itemPadding, 0, itemPadding, 0);
        userInfoLabel.setMargins(margin);
        subscriptionsLabel.setMargins(margin);
        notesLabel.setMargins(margin);
        bookmarksLabel.setMargins(margin);

        // Texts are read from Strings on each call. The subscriptions label is reset to the
        // subscriptions text even for a guest, until reload is called again.
        userInfoLabel.setText(Strings.User.INFO.value());
        subscriptionsLabel.setText(Strings.Subscription.SUBSCRIPTIONS.value());
        notesLabel.setText(Strings.Note.NOTES.value());
        bookmarksLabel.setText(Strings.Bookmark.BOOKMARKS.value());

        // Layout must follow the text changes because in landscape the column widths are derived
        // from the labels' measured children bounds.
        bringToFront2();
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        final Bounds rect = getContentFrame();
        final boolean isLandscape = Device.getPlatformInfo().isLandscape();
        // In landscape the card spans the full content height beside the menu; in portrait it is a
        // fixed strip 90 scaled units tall above the menu.
        final double userCardHeight = isLandscape ? rect.getHeight() : Units.scale(90);

        rootLayout.setOrientation(isLandscape ? ViewBounds.HORIZONTAL : ViewBounds.VERTICAL);
        rootLayout.setFrame(rect);

        cardLayout.setFrame(new Bounds(0, 0, rect.getWidth(), userCardHeight));
        // The row is shorter than the card by the divider's height, so the divider fits below it
        // inside the card.
        profileRow.setFrame(new Bounds(0, 0, rect.getWidth(), userCardHeight - profileDivider.getHeight()));

        // The avatar becomes a square whose side equals the row's content height, and a corner
        // radius of half the side makes it a circle. For example, a content height of 60 gives 60
        // by 60 with radius 30.
        avatarView.setWidth(profileRow.getContentFrame().getHeight());
        avatarView.setHeight(avatarView.getWidth());
        avatarView.setCornerRadius(avatarView.getWidth() / 2);

        // The icon frame is the avatar's size rectangle shrunk by 15 scaled units on each side,
        // keeping the icon inside the circle.
        MutableContentBox box = avatarView.getSizeRect().toMutable();
        box.inset(Units.scale(15));
        avatarImage.setFrame(box);

        // The vertical dividers are shown only in landscape.
        userInfoTopDivider.setHidden(!isLandscape);
        bookmarksTopDivider.setHidden(!isLandscape);

        // In portrait these views size to their content. In landscape, wrapping is turned off
        // because explicit widths are set just below.
        menuColumn.setWrapContent(!isLandscape);
        userInfoLabel.setWrapContent(!isLandscape);
        subscriptionsLabel.setWrapContent(!isLandscape);
        bookmarksLabel.setWrapContent(!isLandscape);
        notesLabel.setWrapContent(!isLandscape);
        if (isLandscape) {
            // Each column is 1.4 times its widest label, leaving room around the text. For
            // example, user info at 100 and bookmarks at 80 give column0Width = 140.
            final double cWidth = 1.4;
            Size userInfoLabelSize = userInfoLabel.getChildrenBounds();
            Size subscriptionsLabelSize = subscriptionsLabel.getChildrenBounds();
            Size bookmarksLabelSize = bookmarksLabel.getChildrenBounds();
            Size notesLabelSize = notesLabel.getChildrenBounds();

            final double column0Width = Math.max(userInfoLabelSize.getWidth(), bookmarksLabelSize.getWidth()) * cWidth;
            final double column1Width = Math.max(subscriptionsLabelSize.getWidth(), notesLabelSize.getWidth()) * cWidth;

            // The menu width adds the two columns, the two vertical divider widths of the user
            // info row, and four paddings. For example, with columns 140 and 120, dividers 1 each
            // and itemPadding 15: 140 + 120 + 2 + 60 = 322.
            menuColumn.setWidth(column0Width + column1Width + userInfoTopDivider.getWidth() + userInfoBottomDivider.getWidth() + 4 * itemPadding);
            userInfoLabel.setWidth(column0Width);
            bookmarksLabel.setWidth(column0Width);
            subscriptionsLabel.setWidth(column1Width);
            notesLabel.setWidth(column1Width);

            // The card takes whatever width the menu leaves, so the two together fill the content
            // frame.
            cardLayout.setWidth(rect.getWidth() - menuColumn.getWidth());
            profileRow.setWidth(cardLayout.getWidth());
        } else {
            // In portrait the menu spans the full width, and the card already got the full width
            // above.
            menuColumn.setWidth(rect.getWidth());
        }

        // The name is measured against the width left beside the avatar, so a long name wraps
        // instead of overlapping the circle.
        userNameLabel.measure(profileRow.getContentFrame().getWidth() - avatarView.getWidth());
        // Both rows take menuColumn's bounds width, which is either the landscape sum above or the
        // full portrait width.
        userInfoRow.setWidth(menuColumn.getBoundsRect().getWidth());
        bookmarksNotesRow.setWidth(menuColumn.getBoundsRect().getWidth());

        // Inner layouts run before outer ones, and all run before the heights below are read,
        // because divider and label sizes are copied from the row sizes these passes produce.
        menuColumn.bringToFront2();
        profileRow.bringToFront2();
        cardLayout.bringToFront2();
        rootLayout.bringToFront2();

        profileDivider.setWidth(profileRow.getWidth());
        notesDivider.setWidth(menuColumn.getWidth());
        subscriptionsDivider.setWidth(menuColumn.getWidth());

        // Vertical dividers and labels are stretched to their row's height, so lines span the row
        // and each label's tap area fills its cell.
        userInfoTopDivider.setHeight(userInfoRow.getHeight());
        userInfoBottomDivider.setHeight(userInfoRow.getHeight());
        bookmarksTopDivider.setHeight(bookmarksNotesRow.getHeight());
        bookmarksBottomDivider.setHeight(bookmarksNotesRow.getHeight());

        userInfoLabel.setHeight(userInfoRow.getHeight());
        subscriptionsLabel.setHeight(userInfoRow.getHeight());
        bookmarksLabel.setHeight(bookmarksNotesRow.getHeight());
        notesLabel.setHeight(bookmarksNotesRow.getHeight());
    }

    public final void reload() {
        // With no current user, nothing is changed.
        final User user = User.getCurrentUser();
        if (user != null) {
            String displayName;
            if (user.isGuest()) {
                displayName = Strings.User.GUEST.value();
            } else {
                // full name first, then username, then e-mail, then a default
                displayName = null;
                // The fallbacks below run only when the last name is empty and no first name was
                // found. For example, first "Ann" with empty last gives "Ann"; empty first with
                // last "Lee" gives "Lee"; both empty gives the phone number, then the e-mail
                // address, then "App User".
                if (!StringUtils.isNullOrEmpty(user.getFirstName())) {
                    displayName = user.getFirstName();
                }
                if (!StringUtils.isNullOrEmpty(user.getLastName())) {
                    if (displayName == null) {
                        displayName = user.getLastName();
                    } else {
                        displayName = displayName + " " + user.getLastName();
                    }
                } else if (StringUtils.isNullOrEmpty(displayName) && !StringUtils.isNullOrEmpty(user.getPhoneNumber())) {
                    displayName = user.getPhoneNumber();
                } else if (StringUtils.isNullOrEmpty(displayName) && !StringUtils.isNullOrEmpty(user.getEmailAddress())) {
                    displayName = user.getEmailAddress();
                } else if (StringUtils.isNullOrEmpty(displayName)) {
                    displayName = "App User";
                }
            }
            userNameLabel.setText(displayName);

            // Guests see a sign-in entry in the place of subscriptions; TapHandler checks the same
            // guest flag to pick the action.
            if (user.isGuest()) {
                subscriptionsLabel.setText(Strings.User.SIGN_IN.value());
            } else {
                subscriptionsLabel.setText(Strings.Subscription.SUBSCRIPTIONS.value());
            }
        }
    }

    private final class TapHandler implements Item.ItemFilter {
        @Override
        public final boolean accept(Item item, EventBus.EventKey eventKey, int i, Event event) {
            // Tapping anywhere on the profile row and tapping the user info label lead to the same
            // screen.
            if (item == userInfoLabel || item == profileRow) {
                AnalyticsLogger.logTapItem(ActionKey.USER_INFO, AnalyticsListSource.HOME);
                // Both outcomes call reload, so any name change made on the user info screen
                // appears here whatever the result.
                Navigator.showOrQueue(Navigator.Destination.USER_INFO, null, new ValueCallback() {
                    @Override
                    public final void onSuccess(Object o) {
                        reload();
                    }

                    @Override
                    public final void onError(Exception e) {
                        reload();
                    }
                });
            } else if (item == subscriptionsLabel) {
                // With no current user, a tap on this label does nothing.
                User user = User.getCurrentUser();
                if (user != null) {
                    if (user.isGuest()) {
                        AnalyticsLogger.logTapItem(ActionKey.SIGNIN, AnalyticsListSource.HOME);
                        // A guest who taps sign in is signed out first, then sent to onboarding.
                        UserManager.getInstance().signOut();
                        Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
                    } else {
                        AnalyticsLogger.logTapItem(ActionKey.SUBSCRIPTIONS, AnalyticsListSource.HOME);
                        Navigator.show(Navigator.Destination.SUBSCRIPTIONS);
                    }
                }
            } else if (item == bookmarksLabel) {
                AnalyticsLogger.logTapItem(ActionKey.BOOKMARKS, AnalyticsListSource.HOME);
                Navigator.show(Navigator.Destination.BOOKMARKS);
            } else if (item == notesLabel) {
                AnalyticsLogger.logTapItem(ActionKey.NOTES, AnalyticsListSource.HOME);
                Navigator.show(Navigator.Destination.NOTES);
            }
            // Returns true for every item, including ones that match no branch.
            return true;
        }
    }
}
