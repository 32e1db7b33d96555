/*
 * Builds the sign-up screen and starts sign-in from it. onInit creates every view and has to run
 * before bindListeners, which dereferences those views to attach one shared ButtonListener to the
 * six tappable ones. bringToFront2 then sizes and positions the tree from the screen bounds. A tap
 * picks a provider for signIn, which authenticates through the auth service and hands the same
 * provider to completeSignIn, where the flow branches by provider. The buttons are disabled while
 * a request is pending and re-enabled when it answers, and the migrate checkbox, read through
 * canMigrate, decides the migrate flag passed on.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.api.ApiException;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.layout.linear.CheckBox;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.service.auth.AuthService;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Units;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;
import io.bayan.quran.view.color.ColorPalette;

/**
 * Every view field stays null until onInit assigns it; the package-private buttons are the ones
 * ButtonListener compares by identity.
 */
public final class SignUpView extends BaseScreen {

    /**
     * Outer frame set to the screen bounds; it holds mainColumn and, on top of it, the close
     * button.
     */
    private Frame rootContainer;

    /**
     * Vertical column receiving the scroll area, divider, sign-up label, four provider buttons
     * and, when kept, the migrate row.
     */
    private FlexLayout mainColumn;

    /**
     * Content inside the scroll area: logo, title and welcome text; its height is measured in
     * bringToFront2.
     */
    private FlexLayout contentColumn;

    private BoundedView titleLabel;

    private SimpleLinearView logoImage;

    private BoundedView welcomeText;

    private SimpleLinearView divider;

    private FlexLayout migrateRow;

    private BoundedView migrateLabel;

    /**
     * Checkbox whose checked field feeds canMigrate; it starts checked.
     */
    CheckBox migrateButton;

    private BoundedView signUpButton;

    FormView facebookButton;

    FormView googleButton;

    FormView emailButton;

    FormView phoneButton;

    /**
     * Tapping it signs in as a guest.
     */
    FormView closeButton;

    /**
     * Scroll area in mainColumn wrapping contentColumn; its fill size is set from the content's
     * measured height.
     */
    private Painter scrollContainer;

    /**
     * One instance shared by all six tappable views.
     */
    private ButtonListener tapListener;

    public SignUpView(ScreenNavigator navigator,
                      ScreenNavigator.Screen screen) {
        super(navigator, screen);
    }

    /**
     * Needs onInit to have run, since each button is assigned only there; a null field would fail
     * here with a NullPointerException.
     */
    @Override
    protected final void bindListeners() {
        this.tapListener = new ButtonListener();
        this.facebookButton.addListener(Frame.EventType.TAP, this.tapListener);
        this.googleButton.addListener(Frame.EventType.TAP, this.tapListener);
        this.emailButton.addListener(Frame.EventType.TAP, this.tapListener);
        this.phoneButton.addListener(Frame.EventType.TAP, this.tapListener);
        this.closeButton.addListener(Frame.EventType.TAP, this.tapListener);
        this.migrateButton.addListener(Frame.EventType.TAP, this.tapListener);
    }

    /**
     * Covers the four provider buttons and the close button; the migrate checkbox is not included.
     */
    void setButtonsEnabled(boolean enabled) {
        this.facebookButton.setEnabled(enabled);
        this.googleButton.setEnabled(enabled);
        this.emailButton.setEnabled(enabled);
        this.phoneButton.setEnabled(enabled);
        this.closeButton.setEnabled(enabled);
    }

    /**
     * Sizes from the outside in: frames from the screen bounds, widths per child, text measured at
     * its final width, then the content height, with mainColumn arranged last.
     */
    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        this.rootContainer.setFrame(this.getBoundsRect());
        this.mainColumn.setFrame(this.rootContainer.getBoundsRect());
        // Top-right corner: for a container 360 wide and a button 44 wide, x is 316 and y is 0.
        Point2 closeOrigin = new Point2(this.rootContainer.getWidth() - this.closeButton.getWidth(), 0.0D);
        this.closeButton.setOrigin(closeOrigin);
        // Width inside mainColumn's content insets; the columns and divider use the full column
        // width instead.
        double contentWidth = this.mainColumn.getContentFrame().getWidth();
        this.contentColumn.setWidth(this.mainColumn.getWidth());
        this.divider.setWidth(this.mainColumn.getWidth());
        // Provider buttons are capped: content width 400, padding span 30 and maxWidth 320 give
        // min(370, 320) = 320.
        double buttonWidth = Math.min(contentWidth - ThemeFactory.defaultPadding.getHorizontalSpan(), ThemeFactory.maxWidth);
        this.facebookButton.setWidth(buttonWidth);
        this.googleButton.setWidth(buttonWidth);
        this.emailButton.setWidth(buttonWidth);
        this.phoneButton.setWidth(buttonWidth);
        Size logoSize = NoticeIcon.LOGO_GOLD.getDimensions();
        double logoWidth = Units.scale(200.0D);
        // Keeps the icon's aspect ratio at a fixed scaled width: an icon 300 by 90 drawn 200 wide
        // gets 90 / 300 * 200 = 60; this replaces the size set in onInit.
        double logoHeight = logoSize.getHeight() / logoSize.getWidth() * logoWidth;
        this.logoImage.setSize(logoWidth, logoHeight);
        // Text is measured against the width each view will get, so the heights are known before
        // the columns are arranged.
        this.titleLabel.measure(contentWidth);
        // Welcome text is measured and sized at buttonWidth, so it wraps at the buttons' width
        // rather than the full content width.
        this.welcomeText.measure(buttonWidth);
        this.signUpButton.measure(contentWidth);
        this.signUpButton.setWidth(contentWidth);
        this.migrateLabel.measure(contentWidth);
        this.migrateRow.setWidth(contentWidth);
        // Arranged after its width is set; this runs even when onInit detached the row.
        this.migrateRow.bringToFront2();
        this.welcomeText.setWidth(buttonWidth);
        // Arranged before its content height is read below.
        this.contentColumn.bringToFront2();
        this.scrollContainer.setWidth(this.getWidth());
        this.contentColumn.setFrame(this.scrollContainer.getBoundsRect());
        // The content column takes its full measured height, and the scroll area's fill size uses
        // the same height with the column's width.
        double contentHeight = this.contentColumn.getContentSize().getHeight();
        this.contentColumn.setHeight(contentHeight);
        this.scrollContainer.setFillType(new Size(this.mainColumn.getWidth(), contentHeight));
        // Last, so the column arranges children whose sizes were all set above.
        this.mainColumn.bringToFront2();
    }

    /**
     * Children go into mainColumn in this order: scroll area, divider, sign-up label, Facebook,
     * Google, email, phone, migrate row; the close button goes into rootContainer instead.
     */
    @Override
    protected final void onInit() {
        super.onInit();
        // Root layout insets are cleared; rootContainer is sized from the screen bounds in
        // bringToFront2.
        this.rootLayout.setContentInsets(Insets.ZERO);
        this.rootContainer = new Frame();
        this.mainColumn = new FlexLayout(ViewBounds.VERTICAL);
        // The bottom value of these insets, read back through getContentInsets().bottom, also
        // sizes the divider, sign-up label and migrate row margins below.
        this.mainColumn.setContentInsets(new Insets(0.0D, 0.0D, 0.0D, Units.scale(15.0D)));
        this.rootContainer.addChild(this.mainColumn);
        this.scrollContainer = ThemeFactory.createPainter();
        this.scrollContainer.setEnabled(true);
        // The scroll area takes the column's free space above the divider, as ThikrPagerView's pager does.
        this.scrollContainer.setWrapContent(true);
        this.scrollContainer.setCursor(ColorPalette.IVORY);
        this.mainColumn.addChild(this.scrollContainer);
        this.contentColumn = new FlexLayout(ViewBounds.VERTICAL);
        this.contentColumn.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.contentColumn.setDistribution(ModeFlags.MODE_TWO);
        this.scrollContainer.addChild(this.contentColumn);
        this.logoImage = ThemeFactory.createSimpleLinearView();
        this.logoImage.setTextStyle(NoticeIcon.LOGO_GOLD);
        // Initial size only; bringToFront2 resets it from the icon's dimensions.
        this.logoImage.setSize(Units.scale(300.0D), Units.scale(90.0D));
        this.logoImage.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.logoImage.setMargins(new Insets(0.0D, Units.scale(25.0D), 0.0D, Units.scale(18.0D)));
        this.contentColumn.addChild(this.logoImage);
        this.titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
        this.titleLabel.setText(Strings.Onboarding.WELCOME_TITLE.value());
        this.titleLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.titleLabel.setAlignment(ModeFlags.MODE_TWO);
        this.titleLabel.setStyle(ColorPalette.PINE_GREEN);
        this.contentColumn.addChild(this.titleLabel);
        this.welcomeText = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        this.welcomeText.setText(Strings.Onboarding.WELCOME_TEXT.value());
        this.welcomeText.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.welcomeText.setAlignment(ModeFlags.MODE_TWO);
        this.welcomeText.setStyle(ColorPalette.PINE_GREEN);
        // Allows up to 100 lines so the welcome text can wrap at buttonWidth.
        this.welcomeText.setMaxLines(100);
        this.contentColumn.addChild(this.welcomeText);
        this.divider = ThemeFactory.createSimpleLinearView();
        this.divider.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.divider.setVerticalSizing(ModeFlags.MODE_THREE);
        this.divider.setHeight(Units.scale(1.0D));
        this.divider.setCursor(ColorPalette.GRAY);
        // A negative margin equal to the column's bottom inset.
        this.divider.setMargins(new Insets(0.0D, -this.mainColumn.getContentInsets().bottom, 0.0D, 0.0D));
        this.mainColumn.addChild(this.divider);
        this.signUpButton = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_2);
        this.signUpButton.setText(Strings.User.SIGN_UP_IN.value());
        this.signUpButton.setVerticalSizing(ModeFlags.MODE_THREE);
        this.signUpButton.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.signUpButton.setAlignment(ModeFlags.MODE_TWO);
        this.signUpButton.setStyle(ColorPalette.DARK_GRAY);
        // Extra top spacing on tablets only
        this.signUpButton.setMargins(new Insets(0.0D, this.mainColumn.getContentInsets().bottom * (Device.isTablet() ? 1 : 0), 0.0D, 0.0D));
        this.mainColumn.addChild(this.signUpButton);
        this.facebookButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.facebookButton.setVerticalSizing(ModeFlags.MODE_THREE);
        this.facebookButton.setText(Strings.User.ACCOUNT_FACEBOOK.value());
        this.facebookButton.setCursor(ColorPalette.darkBlue);
        this.facebookButton.setCornerRadius(ThemeFactory.cornerRadius);
        this.mainColumn.addChild(this.facebookButton);
        this.googleButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.googleButton.setVerticalSizing(ModeFlags.MODE_THREE);
        this.googleButton.setText(Strings.User.ACCOUNT_GOOGLE.value());
        this.googleButton.setCursor(ColorPalette.brightBlue);
        this.googleButton.setCornerRadius(ThemeFactory.cornerRadius);
        this.mainColumn.addChild(this.googleButton);
        this.emailButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.emailButton.setVerticalSizing(ModeFlags.MODE_THREE);
        this.emailButton.setText(Strings.User.ACCOUNT_EMAIL.value());
        this.emailButton.setCornerRadius(ThemeFactory.cornerRadius);
        this.mainColumn.addChild(this.emailButton);
        this.phoneButton = ThemeFactory.createFormView();
        this.phoneButton.setVerticalSizing(ModeFlags.MODE_THREE);
        this.phoneButton.setContentInsets(Insets.ZERO);
        this.phoneButton.setTextSize(Units.scale(11.0D));
        this.phoneButton.setStyle(ColorPalette.DARK_GRAY);
        String signUpInText = Strings.User.SIGN_UP_IN_WITH.value();
        String phoneNumberText = Strings.User.ACCOUNT_PHONE_NUMBER.value();
        // The phone number part is shown bold in the highlight color, given as an HTML hex color
        Color2 highlightColor = Color2.PINE_GREEN;
        // Each channel becomes two lowercase hex digits: channels 1, 2 and 3 would give #010203.
        String highlightHex = String.format("#%02x%02x%02x", highlightColor.red, highlightColor.green, highlightColor.blue);
        // HTML text: the plain prompt, then the phone label in bold in highlightHex.
        this.phoneButton.setHtmlText(String.format("%s <b><font color='%s'>%s</font></b>", signUpInText, highlightHex, phoneNumberText));
        // Halves whatever height the form view was created with.
        this.phoneButton.setHeight(this.phoneButton.getHeight() / 2.0D);
        this.phoneButton.setCornerRadius(ThemeFactory.cornerRadius);
        this.mainColumn.addChild(this.phoneButton);
        this.migrateRow = new FlexLayout(ViewBounds.HORIZONTAL);
        this.migrateRow.setSpacing(0.0D);
        this.migrateRow.setHeight(Units.scale(32.0D));
        this.migrateRow.setVerticalSizing(ModeFlags.MODE_THREE);
        this.migrateRow.setDistribution(ModeFlags.MODE_TWO);
        this.migrateRow.setHorizontalSizing(ModeFlags.MODE_TWO);
        // On tablets the fourth margin slot gets twice the column's bottom inset; on other devices
        // every margin is zero.
        this.migrateRow.setMargins(new Insets(0.0D, 0.0D, 0.0D, this.mainColumn.getContentInsets().bottom * (Device.isTablet() ? 2 : 0)));
        this.mainColumn.addChild(this.migrateRow);
        this.migrateLabel = ThemeFactory.createTextStyle();
        this.migrateLabel.setHeight(Units.scale(32.0D));
        this.migrateLabel.setText(Strings.User.MIGRATE_FROM_GUEST.value());
        this.migrateLabel.setTextSize(Units.scale(14.0D));
        this.migrateLabel.setAlignment(ModeFlags.MODE_ONE);
        this.migrateLabel.setStyle(ColorPalette.PINE_GREEN);
        this.migrateLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        this.migrateLabel.setHorizontalSizing(ModeFlags.MODE_ONE);
        this.migrateLabel.setMargins(new Insets(0.0D, 0.0D, Units.scale(10.0D), 0.0D));
        this.migrateRow.addChild(this.migrateLabel);
        this.migrateButton = ThemeFactory.createCheckBox();
        this.migrateButton.setHeight(Units.scale(32.0D));
        this.migrateButton.setHorizontalSizing(ModeFlags.MODE_THREE);
        this.migrateButton.setVerticalSizing(ModeFlags.MODE_TWO);
        // Starts checked, so migration is on by default whenever the row is shown.
        this.migrateButton.check(true);
        this.migrateRow.addChild(this.migrateButton);
        UserManager.getInstance();
        // Without a guest account there is nothing to migrate, so the row is dropped
        if (!UserManager.hasGuestAccount()) {
            this.mainColumn.removeChild(this.migrateRow);
            // The phone button, now last in the column, takes the row's margins so the tablet
            // spacing below the buttons is kept.
            this.phoneButton.setMargins(this.migrateRow.getMargins());
        }

        this.closeButton = ThemeFactory.createFormView();
        // A cross character as the button's label.
        this.closeButton.setText("\u2715");
        this.closeButton.setTextSize(Units.scale(22.0D));
        this.closeButton.setAlignment(ModeFlags.MODE_TWO);
        this.closeButton.setStyle(ColorPalette.PINE_GREEN);
        this.closeButton.setSize(Units.scale(44.0D), Units.scale(44.0D));
        this.closeButton.setHorizontalSizing(ModeFlags.MODE_THREE);
        this.closeButton.setCornerRadius(ThemeFactory.cornerRadius);
        // Lives outside mainColumn's flow, so its position comes only from setOrigin in
        // bringToFront2.
        this.rootContainer.addChild(this.closeButton);
        this.rootLayout.addChild(this.rootContainer);
    }

    /**
     * Read when the email join screen opens and when a provider token arrives, so the checkbox
     * state at that moment counts.
     */
    boolean canMigrate() {
        UserManager.getInstance();
        // Migration applies only while a guest account exists and the toggle row is still attached;
        // onInit detaches the row when there is none, so the toggle's checked state (initially
        // true) is ignored then.
        return UserManager.hasGuestAccount() && this.migrateButton.getParent() != null ? this.migrateButton.checked : false;
    }

    /**
     * Does nothing when a user is already signed in; otherwise the provider login runs, and either
     * answer re-enables the buttons, with success going on to completeSignIn and failure only
     * logging the provider.
     */
    private void signIn(final AuthProvider provider) {
        if (User.getCurrentUser() == null) {
            this.setButtonsEnabled(false);
            ServiceRegistry.services.getAuthService().loginWithListener(provider, new VoidCallback() {
                @Override
                public final void onSuccess() {
                    SignUpView.this.setButtonsEnabled(true);
                    SignUpView.this.completeSignIn(provider);
                }

                @Override
                public final void onError(Exception error) {
                    SignUpView.this.setButtonsEnabled(true);
                    Logger.error("User can't link with %s because initializeAuthenticate(..) has faild!", provider);
                }
            });
        }
    }

    // Email opens the join screen, guest signs in directly, other providers authenticate for a token first
    private void completeSignIn(final AuthProvider provider) {
        // Stops without a message when offline; signIn's success handler has already re-enabled
        // the buttons.
        if (AppBootstrap.checkInternetConnection()) {
            if (provider == AuthProvider.BAYAN_EMAIL) {
                if (User.getCurrentUser() == null) {
                    // The migrate choice is set only when the returned screen is a
                    // JoinWithEmailView; any other result leaves it untouched.
                    BaseScreen screen = this.navigator.showScreen(ScreenNavigator.Screen.JOIN_WITH_EMAIL, SwipeBehavior.Direction.FORWARD, null);
                    if (screen instanceof JoinWithEmailView) {
                        boolean migrate = this.canMigrate();
                        ((JoinWithEmailView) screen).migrateFromGuest = migrate;
                    }
                }
            } else if (provider == AuthProvider.BAYAN_GUEST) {
                if (User.getCurrentUser() == null) {
                    this.setButtonsEnabled(false);
                    // Progress stays up until one of the callback's two methods hides it.
                    ThemeFactory.showProgress(Strings.User.SIGNING_IN_AS_GUEST.value());
                    UserManager userManager = UserManager.getInstance();
                    UserCallback callback = new UserCallback() {
                        @Override
                        public final void onSuccess(User result) {
                            SignUpView.this.setButtonsEnabled(true);
                            ThemeFactory.hideProgress();
                            SignUpView.this.navigator.advanceToNextScreen();
                        }

                        @Override
                        public final void onError(Exception error) {
                            SignUpView.this.setButtonsEnabled(true);
                            ThemeFactory.hideProgress();
                            handleError(error);
                        }
                    };
                    // Local user data is cleared before the guest request is sent.
                    AppBootstrap.clearUserData();
                    // The handler is built with BAYAN_GUEST and no migration.
                    UserService.getInstance().signInAsGuest(userManager.new LoginCallback(AuthProvider.BAYAN_GUEST, false, callback));
                }
            } else {
                // Disabled again for this provider login, which answers with a token string.
                this.setButtonsEnabled(false);
                ServiceRegistry.services.getAuthService().loginWithCallback(provider, new ValueCallback<String>() {
                    @Override
                    public final void onSuccess(String result) {
                        String token = result;
                        // Buttons stay disabled until the server sign-in answers, so further taps
                        // are not possible while it is still in progress.
                        SignUpView.this.setButtonsEnabled(false);
                        ThemeFactory.showProgress(Strings.User.SIGNING_IN.value());
                        // The migrate flag is read once here and passed to both the request and
                        // its LoginCallback, so both see the same value.
                        boolean migrate = SignUpView.this.canMigrate();
                        UserManager userManager = UserManager.getInstance();
                        UserCallback callback = new UserCallback() {
                            @Override
                            public final void onSuccess(User user) {
                                SignUpView.this.setButtonsEnabled(true);
                                ThemeFactory.hideProgress();
                                SignUpView.this.navigator.advanceToNextScreen();
                            }

                            @Override
                            public final void onError(Exception error) {
                                Logger.errorException(error);
                                SignUpView.this.setButtonsEnabled(true);
                                ThemeFactory.hideProgress();
                                handleError(error);
                            }
                        };
                        // Local data is cleared before the check below, so it is cleared even when
                        // that check fails.
                        AppBootstrap.clearUserData();
                        // A non-null validator result goes through callback.onError, which logs
                        // it, re-enables the buttons and hides the progress; the request is sent
                        // only when the result is null.
                        ApiException validationError = Validator.requireNonNull(MapUtils.buildMap(false, "token", token, "authenticationMethod", provider, "callback", callback));
                        if (validationError != null) {
                            callback.onError(validationError);
                        } else {
                            // LoginCallback wraps callback with the same provider and migrate flag
                            // given to the request.
                            UserService.getInstance().signInWithToken(token, provider, migrate, userManager.new LoginCallback(provider, migrate, callback));
                        }
                    }

                    @Override
                    public final void onError(Exception error) {
                        // Re-enabled on every failure; a cancelled login then ends here with no
                        // message.
                        SignUpView.this.setButtonsEnabled(true);
                        if (!(error instanceof AuthService.AuthCancelledException)) {
                            // Auth failures are logged and shown as the generic sign-in alert; any
                            // other error goes to handleError.
                            if (error instanceof AuthService.AuthException) {
                                Logger.errorException(error);
                                ThemeFactory.showAlert(Strings.User.SIGN_IN_PROBLEM_TITLE.value(), Strings.User.SIGN_IN_PROBLEM_MESSAGE.value());
                            } else {
                                handleError(error);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Compares the tapped item with each button field in turn; offline, no branch runs, and accept
     * returns true either way.
     */
    private final class ButtonListener implements Item.ItemFilter {
        private ButtonListener() {
        }

        @Override
        public final boolean accept(Item item, EventBus.EventKey eventKey, int index, Event event) {
            if (AppBootstrap.checkInternetConnection()) {
                if (item == SignUpView.this.facebookButton) {
                    AnalyticsLogger.logTapItem(ActionKey.FACEBOOK, AnalyticsListSource.INTRODUCTION);
                    SignUpView.this.signIn(AuthProvider.FACEBOOK);
                } else if (item == SignUpView.this.googleButton) {
                    AnalyticsLogger.logTapItem(ActionKey.GOOGLE, AnalyticsListSource.INTRODUCTION);
                    SignUpView.this.signIn(AuthProvider.GOOGLE);
                } else if (item == SignUpView.this.emailButton) {
                    AnalyticsLogger.logTapItem(ActionKey.EMAIL, AnalyticsListSource.INTRODUCTION);
                    SignUpView.this.signIn(AuthProvider.BAYAN_EMAIL);
                } else if (item == SignUpView.this.phoneButton) {
                    AnalyticsLogger.logTapItem(ActionKey.PHONE_NUMBER, AnalyticsListSource.INTRODUCTION);
                    SignUpView.this.signIn(AuthProvider.ACCOUNT_KIT_PHONE);
                } else if (item == SignUpView.this.closeButton) {
                    AnalyticsLogger.logTapItem(ActionKey.CLOSE, AnalyticsListSource.INTRODUCTION);
                    // The close tap is logged as CLOSE, then signs in as a guest.
                    SignUpView.this.signIn(AuthProvider.BAYAN_GUEST);
                } else if (item == SignUpView.this.migrateButton) {
                    AnalyticsLogger.logTapItem(ActionKey.MIGRATE_FROM_GUEST, AnalyticsListSource.INTRODUCTION);
                    // The toggle tap is only logged, with the checked field as it reads here;
                    // canMigrate reads the same field later.
                    AnalyticsLogger.logMigrateFromGuest(SignUpView.this.migrateButton.checked);
                }
            }

            return true;
        }
    }
}
