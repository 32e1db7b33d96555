/*
 * Hosts the subscription flow as a full-size frame that shows one of two screens, subscribe or
 * success, inside a swipe navigator. The constructor builds the container and navigator, then
 * picks the first screen from the current user's subscription state. showScreen creates each
 * screen on first use, caches it in the enum map, refreshes it and swipes to it. promoteToSuccess
 * later moves from the subscribe screen to the success screen on the UI thread.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.graphics.Color2;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import java.util.EnumMap;
import java.util.Map;

public final class SubscriptionActivityView extends Frame {

    //  ID ///////////////////////////////////////////////////////////////////////////////////////////

    public enum Screen {
        SUBSCRIBE,
        SUCCESS
    }

    /**
     * Holds at most one screen per enum value, so a revisited screen keeps its state and is not
     * rebuilt.
     */
    private Map<Screen, SubscriptionScreen> views = new EnumMap<>(Screen.class);
    private boolean isEnabled;
    /**
     * Set by every successful showScreen; promoteToSuccess reads its mode, so it is only usable
     * after the constructor has shown a screen.
     */
    public SubscriptionScreen currentView;

    ///  FRAMES //////////////////////////////////////////////////////////////////////////////////////////

    private Painter       container;
    private SwipeBehavior navigator;

    ///  CONSTRUCTORS /////////////////////////////////////////////////////////////////////////

    public SubscriptionActivityView(boolean isEnabled) {
        super();
        this.isEnabled = isEnabled;
        this.setTitle(Strings.Subscription.BAYAN_SUBSCRIPTION.value());
        this.setCursor(Color2.WHITE);

        // The painter fills the frame and holds the navigator, and bringToFront2 gives both the
        // full bounds.
        this.container = ThemeFactory.createPainter();
        this.addChild(this.container);

        this.navigator = new SwipeBehavior();
        // SwipeBehavior animates every FORWARD and BACKWARD switch, so no animation flag is set.
        this.container.addChild(this.navigator);
        // Runs last, after the navigator exists, because showScreen hands the chosen screen to the
        // navigator.
        this.selectInitialScreen();
    }

    //  LAYOUT ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        this.container.setFrame(this.getBoundsRect());
        this.container.setFillType(this.getBoundsRect().getSize());
        this.navigator.setFrame(this.getBoundsRect());
    }

    public final void selectInitialScreen() {
        User user = User.getCurrentUser();
        // SUCCESS is chosen only for a non-null user with an IAP subscription; a missing user
        // falls to SUBSCRIBE.
        final Screen screen = user == null || !user.isIapSubscription() ? Screen.SUBSCRIBE :
                user.isIapSubscription() ? Screen.SUCCESS : Screen.SUBSCRIBE;
        this.showScreen(screen, SwipeBehavior.Direction.FORWARD, null);
    }

    public final void showScreen(Screen screen, int anim, VoidCallback  callback) {
        SubscriptionScreen view = this.views.get(screen);
        if (view == null) {
            switch (screen) {
                case SUBSCRIBE:
                    view = new SubscribeScreen(this, Screen.SUBSCRIBE, this.isEnabled);
                    break;
                case SUCCESS:
                    view = new SuccessScreen(this, Screen.SUCCESS, this.isEnabled);
                    break;
                default:
                    break;
            }
            // Unknown enum values leave view null, so nothing is cached for them and the error
            // below is logged.
            if (view != null)
                this.views.put(screen, view);
        }

        if (view == null) {
            Logger.error("No view is found for the given screen!");
        } else {
            this.currentView = view;
            // The screen is refreshed on every show, even when it was cached and is already the
            // navigator's item.
            view.refresh();
            // Skipping the switch for the item already on show avoids animating a screen onto
            // itself.
            if (view != this.navigator.item) {
                this.navigator.switchItem(view, anim, null);
            }
        }
    }

    //  Methods ///////////////////////////////////////////////////////////////////////////////////////////
    public final boolean promoteToSuccess() {

        Screen screen = this.currentView.getMode();

        switch (screen) {
            case SUBSCRIBE:
                final Screen nextScreen = Screen.SUCCESS;
                if (nextScreen != null) {
                    // The switch is posted to the UI thread, so the call returns true before the
                    // success screen appears.
                    TaskScheduler.runOnUi(new Runnable() {
                        @Override
                        public final void run() {
                            showScreen(nextScreen, SwipeBehavior.Direction.BACKWARD, null);
                        }
                    });
                    return true;
                }
                break;
            default:
                // Any mode other than SUBSCRIBE throws, so this must only be called while the
                // subscribe screen is current.
                throw new InternalError();
        }
        return false;
    }
}
