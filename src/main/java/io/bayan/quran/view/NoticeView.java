/*
 * Builds a vertical notice card about a limited or locked feature, or about a system condition,
 * with at most one action button. Construction stores either a ProductFeature or a NoticeReason,
 * builds the child views, and then calls update(). update() reads the current User, AccessLimits
 * and UserSettings to choose a title, an icon, an optional message and optional button text.
 * update() also sets noticeState from the account tier, and the button's tap handler reads that
 * state later to choose between signing out and opening onboarding, opening the beta page, or
 * showing the subscription fallback. Layout is done by hand: bringToFront2 sizes the dividers, the
 * title row and the message, and getContentSize adds up these parts to report the card's height.
 */
package io.bayan.quran.view;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.util.Units;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.EntitlementType;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;

import java.util.Locale;

/**
 * Children from top to bottom are an optional top divider, contentLayout (holding the
 * icon-and-title row, the message and the button), and an optional bottom divider.
 */
public final class NoticeView extends FlexLayout {
    private static final Color2 primaryColor = ColorPalette.PINE_GREEN;
    private static final Color2 subtextColor = ColorPalette.DARK_GRAY;
    private static final Color2 buttonColor = ColorPalette.PINE_GREEN;
    private static final Color2 buttonFillColor = new Color2(230, 237, 228);
    /**
     * Minimum height of the icon-and-title row; bringToFront2 makes the row taller only when the
     * measured title is taller than this.
     */
    private static final double minRowHeight = Units.scale(20);
    /**
     * Same value as minRowHeight. It is the icon's width, and bringToFront2 subtracts it from the
     * width left for the title.
     */
    private static final double horizontalMargin = minRowHeight;
    private static final double buttonHeight = Units.scale(30);
    /**
     * Only the starting width; whenever a button is shown, update() replaces it with the label's
     * width plus buttonHeight.
     */
    private static final double buttonWidth = Units.scale(100);
    private static final double titleTextSize = Units.scale(14);
    private static final double messageTextSize = Units.scale(13);
    private static final double buttonTextSize = Units.scale(12);
    private static final double cornerRadius = ThemeFactory.cornerRadius;
    private String title;
    private String message;
    private String buttonText;
    private Picture icon;
    /**
     * Holds a NoticeState constant that the tap handler switches on. It stays 0 until update()
     * assigns it, and tiers other than GUEST and BASIC leave the previous value in place.
     */
    private int noticeState;
    private FlexLayout contentLayout;
    private FlexLayout rowLayout;
    private SimpleLinearView iconView;
    private BoundedView titleView;
    private BoundedView messageView;
    private FormView actionButton;
    private SimpleLinearView topDivider;
    private SimpleLinearView bottomDivider;
    /**
     * When non-null it decides the notice content and reason is ignored; the reason constructor
     * leaves it null.
     */
    private ProductFeature feature;
    private EntitlementType entity;
    /**
     * Read only during buildLayout, where it decides whether the divider views are created; after
     * that the null checks on topDivider and bottomDivider do the same job.
     */
    private boolean showDividers;
    private NoticeReason reason;

    /**
     * Feature notice framed by both dividers.
     */
    public NoticeView(ProductFeature feature) {
        this(feature, null, true);
    }

    // The flag is not applied: this variant never shows dividers.
    public NoticeView(ProductFeature feature, boolean showDividers) {
        this(feature, null, false);
    }

    private NoticeView(ProductFeature feature, EntitlementType entity) {
        this(feature, null, true);
    }

    /**
     * The fields are assigned before buildLayout because buildLayout ends by calling update(),
     * which reads feature. bindActions has to follow buildLayout because it attaches to
     * actionButton, which buildLayout creates.
     */
    private NoticeView(ProductFeature feature, EntitlementType entity, boolean showDividers) {
        super(ViewBounds.VERTICAL);
        this.feature = feature;
        this.entity = entity;
        this.showDividers = showDividers;
        buildLayout();
        bindActions();
    }

    /**
     * Notice for a system condition rather than a feature; feature stays null, so update() takes
     * the reason branch.
     */
    public NoticeView(NoticeReason reason) {
        this(reason, true);
    }

    private NoticeView(NoticeReason reason, boolean showDividers) {
        super(ViewBounds.VERTICAL);
        this.reason = reason;
        this.showDividers = true;
        buildLayout();
        bindActions();
    }

    private void buildLayout() {
        setDistribution(ModeFlags.MODE_TWO);
        setCursor(Color2.TRANSPARENT);

        // Added before contentLayout, so it is the first child in this vertical layout.
        if (showDividers) {
            topDivider = ThemeFactory.createSimpleLinearView();
            topDivider.setHorizontalSizing(ModeFlags.MODE_TWO);
            topDivider.setVerticalSizing(ModeFlags.MODE_ONE);
            topDivider.setHeight(Units.scale(1));
            topDivider.setCursor(ColorPalette.LIGHT_GRAY);
            addChild(topDivider);
        }

        contentLayout = new FlexLayout(ViewBounds.VERTICAL);
        contentLayout.setDistribution(ModeFlags.MODE_TWO);
        contentLayout.setWrapContent(true);
        Insets noticeInsets = new Insets(Units.scale(0), Units.scale(10));
        contentLayout.setContentInsets(noticeInsets);
        addChild(contentLayout);

        rowLayout = new FlexLayout(ViewBounds.HORIZONTAL);
        rowLayout.setDistribution(ModeFlags.MODE_TWO);
        rowLayout.setHorizontalSizing(ModeFlags.MODE_TWO);
        // The row holds the icon and then the title; bringToFront2 sets its height and width by
        // hand on every layout pass.
        contentLayout.addChild(rowLayout);

        iconView = ThemeFactory.createSimpleLinearView();
        iconView.setAlignment(primaryColor);
        // The icon box is horizontalMargin wide and minRowHeight high, which matches the space
        // bringToFront2 reserves beside the title.
        iconView.setSize(horizontalMargin, minRowHeight);
        iconView.setVerticalSizing(ModeFlags.MODE_TWO);
        rowLayout.addChild(iconView);

        titleView = ThemeFactory.createTextStyle();
        titleView.setAlignment(ModeFlags.MODE_TWO);
        titleView.setStyle(primaryColor);
        titleView.setTextSize(titleTextSize);
        titleView.setVerticalSizing(ModeFlags.MODE_TWO);
        rowLayout.addChild(titleView);
        // bringToFront2 also subtracts this spacing from the title's measuring width, so changing
        // it changes where the title wraps.
        rowLayout.setSpacing(Units.scale(8));

        messageView = ThemeFactory.createTextStyle();
        messageView.setAlignment(ModeFlags.MODE_TWO);
        messageView.setStyle(subtextColor);
        // The SESSIONS case can append an extra line to the message, and that line counts against
        // this three-line cap.
        messageView.setMaxLines(3);
        messageView.setTextSize(messageTextSize);
        messageView.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentLayout.addChild(messageView);

        actionButton = ThemeFactory.createFormView();
        actionButton.setAlignment(ModeFlags.MODE_TWO);
        actionButton.setTextSize(buttonTextSize);
        actionButton.setStyle(buttonColor);
        actionButton.setCursor(buttonFillColor);
        actionButton.setBorderStyle(buttonColor);
        actionButton.setCornerRadius(cornerRadius);
        actionButton.setBorderWidth(Units.scale(1));
        actionButton.setHorizontalSizing(ModeFlags.MODE_TWO);
        actionButton.setSize(buttonWidth, buttonHeight);
        // The message and button start out attached; update() may detach either one.
        contentLayout.addChild(actionButton);

        // Added to this view rather than to contentLayout, so like the top divider it sits outside
        // the content insets, below the content.
        if (showDividers) {
            bottomDivider = ThemeFactory.createSimpleLinearView();
            bottomDivider.setHorizontalSizing(ModeFlags.MODE_TWO);
            bottomDivider.setVerticalSizing(ModeFlags.MODE_THREE);
            bottomDivider.setHeight(Units.scale(1));
            bottomDivider.setCursor(ColorPalette.LIGHT_GRAY);
            addChild(bottomDivider);
        }

        // These outer insets depend on the divider mode; the content layout's own insets are set
        // separately above.
        if (showDividers) {
            setContentInsets(new Insets(Units.scale(20), Units.scale(0)));
        } else {
            setContentInsets(new Insets(Units.scale(20), Units.scale(10)));
        }

        // Fills in text, icon and button and finishes with a layout pass, so the view is complete
        // when the constructor returns.
        update();
    }

    private void bindActions() {
        // The listener only posts work to the UI thread. The switch reads noticeState when the
        // Runnable runs, so an update() that happens in between changes which path is taken.
        actionButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item item, EventBus.EventKey event, int user, Event data) {
                Logger.debug("NoticeView action fired!");

                TaskScheduler.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Values without a case, including 0, make the tap do nothing beyond the
                        // debug log. The path follows the account tier computed in update(), not
                        // the notice text on screen, and each path dispatches its NoticeAction to
                        // this view's listeners before doing anything else.
                        switch (noticeState) {
                            case NoticeState.STATE_LOGGED_OUT:
                                dispatchEventInner(NoticeAction.SIGN_UP_TAP, 0, null);
                                UserManager.getInstance().signOut();
                                Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
                                AnalyticsLogger.logPremiumFeatureNotice("SignUp", feature);
                                break;
                            case NoticeState.STATE_PENDING:
                                dispatchEventInner(NoticeAction.JOIN_WAITLIST_TAP, 0, null);
                                Navigator.show(Navigator.Destination.BAYAN_PRO_BETA);
                                AnalyticsLogger.logPremiumFeatureNotice("JoinWaitlist", feature);
                                break;
                            case NoticeState.STATE_LOGGED_IN:
                                dispatchEventInner(NoticeAction.SUBSCRIBE_TAP, 0, null);
                                AnalyticsLogger.logPremiumFeatureNotice("Subscribe", feature);
                                Navigator.showFallback(actionButton);
                                break;
                        }
                    }
                });
                return true;
            }
        });
    }

    @Override
    public void bringToFront2() {

        // Dividers span the full width and contentLayout gets the inset content width; these
        // widths are set before the base layout pass runs.
        if (topDivider != null) topDivider.setWidth(getWidth());
        contentLayout.setWidth(getContentFrame().getWidth());
        if (bottomDivider != null) bottomDivider.setWidth(getWidth());

        super.bringToFront2();

        // The title gets whatever width remains after the icon and the row spacing. If Units.scale
        // returned its argument unchanged, a 300-wide content frame would leave 300 - 20 - 8 =
        // 272.
        titleView.measure(getContentFrame().getWidth() - horizontalMargin - rowLayout.getSpacing());
        // Row height is the larger of the measured title height and minRowHeight. For example, a
        // title 34 high gives a row of 34, while a title 15 high gives minRowHeight.
        if (titleView.getHeight() > minRowHeight)
            rowLayout.setHeight(titleView.getHeight());
        else
            rowLayout.setHeight(minRowHeight);
        rowLayout.setWidth(contentLayout.getContentFrame().getWidth());
        // The row is laid out first, then the message is measured, and contentLayout is laid out
        // last with the new child sizes.
        rowLayout.bringToFront2();

        // update() detaches the message when its text is empty, so it is measured only while
        // attached.
        if (messageView.getParent() != null) {
            messageView.measure(contentLayout.getContentFrame().getWidth());
        }

        contentLayout.bringToFront2();
    }

    @Override
    public Size getContentSize() {
        // Height is contentLayout's content height plus its top inset, plus each present divider's
        // height and this view's spacing. With content 80, top inset 10, two dividers of 1 and
        // spacing 4, that gives 80 + 10 + 5 + 5 = 100; width is the current width.
        double height = contentLayout.getContentSize().getHeight() + contentLayout.getContentInsets().top;
        if (topDivider != null) {
            height += topDivider.getHeight() + getSpacing();
        }
        if (bottomDivider != null) {
            height += bottomDivider.getHeight() + getSpacing();
        }
        return new Size(getWidth(), height);
    }

    /**
     * The notice's own height (getContentSize), which the lists and screens read to size it: the
     * union of its children would reach the foot of its frame, where the bottom divider sits.
     */
    @Override
    public Size getChildrenBounds() {
        return getContentSize();
    }

    public void update() {

        // A null user and a GUEST tier both give STATE_LOGGED_OUT, and BASIC gives
        // STATE_LOGGED_IN.
        User user = User.getCurrentUser();
        if (user == null) {
            noticeState = NoticeState.STATE_LOGGED_OUT;
        } else {
            SubscriptionTier tier = user.getAccountType();
            switch (tier) {
                case GUEST:
                    noticeState = NoticeState.STATE_LOGGED_OUT;
                    break;
                case BASIC:
                    noticeState = NoticeState.STATE_LOGGED_IN;
                    break;
            }
        }

        // Cleared so that nothing from an earlier update() carries over; any field still null at
        // the end leaves its view empty or detached.
        title = null;
        icon = null;
        message = null;
        buttonText = null;

        // feature takes priority, and reason is read only when feature is null. With both null,
        // the notice ends up with no title, icon, message or button.
        if (feature != null) {
            switch (feature) {
                case LIBRARY: {
                    User currentUser = User.getCurrentUser();
                    // Every feature case that reads the account shows the sign-up notice when
                    // there is no current user.
                    if (currentUser == null) {
                        setSignUpNotice();
                        break;
                    }
                    SubscriptionTier tier = currentUser.getAccountType();
                    final long remaining = AccessLimits.getInstance().getRemainingLibrary();
                    // Zero remaining shows the limit-reached title plus a call to action that
                    // depends on the tier; a tier that is neither guest nor basic gets only the
                    // title. Any other count shows just a title and the download icon, so the
                    // message and button are detached.
                    if (remaining == 0) {
                        title = Strings.Limit.REACHED_TITLE.value();
                        if (tier.isGuest()) {
                            icon = NoticeIcon.SIGN_UP;
                            message = Strings.Limit.SIGN_UP_MESSAGE.value();
                            buttonText = Strings.User.SIGN_UP.value();
                        } else if (tier.isBasic()) {
                            icon = NoticeIcon.SUBSCRIBE;
                            message = Strings.Limit.SUBSCRIBE_MESSAGE.value();
                            buttonText = Strings.Subscription.SUBSCRIBE.value();
                        }
                    } else {
                        if (remaining == 1) {
                            title = Strings.Limit.DOWNLOAD_ONE_REMAINING.value();
                        } else {
                            // For example, 3 remaining formats DOWNLOAD_X_REMAINING with 3, while
                            // exactly 1 uses the singular string instead.
                            title = String.format(Strings.Limit.DOWNLOAD_X_REMAINING.value(), remaining);
                        }
                        icon = NoticeIcon.DOWNLOAD;
                    }
                    break;
                }
                case RECITATIONS: {
                    User currentUser = User.getCurrentUser();
                    if (currentUser == null) {
                        setSignUpNotice();
                        break;
                    }
                    SubscriptionTier tier = currentUser.getAccountType();
                    // With no recitation selected, the title asks the user to pick a default and
                    // no limit is checked.
                    if (UserSettings.getInstance().getAudioPlayerSelectedRecitation() == null) {
                        title = Strings.Limit.RECITATION_SELECT_DEFAULT.value();
                    } else {
                        final long remaining = AccessLimits.getInstance().getRemainingRecitations();
                        if (remaining == 0) {
                            title = Strings.Limit.REACHED_TITLE.value();
                            if (tier.isGuest()) {
                                icon = NoticeIcon.SIGN_UP;
                                message = Strings.Limit.SIGN_UP_MESSAGE.value();
                                buttonText = Strings.User.SIGN_UP.value();
                            } else if (tier.isBasic()) {
                                icon = NoticeIcon.SUBSCRIBE;
                                message = Strings.Limit.SUBSCRIBE_MESSAGE.value();
                                buttonText = Strings.Subscription.SUBSCRIBE.value();
                            }
                            // This break leaves the switch before the recitation icon is set
                            // below, so the limit-reached notice keeps the sign-up or subscribe
                            // icon.
                            break;
                        } else {
                            if (remaining == 1) {
                                title = Strings.Limit.DOWNLOAD_ONE_REMAINING.value();
                            } else {
                                title = String.format(Locale.ENGLISH, Strings.Limit.DOWNLOAD_X_REMAINING.value(), remaining);
                            }
                        }

                    }
                    // Reached both when no recitation is selected and when recitations remain.
                    icon = NoticeIcon.RECITATION;
                    break;
                }
                case SESSIONS: {
                    User currentUser = User.getCurrentUser();
                    if (currentUser == null) {
                        setSignUpNotice();
                        break;
                    }
                    SubscriptionTier tier = currentUser.getAccountType();
                    final long remaining = AccessLimits.getInstance().getRemainingSessions();
                    if (remaining == 0) {
                        title = Strings.Limit.REACHED_TITLE.value();
                        if (tier.isGuest()) {
                            icon = NoticeIcon.SIGN_UP;
                            message = Strings.Limit.SIGN_UP_MESSAGE.value();
                            buttonText = Strings.User.SIGN_UP.value();
                        } else if (tier.isBasic()) {
                            icon = NoticeIcon.SUBSCRIBE;
                            message = Strings.Limit.SUBSCRIBE_MESSAGE.value();
                            buttonText = Strings.Subscription.SUBSCRIBE.value();
                            // Basic users with any subscription also get the elapsed time appended
                            // on a new line in parentheses. For elapsed 5, the message becomes the
                            // subscribe text, a newline, then SESSION_X_LOCKED formatted with 5
                            // inside brackets; elapsed 1 uses the singular string.
                            if (currentUser.hasAnySubscription()) {
                                long elapsed = User.getElapsedSessionTime();
                                String elapsedTime;
                                if (elapsed == 1) {
                                    elapsedTime = Strings.Limit.SESSION_ONE_LOCKED.value();
                                } else {
                                    elapsedTime = String.format(Strings.Limit.SESSION_X_LOCKED.value(), elapsed);
                                }
                                message += "\n(" + elapsedTime + ")";
                            }
                        }
                    } else {
                        if (remaining == 1) {
                            title = Strings.Limit.SESSION_ONE_REMAINING.value();
                        } else {
                            title = String.format(Locale.ENGLISH, Strings.Limit.SESSION_X_REMAINING.value(), remaining);
                        }
                        // When sessions remain the sign-up icon is used, unlike the download icon
                        // in the library case.
                        icon = NoticeIcon.SIGN_UP;
                    }
                    break;
                }
                case PHONICS: {
                    User currentUser = User.getCurrentUser();
                    if (currentUser == null) {
                        setSignUpNotice();
                        break;
                    }
                    SubscriptionTier tier = currentUser.getAccountType();
                    // The guest path uses the sign-up helper, which gives the same title, icon,
                    // message and button as the VIDEOS guest branch below.
                    if (tier.isGuest()) {
                        setSignUpNotice();
                    } else if (tier.isBasic()) {
                        title = Strings.Limit.SUBSCRIBE_TITLE.value();
                        icon = NoticeIcon.SUBSCRIBE;
                        message = Strings.Limit.SUBSCRIBE_MESSAGE.value();
                        buttonText = Strings.Subscription.SUBSCRIBE.value();
                    }
                    break;
                }
                case VIDEOS: {
                    User currentUser = User.getCurrentUser();
                    if (currentUser == null) {
                        setSignUpNotice();
                        break;
                    }
                    SubscriptionTier tier = currentUser.getAccountType();
                    if (tier.isGuest()) {
                        title = Strings.Limit.SIGN_UP_TITLE.value();
                        icon = NoticeIcon.SIGN_UP;
                        message = Strings.Limit.SIGN_UP_MESSAGE.value();
                        buttonText = Strings.User.SIGN_UP.value();
                    } else if (tier.isBasic()) {
                        title = Strings.Limit.SUBSCRIBE_TITLE.value();
                        icon = NoticeIcon.SUBSCRIBE;
                        message = Strings.Limit.SUBSCRIBE_MESSAGE.value();
                        buttonText = Strings.Subscription.SUBSCRIBE.value();
                    }
                    break;
                }
                case SUBSCRIPTION: {
                    // Icon and title only, with no message and no button.
                    icon = NoticeIcon.SUBSCRIBE;
                    title = Strings.Subscription.SUBSCRIPTION_EXPIRED_MESSAGE.value();
                    break;
                }
                case GIFTS: {
                    setGiftNotice();
                    break;
                }
                // Shows the sign-up content regardless of account state.
                case WORDS: {
                    setSignUpNotice();
                    break;
                }
            }
        } else if (reason != null) {
            switch (reason) {
                case LOCATION_DISABLED:
                // Both location reasons share the icon and the multi-line title; only the title
                // string differs.
                case LOCATION_PERMISSION_DENIED: {
                    icon = NoticeIcon.SUBSCRIBE;
                    if (reason == NoticeReason.LOCATION_DISABLED) {
                        title = Strings.Prayer.LOCATION_DISABLED_NOTICE_MESSAGE.value();
                    } else if (reason == NoticeReason.LOCATION_PERMISSION_DENIED) {
                        title = Strings.Prayer.LOCATION_DENIED_NOTICE_MESSAGE.value();
                    }
                    // Nothing in this class turns multi-line off again, so once set, the title
                    // view stays multi-line through later update() calls.
                    titleView.setMultiLine();
                    break;
                }
                case SHARE_APP: {
                    setGiftNotice();
                    break;
                }
                case PUSH_NOTIFICATION_DISABLED: {
                    icon = NoticeIcon.SUBSCRIBE;
                    title = Strings.App.PUSH_NOTIFCATION_DISABLED_NOTICE_MESSAGE.value();
                    titleView.setMultiLine();
                    break;
                }
            }
        }

        titleView.setText(title);

        iconView.setTextStyle(icon);

        // A null or empty string detaches the view instead of leaving blank space, and the
        // getParent() check keeps it from being added twice.
        if (StringUtils.isNullOrEmpty(message)) {
            contentLayout.removeChild(messageView);
        } else {
            if (messageView.getParent() == null)
                contentLayout.addChild(messageView);
            messageView.setText(message);
        }

        if (StringUtils.isNullOrEmpty(buttonText)) {
            contentLayout.removeChild(actionButton);
        } else {
            if (actionButton.getParent() == null)
                contentLayout.addChild(actionButton);
            actionButton.setText(buttonText);
            // Width is the label's content width plus buttonHeight as padding, so a label 70 wide
            // gives 70 + buttonHeight.
            double buttonTop = actionButton.getContentSize().getWidth() + buttonHeight;
            actionButton.setWidth(buttonTop);
        }

        // Lays the view out again, since the title, message and button sizes may all have changed.
        bringToFront2();
    }

    /**
     * Shared sign-up content: a title, the sign-up icon, a message and a sign-up button.
     */
    private void setSignUpNotice() {
        title = Strings.Limit.SIGN_UP_TITLE.value();
        icon = NoticeIcon.SIGN_UP;
        message = Strings.Limit.SIGN_UP_MESSAGE.value();
        buttonText = Strings.User.SIGN_UP.value();
    }

    /**
     * The title carries the whole text and the title view is made multi-line; no message or button
     * is shown.
     */
    private void setGiftNotice() {
        icon = NoticeIcon.SUBSCRIBE;
        title = Strings.Gift.SEND_GIFTS_NOTICE_MESSAGE.value();
        titleView.setMultiLine();
    }

    /**
     * Keys dispatched through dispatchEventInner when the button is tapped, one for each
     * noticeState path.
     */
    public enum NoticeAction implements EventBus.EventKey {
        SIGN_UP_TAP,
        JOIN_WAITLIST_TAP,
        SUBSCRIBE_TAP
    }

    // Int-backed states that choose what the action button does.
    public static final class NoticeState {
        public static final int STATE_LOGGED_OUT = 1;
        public static final int STATE_PENDING = 2;
        public static final int STATE_LOGGED_IN = 3;

        /**
         * Shared table of the three states; getAllStates returns a clone, so writes by callers
         * never reach this array.
         */
        private static final int[] allStates = new int[]{STATE_LOGGED_OUT, STATE_PENDING, STATE_LOGGED_IN};

        public static int[] getAllStates() {
            return allStates.clone();
        }

        protected NoticeState() {
            super();
        }
    }

}
