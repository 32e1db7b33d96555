/*
 * Screen with a message and one button whose label and tap action depend on the current user.
 * refresh sets the label only when there is no user or the user is a guest; a signed-in user gets
 * an empty label. A tap from a missing or guest user signs out and goes to onboarding. A tap from
 * a signed-in user asks the server through User.rejectWaitlistRequest and, on success, has the
 * controller switch to its default screen.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.color.ColorPalette;

public final class PreWaitlistScreen extends BaseScreen {
    private FormView signInButton;
    private BoundedView messageView;

    public PreWaitlistScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        super(controller, type);
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        double width = contentLayout.getContentFrame().getWidth();
        messageView.measure(width);
        // Caps the button width, for example a 900 content width with a smaller maxWidth of 400
        // gives a 400-wide button, while narrower content keeps its own width.
        width = Math.min(width, ThemeFactory.maxWidth);
        signInButton.setWidth(width);
        contentLayout.bringToFront2();
    }

    @Override
    public final void refresh() {
        User user = User.getCurrentUser();

        // Signed-in users get an empty label; only a missing or guest user gets the sign-in text.
        String signInText = "";
        if (user == null || user.isGuest()) {
            signInText = Strings.User.SIGN_IN.value();
        }
        signInButton.setText(signInText);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        titleView.setText("");

        messageView = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
        messageView.setText("");
        messageView.setHorizontalSizing(ModeFlags.MODE_TWO);
        messageView.setAlignment(ModeFlags.MODE_TWO);
        messageView.setStyle(ColorPalette.GRAY);
        messageView.setMultiLine();
        messageView.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(messageView);

        signInButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        signInButton.setMargins(new Insets(Units.scale(0.0), Units.scale(15.0)));
        contentLayout.addChild(signInButton);

        // Must run after signInButton is created, because refresh writes its label; this happens
        // during the constructor chain.
        refresh();
    }

    @Override
    protected final void bindActions() {
        // The tap checks the current user again rather than relying on the label, so the action
        // follows whoever is signed in at tap time.
        signInButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item receiver, EventBus.EventKey key, int target, Event event) {
                User user = User.getCurrentUser();

                if (user == null || user.isGuest()) {
                    AnalyticsLogger.logTapItem(ActionKey.SIGNIN, AnalyticsListSource.BAYAN_BETA);
                    // Signs out the guest session before navigating, so onboarding starts without
                    // it.
                    UserManager.getInstance().signOut();
                    Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
                } else {
                    AnalyticsLogger.logTapItem(ActionKey.JOIN, AnalyticsListSource.BAYAN_BETA);
                    // Without a connection the tap only logs analytics and nothing else happens.
                    if (AppBootstrap.checkInternetConnection()) {
                        // The progress indicator is hidden on both the success and the error path,
                        // so it does not stay on screen.
                        ThemeFactory.showProgress("");
                        User.rejectWaitlistRequest(new ValueCallback() {
                            @Override
                            public void onSuccess(Object value) {
                                ThemeFactory.hideProgress();

                                // redirectToDefault only schedules the screen switch on the UI
                                // thread, so the switch happens after this callback returns.
                                controller.redirectToDefault();
                            }

                            @Override
                            public void onError(Exception e) {
                                ThemeFactory.hideProgress();
                                Logger.errorException(e);
                            }
                        });
                    }
                }

                // Returns true on every path, including the offline case.
                return true;
            }
        });
    }
}
