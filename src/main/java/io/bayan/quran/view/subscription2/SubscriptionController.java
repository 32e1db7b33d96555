/*
 * Root frame of the subscription flow: a painter holds a SwipeBehavior that displays one
 * BaseScreen at a time. Screens are created lazily, one per ScreenType, and kept in an EnumMap, so
 * each type has at most one instance; currentScreen records the last screen shown.
 * defaultScreenType chooses between UPCOMING and SUBSCRIBE from the current user. Screens call
 * back into redirectToDefault or showInitialScreen to move on. Layout sizes the painter, fits the
 * navigator into it and gives the painter the navigator's content size.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.user.User;
import io.bayan.quran.view.color.ColorPalette;

import java.util.EnumMap;
import java.util.Map;

public final class SubscriptionController extends Frame {
    public BaseScreen currentScreen;

    private SwipeBehavior screenNavigator;
    private Map<ScreenType, BaseScreen> screenCache;
    private Painter scrollContainer;

    public SubscriptionController() {
        // Must be created before showInitialScreen below, because showScreen reads the cache.
        screenCache = new EnumMap<ScreenType, BaseScreen>(ScreenType.class);

        setCursor(ColorPalette.backgroundColor);
        scrollContainer = ThemeFactory.createPainter();
        addChild(scrollContainer);

        screenNavigator = new SwipeBehavior();
        screenNavigator.setEnabled(true);
        scrollContainer.addChild(screenNavigator);

        // Runs inside the constructor, so the first screen receives this controller before
        // construction has finished.
        showInitialScreen();
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        // On tablets each dimension is clamped separately, for example a 1200x900 frame with a
        // 600x800 default size gives 600x800, and the anchor point is copied from this frame. On
        // phones the painter fills the whole frame.
        if (Device.isTablet()) {
            scrollContainer.setSize(Math.min(getSizeRect().getWidth(), ThemeFactory.defaultSize.getWidth()),
                              Math.min(getSizeRect().getHeight(), ThemeFactory.defaultSize.getHeight()));
            scrollContainer.setAnchorPoint(getAnchorPoint());
        } else {
            scrollContainer.setFrame(getSizeRect());
        }


        screenNavigator.setFrame(scrollContainer.getSizeRect());

        // The navigator is resized to its content height and the painter is given that content
        // size, so a screen taller than the frame can be scrolled.
        double height = screenNavigator.getContentSize().getHeight();
        screenNavigator.setHeight(height);

        scrollContainer.setFillType(screenNavigator.getContentSize());
    }

    public enum ScreenType {
        PRE_WAITLIST,
        WAITLIST,       // Logged in waitlist page
        POST_WAITLIST,
        UPCOMING,       // Coming soon page
        SUBSCRIBE
    }

    public final void showInitialScreen() {
        // Uses Direction.REMOVE and no callback; also called from WaitlistScreen when there is no
        // current user.
        showScreen(defaultScreenType(), SwipeBehavior.Direction.REMOVE, null);
    }

    /**
     * Looks up the cached screen for the type and creates and caches it on a miss. It then
     * refreshes the screen on every call and switches the navigator only if a different screen is
     * displayed.
     */
    public final void showScreen(ScreenType screenType, int swipeDirection, VoidCallback cb) {

        BaseScreen screen = screenCache.get(screenType);
        if (screen == null) {
            switch (screenType) {
                case PRE_WAITLIST:
                    screen = new PreWaitlistScreen(this, ScreenType.PRE_WAITLIST);
                    break;
                case WAITLIST:
                    screen = new WaitlistScreen(this, ScreenType.WAITLIST);
                    break;
                case POST_WAITLIST:
                    screen = new PostWaitlistScreen(this, ScreenType.POST_WAITLIST);
                    break;
                case UPCOMING:
                    screen = new UpcomingScreen(this, ScreenType.UPCOMING);
                    break;
                case SUBSCRIBE:
                    screen = new SubscribeScreen(this, ScreenType.SUBSCRIBE);
                    break;
                // A ScreenType constant added without a case here leaves screen null, so it is
                // logged below and not cached.
                default:
                    break;
            }
            if (screen != null) {
                screenCache.put(screenType, screen);
            }
        }

        if (screen == null) {
            Logger.error("No view is found for the given screen!");
        } else {
            currentScreen = screen;
            // refresh runs even when this screen is already displayed, so showing the same type
            // again reloads its data.
            screen.refresh();
            // Skips switchItem when the screen is already the navigator's item, so it does not
            // swipe to itself.
            if (screen != screenNavigator.item) {
                screenNavigator.switchItem(screen, swipeDirection, null);
            }
        }
    }

    /**
     * Assumes currentScreen is set, which showInitialScreen does during construction. Every listed
     * type takes the same path; a type not listed throws InternalError. A return of true means the
     * switch was scheduled, not that it has finished.
     */
    public final boolean redirectToDefault() {
        switch (currentScreen.getScreenType()) {
            case PRE_WAITLIST:
            case WAITLIST:
            case POST_WAITLIST:
            case UPCOMING:
            case SUBSCRIBE:
                final ScreenType target = defaultScreenType();
                if (target == null) {
                    return false;
                } else {
                    // The switch is posted to the UI thread, so it can be requested from network
                    // callbacks.
                    TaskScheduler.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showScreen(target, SwipeBehavior.Direction.FORWARD, null);
                        }
                    });
                    return true;
                }
            default:
                throw new InternalError();
        }
    }

    /**
     * No user gives SUBSCRIBE, and only a user who is both pro and on an in-app-purchase
     * subscription gets UPCOMING. For example, a pro account without an in-app-purchase
     * subscription still gets SUBSCRIBE.
     */
    private static ScreenType defaultScreenType() {
        User user = User.getCurrentUser();

        if (user == null) {
            return ScreenType.SUBSCRIBE;
        }

        if (user.getAccountType().isPro() && user.isIapSubscription()) {
            return ScreenType.UPCOMING;
        }
        return ScreenType.SUBSCRIBE;
    }
}
