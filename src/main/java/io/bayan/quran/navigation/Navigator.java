/*
 * Routes navigation requests between two app stages, onboarding and Quran. The static methods work
 * on the navigator returned by the app component's getSearchView(), whose stage, targetView and
 * pending list are the shared state. A show request in the Quran stage goes straight to the
 * subclass's presentDestination; any other request is queued as a PendingNavigation. navigateTo
 * asks the subclass to transition and, when its callback fires, commits the new stage and target
 * view. Entering onboarding clears the queue, and entering Quran replays only the newest queued
 * request.
 */
package io.bayan.quran.navigation;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MapUtils;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ItemListener;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.view.redeem.SubscriptionActivityView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Navigator {

    /**
     * Map key for the PrayerSlot parameter, equal to PrayerSlot's simple class name. Both writer
     * and reader use this constant.
     */
    public static final String fragmentName = PrayerSlot.class.getSimpleName();

    /**
     * Starts in ON_BOARDING, so show requests queue until the first navigateTo(QURAN) completes.
     */
    protected Stage stage = Stage.ON_BOARDING;

    protected Item targetView;

    /**
     * Queued requests, in arrival order. Only the last one is replayed on entering the Quran
     * stage.
     */
    protected List<PendingNavigation> pending = new ArrayList<PendingNavigation>();

    public static void setTargetView(Item view) {
        AppBootstrap.getAppComponent().getSearchView().targetView = view;
    }

    public static Item getTargetView() {
        return AppBootstrap.getAppComponent().getSearchView().targetView;
    }

    public static Stage getStage() {
        return AppBootstrap.getAppComponent().getSearchView().stage;
    }

    /**
     * The stage and target view change only inside onReady. Until the subclass calls it, getStage
     * reports the old stage and show requests keep queuing.
     */
    public static void navigateTo(final Stage stage) {
        final Navigator navigator = AppBootstrap.getAppComponent().getSearchView();
        AppBootstrap.resetMainView();
        AppBootstrap.getAppComponent().getSearchView().transition(getStage(), stage, new NavigationCallback() {
            @Override
            public void onReady(Item view) {
                navigator.targetView = view;
                // The stage is committed before the replay below, so showOrQueue presents the
                // queued request instead of queuing it again.
                navigator.stage = stage;
                switch (stage) {
                    case ON_BOARDING:
                        navigator.pending.clear();
                        break;
                    case QURAN:
                        AppBootstrap.resumeSession();
                        // Only the newest entry is shown and removed. With a queue of [SEARCH,
                        // QIBLA], QIBLA is presented and SEARCH stays until onboarding clears the
                        // list. Queued entries carry no callback, so the replay passes null.
                        PendingNavigation pendingNavigation = ListUtils.last(navigator.pending);
                        if (pendingNavigation != null) {
                            showOrQueue(pendingNavigation.destination, pendingNavigation.params, null);
                            navigator.pending.remove(pendingNavigation);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void show(final Destination destination) {
        showOrQueue(destination, null, null);
    }

    /**
     * In QURAN the request is presented at once. In ON_BOARDING the destination and params are
     * queued and the callback is discarded.
     */
    public static void showOrQueue(final Destination destination, Map params, ValueCallback<Boolean> callback) {
        boolean show = false;
        Stage currentStage = getStage();
        switch (currentStage) {
            case QURAN:
                show = true;
                break;

            case ON_BOARDING:
                show = false;
                break;

            default:
                break;
        }

        if (show) {
            AppBootstrap.getAppComponent().getSearchView().presentDestination(destination, params, callback);
        } else {
            AppBootstrap.getAppComponent().getSearchView().pending.add(new PendingNavigation(destination, params));
        }
    }

    /**
     * Adds a SubscriptionActivityView as a THIRD-kind child of the frame with animation, and
     * ignores the item event.
     */
    public static void showFallback(Frame frame) {
        frame.addChildAnimated(new SubscriptionActivityView(false), Item.ItemKind.THIRD, new ItemListener() {
            @Override
            public void onItemEvent(Item view, boolean animated, Object data) {
            }
        });
    }

    public static void showPartList(Item partButton, Page page, ValueCallback<Boolean> callback) {
        // Keys "TARGET_VIEW" and "PAGE" must match the keys AppNavigator reads for this
        // destination.
        Map<String, Object> params = MapUtils.buildMap(false, "TARGET_VIEW", partButton, "PAGE", page);
        showOrQueue(Destination.PART_LIST, params, callback);
    }

    public static void showSurahList(Item surahButton, Page page, ValueCallback<Boolean> callback) {
        Map<String, Object> params = MapUtils.buildMap(false, "TARGET_VIEW", surahButton, "PAGE", page);
        showOrQueue(Destination.SURAH_LIST, params, callback);
    }

    public static void showSearch(Item searchInputView, ValueCallback<Boolean> callback) {
        Map<String, Object> params = MapUtils.buildMap(false, "TARGET_VIEW", searchInputView);
        showOrQueue(Destination.SEARCH, params, callback);
    }

    public static void showPageOptions(Item pageViewItem, ValueCallback<Boolean> callback) {
        Map<String, Object> params = MapUtils.buildMap(false, "TARGET_VIEW", pageViewItem);
        showOrQueue(Destination.PAGE_OPTIONS, params, callback);
    }

    public static void showReceivedIhda(UserIhda userIhda) {
        Map<String, Object> params = MapUtils.buildMap(false, "USER_IHDA", userIhda);
        // Passes no callback, so a received gift gives no result back.
        showOrQueue(Destination.RECEIVED_IHDA, params, null);
    }

    public static void showPrayerTimesOptions(ValueCallback<Boolean> callback) {
        showOrQueue(Destination.PRAYER_TIMES_OPTIONS, null, callback);
    }

    public static void showPrayerOptions(PrayerSlot prayerSlot, ValueCallback<Boolean> callback) {
        // Stored under fragmentName; AppNavigator reads it under the same key.
        Map<String, Object> params = MapUtils.buildMap(false, fragmentName, prayerSlot);
        showOrQueue(Destination.PRAYER_OPTIONS, params, callback);
    }

    public static void showQibla() {
        showOrQueue(Destination.QIBLA, null, null);
    }

    protected abstract void transition(final Stage currentStage, final Stage newStage, final NavigationCallback callback);

    protected abstract void presentDestination(final Destination destination, final Map params, ValueCallback<Boolean> callback);

    /**
     * Holds the destination and params only, which is why a replayed request has no callback.
     */
    protected final static class PendingNavigation {
        Destination destination;
        Map params;

        public PendingNavigation(Destination destination, Map params) {
            this.destination = destination;
            this.params = params;
        }
    }

    public enum Stage {
        ON_BOARDING,
        QURAN
    }

    public enum Destination {
        /**
         * Shows information about the user.
         */
        USER_INFO,

        /**
         * Shows the beta subscription section.
         */
        BAYAN_PRO_BETA,

        /**
         * Shows list of user subscriptions.
         */
        SUBSCRIPTIONS,
        /**
         * Displays list of user bookmarks.
         */
        BOOKMARKS,
        /**
         * Displays list of user notes.
         */
        NOTES,
        /**
         * Displays Free Subscriptions section
         */
        FREE_SUBSCRIPTIONS,
        /**
         * Shows the Free Ihda creator.
         */
        FREE_IHDA_CREATOR,
        /**
         * Displays an Ihda received by the current user. Use {@link UserIhda} as the USER_IHDA param.
         */
        RECEIVED_IHDA,

        /**
         * Displays prayer time notification options
         */
        PRAYER_TIMES_OPTIONS,

        /**
         * Displays selected prayer options
         */
        PRAYER_OPTIONS,

        /**
         * Displays Qibla view
         */
        QIBLA,

        /**
         * Displays surah list. Use TARGET_VIEW and PAGE as params.
         */
        SURAH_LIST,

        /**
         * Displays part (juz) list. Use TARGET_VIEW and PAGE as params.
         */
        PART_LIST,

        /**
         * Shows search input view. Use TARGET_VIEW as param.
         */
        SEARCH,

        /**
         * Shows page settings. Use TARGET_VIEW as param.
         */
        PAGE_OPTIONS
    }
}
