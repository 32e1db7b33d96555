/*
 * Builds and lays out the subscribe screen. The screen has a logo, a message, a checklist of five
 * feature rows, yearly and monthly purchase buttons, a notice, and a privacy & terms links row,
 * with an optional notice banner when the current user's subscription has expired. The base
 * constructor calls buildLayout and then attachListeners, so every field created here exists
 * before the tap listeners are attached. bringToFront2 places the banner first and puts the
 * content row below it, then measures each label at one capped content width and sums the row
 * heights. onChanged re-reads every string and price and puts each row's icon back on the side
 * that matches the text direction. Both purchase buttons run the same flow: an onboarding check, a
 * progress display, a subscribe call, and a mapping from the error type to an alert.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.api.ApiException;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.layout.linear.TooltipView;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppFacade;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.PurchaseException2;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.service.billing.VerificationException;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.auth.ScreenNavigator;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Subscribe screen.
 */
public final class SubscribeScreen extends SubscriptionScreen {
    /**
     * Used only as the value passed to the banner's setCursor when the banner is created.
     */
    private static final Color2 backgroundColor = new Color2(242, 242, 236);
    /**
     * Starting height of each feature row; bringToFront2 replaces it with the measured height of
     * that row's label.
     */
    public static final double rowHeight = Units.scale(25);
    /**
     * Width and height of each checkmark icon, also subtracted from the row width when a row label
     * is measured.
     */
    public static final double iconSize = Units.scale(18);
    /**
     * Stays null until buildLayout runs with showBanner set and finds an expired subscription;
     * once created it is reused.
     */
    private NoticeView banner;
    private SimpleLinearView logoImage;
    private BoundedView messageLabel;
    private FlexLayout itemsContainer;
    /**
     * rowContainers, rowLabels and subscriptions are parallel lists, and bringToFront2 and
     * onChanged pair their entries by index.
     */
    private List<FlexLayout> rowContainers;
    private List<BoundedView> rowLabels;
    private List<Strings.Subscription> subscriptions;
    private FormView yearlyButton;
    private FormView monthlyButton;
    private BoundedView noticeLabel;
    private FlexLayout linksRow;
    private FormView privacyLink;
    private BoundedView linkSeparator;
    private FormView termsLink;

    /**
     * None of this class's fields has an initializer, so the values buildLayout assigns during the
     * super constructor are not reset after it returns.
     */
    public SubscribeScreen(SubscriptionActivityView mode2, SubscriptionActivityView.Screen mode, boolean showBanner) {
        super(mode2, mode, showBanner);
    }

    @Override
    protected void buildLayout() {
        // The base layout creates contentView and contentRow; every child below is added to
        // contentRow in display order.
        super.buildLayout();

        // The order here sets the order of the rows and the index that links each feature string
        // to its label in onChanged.
        subscriptions = Arrays.asList(
                Strings.Subscription.SUBSCRIPTION_FEATURE_QURAN_WORDS,
                Strings.Subscription.SUBSCRIPTION_FEATURE_QURAN_PHONICS,
                Strings.Subscription.SUBSCRIPTION_FEATURE_SESSIONS,
                Strings.Subscription.SUBSCRIPTION_FEATURE_BOOKS,
                Strings.Subscription.SUBSCRIPTION_FEATURE_RECITATIONS
        );

        // Logo image
        logoImage = ThemeFactory.createSimpleLinearView();
        logoImage.setTextStyle(Icons.NoticeIcon.LOGO_GOLD);
        logoImage.setSizeValue(new Size(Units.scale(100), Units.scale(100)));
        logoImage.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentRow.addChild(logoImage);

        // Description label
        messageLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        messageLabel.setText(Strings.Subscription.SUBSCRIPTION_MESSAGE.value());
        messageLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        messageLabel.setAlignment(ModeFlags.MODE_ONE);
        messageLabel.setStyle(ColorPalette.PRIMARY);
        messageLabel.setMaxLines(100);
        messageLabel.setMargins(new Insets(0, Units.scale(5), 0, 0));
        contentRow.addChild(messageLabel);

        // Items container
        itemsContainer = new FlexLayout(ViewBounds.VERTICAL);
        itemsContainer.setSpacing(0);
        itemsContainer.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentRow.addChild(itemsContainer);

        // Items rows
        rowContainers = new ArrayList<>();
        rowLabels = new ArrayList<>();
        // Each feature gets one horizontal row holding a checkmark icon and then a wrapped label.
        for (Strings.Subscription item : subscriptions) {
            // Row container
            FlexLayout rowContainer = new FlexLayout(ViewBounds.HORIZONTAL);
            // This height holds only until the first layout, which sizes the row to its label.
            rowContainer.setHeight(rowHeight);
            rowContainer.setDistribution(ModeFlags.MODE_TWO);
            itemsContainer.addChild(rowContainer);
            rowContainers.add(rowContainer);

            // Checkmark icon
            SimpleLinearView checkImageView = ThemeFactory.createSimpleLinearView();
            checkImageView.setTextStyle(Icons.NoticeIcon.CHECKMARK_FILLED);
            checkImageView.setAlignment(Color2.PINE_GREEN);
            checkImageView.setSizeValue(new Size(iconSize, iconSize));
            checkImageView.setVerticalSizing(ModeFlags.MODE_TWO);
            rowContainer.addChild(checkImageView);

            // Title label
            BoundedView titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
            titleLabel.setWrapContent(true);
            titleLabel.setText(item.value());
            titleLabel.setVerticalSizing(ModeFlags.MODE_TWO);
            titleLabel.setStyle(ColorPalette.secondaryColor);
            // On small screens the feature labels shrink to 90 percent, so a text size of 20
            // becomes 18.
            if (Device.isSmallScreen()) {
                titleLabel.setTextSize(titleLabel.getTextSize() * 0.9);
            }

            rowContainer.addChild(titleLabel);
            rowLabels.add(titleLabel);

            // Handle layouts for RTL.
            if (AppBootstrap.getAppLanguage().mRTL) {
                rowContainer.reverseOrder();
            }
        }

        // Action buttons
        // Yearly button
        yearlyButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        // The yearly button uses the secondary product, and its price fills the format string.
        // Locale.ENGLISH keeps the price formatting the same whatever the device locale is.
        Product product = Product.getSecondaryProduct();
        yearlyButton.setText(String.format(Locale.ENGLISH, Strings.Subscription.YEARLY_SUBSCRIPTION.value(), product.getPrice()));
        yearlyButton.setHorizontalSizing(ModeFlags.MODE_TWO);
        yearlyButton.setMargins(new Insets(0, Units.scale(10), 0, 0));
        contentRow.addChild(yearlyButton);

        // Monthly button
        monthlyButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        // The monthly button uses the primary product, which is the same product its tap listener
        // purchases.
        Product monthlyProduct = Product.getPrimaryProduct();
        monthlyButton.setText(String.format(Locale.ENGLISH, Strings.Subscription.MONTHLY_SUBSCRIPTION.value(), monthlyProduct.getPrice()));
        monthlyButton.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentRow.addChild(monthlyButton);

        // Notice text
        noticeLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_10);
        noticeLabel.setText(Strings.Subscription.SUBSCRIPTION_NOTICE.value());
        // This explicit size replaces the size from the SIZE_10 style, and the two links and the
        // separator copy it so the links row matches the notice.
        noticeLabel.setTextSize(Units.scale(10));
        noticeLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        noticeLabel.setAlignment(ModeFlags.MODE_TWO);
        noticeLabel.setStyle(ColorPalette.mediumGrey);
        contentRow.addChild(noticeLabel);

        // Links row
        linksRow = new FlexLayout(ViewBounds.HORIZONTAL);
        linksRow.setDistribution(ModeFlags.MODE_TWO);
        linksRow.setSpacing(0);
        // The margin is the negative of contentRow's spacing, so it offsets the gap the vertical
        // layout would put beside this row and keeps the links close to the notice.
        linksRow.setMargins(new Insets(0, -contentRow.getSpacing(), 0, 0));
        linksRow.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentRow.addChild(linksRow);

        // Privacy link
        privacyLink = ThemeFactory.createFormView();
        privacyLink.setStyle(Color2.PINE_GREEN);
        privacyLink.setText(Strings.Subscription.PRIVACY_POLICY.value());
        privacyLink.setTextSize(noticeLabel.getTextSize());
        linksRow.addChild(privacyLink);

        // Link separator
        linkSeparator = ThemeFactory.createTextStyle();
        linkSeparator.setStyle(Color2.GRAY);
        linkSeparator.setText(" & ");
        linkSeparator.setTextSize(noticeLabel.getTextSize());
        linkSeparator.setAlignment(ModeFlags.MODE_TWO);
        linksRow.addChild(linkSeparator);

        // Terms and conditions link
        termsLink = ThemeFactory.createFormView();
        termsLink.setStyle(Color2.PINE_GREEN);
        termsLink.setText(Strings.Subscription.TERMS_CONDITIONS.value());
        termsLink.setTextSize(noticeLabel.getTextSize());
        linksRow.addChild(termsLink);

        // Banner
        if (showBanner) {
            // The banner is only considered when showBanner is set. If the subscription has not
            // expired, an existing banner is removed; otherwise the banner is created once or
            // refreshed. Either way layout runs again so the content moves to match.
            if (!User.getCurrentUser().hasExpiredSubscription()) {
                if (banner != null) {
                    removeChild(banner);
                    bringToFront2();
                }
            } else {
                if (banner == null) {
                    // The banner is created and added only on the first pass; on later passes
                    // update refreshes it instead of adding a duplicate.
                    banner = new NoticeView(ProductFeature.SUBSCRIPTION);
                    banner.setCursor(backgroundColor);
                    addChild(banner);
                } else {
                    banner.update();
                }
                bringToFront2();
            }
        }
    }

    /**
     * The base constructor calls this right after buildLayout, so the buttons and links are
     * already created.
     */
    @Override
    protected void attachListeners() {
        // Yearly subscription button.
        yearlyButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item item, EventBus.EventKey key, int emitterType,
                                       Event event) {
                // A missing or guest user is sent to onboarding, and no purchase starts. The tap
                // is still reported as handled.
                if (!redirectToOnboardingIfNeeded()) {
                    // Start purchasing
                    ThemeFactory.showProgress(Strings.Subscription.PURCHASING_SUBSCRIPTION.value());

                    // This is the same secondary product whose price the yearly button shows.
                    final Product product = Product.getSecondaryProduct();
                    PurchaseService.getInstance().subscribe(User.getCurrentUser(), product, new VoidCallback() {
                        @Override
                        public void onSuccess() {
                            // On success, a subscription CHANGE event is dispatched only when the
                            // current user now has an active subscription. The progress display is
                            // then hidden and the activity view moves to its success state.
                            UserSubscription activeSubscription = User.getCurrentUser().getActiveSubscription();
                            if (activeSubscription != null) {
                                AppFacade.eventRegistry.dispatch(UserSubscription.class, UserSubscription.SubscriptionAction.CHANGE,
                                        new UserSubscription.SubscriptionChangeEvent(activeSubscription));
                            }
                            ThemeFactory.hideProgress();
                            mode2.promoteToSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            // The progress display is hidden first on every error path, before any
                            // alert is shown.
                            ThemeFactory.hideProgress();
                            // A verification failure ends silently, with no alert and no log
                            // entry.
                            if (e instanceof VerificationException) {
                                // Nothing to do

                            } else if (e instanceof PurchaseException2) {
                                // A PurchaseException2 shows the authentication-required message
                                // and is not logged.
                                ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), Strings.System.GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE.value());
                            } else {
                                // All remaining errors are logged. An ApiException with a known
                                // error code shows the server's own message, an unknown code shows
                                // the generic server error, and any other exception shows the
                                // unknown-error alert.
                                Logger.errorException(e);
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;
                                    if (ApiBase.isKnownErrorCode(apiException)) {
                                        ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), apiException.getMessage());
                                    } else {
                                        ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                    }
                                } else {
                                    ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                }
                            }
                        }
                    });
                }

                // Every tap is reported as handled, including one that was redirected to
                // onboarding.
                return true;
            }
        });

        // Monthly subscription button.
        monthlyButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item item, EventBus.EventKey key, int emitterType,
                                       Event event) {
                // This is the same flow as the yearly listener, with the primary product in place
                // of the secondary one.
                if (!redirectToOnboardingIfNeeded()) {
                    // Start purchasing
                    ThemeFactory.showProgress(Strings.Subscription.PURCHASING_SUBSCRIPTION.value());

                    final Product product = Product.getPrimaryProduct();
                    PurchaseService.getInstance().subscribe(User.getCurrentUser(), product, new VoidCallback() {
                        @Override
                        public void onSuccess() {
                            UserSubscription activeSubscription = User.getCurrentUser().getActiveSubscription();
                            if (activeSubscription != null) {
                                AppFacade.eventRegistry.dispatch(UserSubscription.class, UserSubscription.SubscriptionAction.CHANGE,
                                        new UserSubscription.SubscriptionChangeEvent(activeSubscription));
                            }
                            ThemeFactory.hideProgress();
                            mode2.promoteToSuccess();
                        }

                        @Override
                        public void onError(Exception e) {
                            ThemeFactory.hideProgress();
                            if (e instanceof VerificationException) {
                                // Nothing to do

                            } else if (e instanceof PurchaseException2) {
                                ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), Strings.System.GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE.value());
                            } else {
                                Logger.errorException(e);
                                if (e instanceof ApiException) {
                                    ApiException apiException = (ApiException) e;
                                    if (ApiBase.isKnownErrorCode(apiException)) {
                                        ThemeFactory.showAlert(Strings.Common.ERROR_TITLE.value(), apiException.getMessage());
                                    } else {
                                        ThemeFactory.showAlert(Strings.Common.SERVER_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                    }
                                } else {
                                    ThemeFactory.showAlert(Strings.Common.UNKNOWN_ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
                                }
                            }
                        }
                    });
                }
                // As with the yearly button, the tap is consumed whether or not a purchase
                // started.
                return true;
            }
        });

        // Privacy policy link.
        privacyLink.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item item, EventBus.EventKey key, int emitterType,
                                       Event event) {
                // The tooltip view gets the policy address and is titled with the link's own text.
                // It is then added as an animated child of this screen.
                String uri = "https://vendor.example/privacy";
                String title = Strings.Subscription.PRIVACY_POLICY.value();
                TooltipView toolTip = ThemeFactory.createTooltipView();
                toolTip.show(uri, null, null);
                toolTip.setTitle(title);
                addChildAnimated(toolTip, Item.ItemKind.FIRST, null);
                return true;
            }
        });

        // Terms and conditions link.
        termsLink.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item item, EventBus.EventKey key, int emitterType,
                                       Event event) {
                // This works like the privacy link, with the terms address and title.
                String uri = "https://vendor.example/terms";
                String title = Strings.Subscription.TERMS_CONDITIONS.value();
                TooltipView toolTip = ThemeFactory.createTooltipView();
                toolTip.show(uri, null, null);
                toolTip.setTitle(title);
                addChildAnimated(toolTip, Item.ItemKind.FIRST, null);
                return true;
            }
        });
    }

    /**
     * The base layout runs first; then this method places the banner and content row and resizes
     * every child to the measured content.
     */
    @Override
    public void bringToFront2() {
        super.bringToFront2();

        // Layout is skipped until buildLayout has created both the container and the content row.
        if (contentRow != null && contentView != null) {
            // Without a banner, the content starts at the top of this screen's content frame.
            double bannerBottomEdge = getContentFrame().getY();
            // Banner.
            if (banner != null) {
                double bannerTop = getContentFrame().getY();
                double bannerHeight = banner.getChildrenBounds().getHeight();
                banner.setFrame(new Bounds(0, bannerTop, getWidth(),
                        bannerHeight));

                // With a banner, the content starts below it plus TOP_GAP. For example, a frame
                // top of 20, a banner height of 60 and a gap of 10 put the content row at 90.
                bannerBottomEdge = banner.getY() + banner.getHeight() +
                        SubscriptionListScreen.TOP_GAP;
            }

            double viewWidth = getContentFrame().getWidth();
            double viewHeight = getContentFrame().getHeight();
            // The content row's height is the content frame height minus that top edge, so a
            // taller banner leaves less room for the content.
            contentRow.setFrame(new Bounds(getContentInsets().left,
                    bannerBottomEdge, viewWidth, viewHeight - bannerBottomEdge));

            // Main content
            double contentWidth = Math.min(contentRow.getContentFrame().getWidth(),
                    ThemeFactory.maxWidth);

            // Measure
            messageLabel.measure(contentWidth);
            // contentWidth is the content row's inner width capped at ThemeFactory.maxWidth. For
            // example, 900 with a cap of 600 gives 600, and every child below is sized to it.
            messageLabel.setWidth(contentWidth);

            itemsContainer.setWidth(contentWidth);
            double rowsHeight = 0;
            for (int i = 0; i < rowContainers.size(); i++) {
                FlexLayout rowContainer = rowContainers.get(i);
                rowContainer.setWidth(contentWidth);

                BoundedView rowLabel = rowLabels.get(i);
                // The label gets the row width minus the spacing and the icon. For example, 300 -
                // 4 - 18 = 278.
                rowLabel.measure(contentWidth - rowContainer.getSpacing() - iconSize);
                // The row takes the measured label height, so a label that wraps to two lines
                // makes a taller row than rowHeight.
                rowContainer.setHeight(rowLabel.getHeight());

                rowsHeight += rowContainer.getHeight();


                rowContainer.bringToFront2();
            }
            // The container height is the plain sum of the row heights, which holds because
            // buildLayout set its spacing to 0.
            itemsContainer.setHeight(rowsHeight);

            yearlyButton.setWidth(contentWidth);
            monthlyButton.setWidth(contentWidth);

            noticeLabel.measure(contentWidth);
            privacyLink.measure(contentWidth);
            linkSeparator.measure(contentWidth);
            termsLink.measure(contentWidth);

            // The links row is as tall as the privacy link alone; the separator and terms link are
            // measured but not used for its height.
            linksRow.setSize(contentWidth, privacyLink.getHeight());

            // The container takes the content row's bounds first. The content row then shrinks to
            // its content height, and that content size is handed to the container.
            contentView.setFrame(contentRow.getBoundsRect());

            double contentHeight = contentRow.getContentSize().getHeight();
            contentRow.setHeight(contentHeight);
            contentView.setFillType(contentRow.getContentSize());
            contentRow.bringToFront2();
        }
    }

    /**
     * Refreshing only re-runs layout; the texts are not re-read.
     */
    @Override
    public void refresh() {
        bringToFront2();
    }

    @Override
    public void onChanged() {
        // The base onChanged runs layout before the texts below are replaced.
        super.onChanged();
        messageLabel.setText(Strings.Subscription.SUBSCRIPTION_MESSAGE.value());

        for (int i = 0; i < rowContainers.size(); i++) {
            BoundedView rowLabel = rowLabels.get(i);
            rowLabel.setText(subscriptions.get(i).value());

            // Move image to proper side
            FlexLayout rowContainer = rowContainers.get(i);
            // Each row is reversed only when its order does not match the current direction: the
            // icon should come first for left-to-right and last for right-to-left. Repeated calls
            // therefore never flip a row back.
            if (AppBootstrap.getAppLanguage().mRTL) {
                if (rowContainer != null && ListUtils.first(rowContainer.getChildren()) instanceof SimpleLinearView) {
                    rowContainer.reverseOrder();
                }
            } else {
                if (rowContainer != null && !(ListUtils.first(rowContainer.getChildren()) instanceof SimpleLinearView)) {
                    rowContainer.reverseOrder();
                }
            }
        }

        // The prices are read again from the products, so the button texts follow any change in
        // price as well as in language.
        yearlyButton.setText(String.format(Locale.ENGLISH, Strings.Subscription.YEARLY_SUBSCRIPTION.value(),
                Product.getSecondaryProduct().getPrice()));

        monthlyButton.setText(String.format(Locale.ENGLISH, Strings.Subscription.MONTHLY_SUBSCRIPTION.value(),
                Product.getPrimaryProduct().getPrice()));
        noticeLabel.setText(Strings.Subscription.SUBSCRIPTION_NOTICE.value());
        privacyLink.setText(Strings.Subscription.PRIVACY_POLICY.value());
        termsLink.setText(Strings.Subscription.TERMS_CONDITIONS.value());
    }

    /**
     * Sends a missing or guest user to onboarding.
     *
     * @return True if there is no user or the user is a guest, False
     * otherwise.
     */
    public static boolean redirectToOnboardingIfNeeded() {
        // A missing or guest user is sent to onboarding. On the Quran stage this signs the user
        // out and navigates there; on any other stage it expects the target view to be a
        // ScreenNavigator and asks it to pick a screen after signing out.
        User user = User.getCurrentUser();
        if (user == null || user.isGuest()) {
            if (Navigator.getStage() == Navigator.Stage.QURAN) {
                UserManager.getInstance().signOut();
                Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
            } else {
                Item presentedView = Navigator.getTargetView();
                if (!(presentedView instanceof ScreenNavigator)) {
                    Logger.error("Invliad AppNavigator.getPresentedView, presented view" +
                            " should be OnboardingView");
                    // When the target view is not a ScreenNavigator, the error is only logged and
                    // no sign-out happens. True is still returned, so callers do not go on to
                    // purchase.
                    return true;
                }

                final ScreenNavigator onboardingView = (ScreenNavigator) presentedView;
                UserManager.getInstance().signOut();
                onboardingView.selectScreenForUser();
            }
            // Returning true tells the caller the user was redirected and the purchase must not
            // start.
            return true;
        }

        return false;
    }

}
