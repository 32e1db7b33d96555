/*
 * Shows the current user's waitlist position and the count still ahead of it, each with a label,
 * then a footer and a share button. Both counts start as "..." and refreshCounts fills them from
 * the user's WaitlistState, then lays the screen out again. initViews calls refreshCounts and
 * loadUserStats once all views exist, and refresh calls loadUserStats on each show. A share tap
 * logs analytics and sends an invite only when a connection is available. With no current user,
 * refreshCounts sends the controller back to its initial screen.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.common.callback.VoidCallback;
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
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.user.WaitlistState;
import io.bayan.quran.view.color.ColorPalette;

public final class WaitlistScreen extends BaseScreen {
    private BoundedView completedCount;
    private BoundedView completedLabel;
    private BoundedView remainingCount;
    private BoundedView remainingLabel;
    private BoundedView footerView;

    private FormView shareButton;

    public WaitlistScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        super(controller, type);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        // With zero spacing, the only vertical gaps come from the margins set on remainingCount,
        // footerView and shareButton.
        contentLayout.setSpacing(Units.scale(0.0));

        titleView.setText("");
        titleView.setMultiLine();

        completedCount = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_2);
        completedCount.setStyle(ColorPalette.PINE_GREEN);
        // "..." is a placeholder until refreshCounts replaces it with the position.
        completedCount.setText("...");
        completedCount.setAlignment(ModeFlags.MODE_TWO);
        completedCount.setHorizontalSizing(ModeFlags.MODE_TWO);
        completedCount.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(completedCount);

        completedLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        completedLabel.setStyle(ColorPalette.PINE_GREEN);
        completedLabel.setText("");
        completedLabel.setMultiLine();
        completedLabel.setAlignment(ModeFlags.MODE_TWO);
        completedLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        completedLabel.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(completedLabel);

        remainingCount = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_3);
        remainingCount.setStyle(ColorPalette.DARK_GRAY);
        remainingCount.setText("...");
        remainingCount.setAlignment(ModeFlags.MODE_TWO);
        remainingCount.setMargins(new Insets(Units.scale(0.0), Units.scale(20.0), Units.scale(0.0), Units.scale(0.0)));
        remainingCount.setHorizontalSizing(ModeFlags.MODE_TWO);
        remainingCount.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(remainingCount);

        remainingLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        remainingLabel.setStyle(ColorPalette.DARK_GRAY);
        remainingLabel.setText("");
        remainingLabel.setMultiLine();
        remainingLabel.setAlignment(ModeFlags.MODE_TWO);
        remainingLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        remainingLabel.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(remainingLabel);

        footerView = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
        footerView.setStyle(ColorPalette.GRAY);
        footerView.setText("");
        footerView.setMultiLine();
        footerView.setMargins(new Insets(Units.scale(0.0), Units.scale(30.0), Units.scale(0.0), Units.scale(0.0)));
        footerView.setAlignment(ModeFlags.MODE_ONE);
        footerView.setHorizontalSizing(ModeFlags.MODE_TWO);
        footerView.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(footerView);

        shareButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        shareButton.setMargins(new Insets(Units.scale(0.0), Units.scale(15.0)));
        shareButton.setText(Strings.Common.SHARE.value());
        contentLayout.addChild(shareButton);

        // These calls run last because refreshCounts calls bringToFront2, which measures every
        // view created above.
        refreshCounts();
        loadUserStats();
    }

    private void refreshCounts() {
        User user = User.getCurrentUser();

        // With no user, the controller falls back to defaultScreenType, which for a null user is
        // SUBSCRIBE, not this screen.
        if (user == null) {
            controller.showInitialScreen();
        } else {
            WaitlistState waitlistState = user.getWaitlist();

            completedCount.setText(String.valueOf(waitlistState.waitlistPosition));
            // Remaining is total minus position, for example total 500 and position 120 shows
            // "380"; nothing clamps the result, so a position above the total shows a negative
            // number.
            remainingCount.setText(String.valueOf(waitlistState.waitlistTotal - waitlistState.waitlistPosition));

            // Laid out again because the new count texts can change the measured heights.
            bringToFront2();
        }
    }

    private void loadUserStats() {
        final User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            // The callback is created but never handed to the request.
            new VoidCallback() {
                @Override
                public void onSuccess() {
                    refreshCounts();
                    User user = currentUser;
                    // Redirect happens when the total is zero or more and the position is below 1,
                    // for example position 0.
                    if (UserSettings.getInstance().getWaitlistTotal() >= 0L
                            && user.getWaitlist().waitlistPosition < 1L) {
                        controller.redirectToDefault();
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.errorException(e);
                }
            };
            User.noOp();
        }
    }

    @Override
    protected final void bindActions() {
        shareButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item receiver, EventBus.EventKey key, int target, Event event) {
                // The tap is logged before the connection check, so offline taps are still
                // counted.
                AnalyticsLogger.logTapItem(ActionKey.SHARE, AnalyticsListSource.BAYAN_BETA);
                if (AppBootstrap.checkInternetConnection()) {
                    // The tapped item is passed to shareInvite as the receiver of the event.
                    AppBootstrap.shareInvite(receiver);
                }
                return true;
            }
        });
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        double width = contentLayout.getContentFrame().getWidth();
        titleView.measure(width);
        completedCount.measure(width);
        completedLabel.measure(width);
        remainingLabel.measure(width);
        remainingCount.measure(width);
        footerView.measure(width);
        // The share button is capped at ThemeFactory.maxWidth, while the text views use the full
        // content width.
        width = Math.min(width, ThemeFactory.maxWidth);
        shareButton.setWidth(width);
        contentLayout.bringToFront2();
    }

    @Override
    public final void refresh() {
        // Reloads stats on each show; the counts shown stay as refreshCounts last set them.
        loadUserStats();
    }
}
