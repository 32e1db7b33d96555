/*
 * Android side of Navigator: it swaps between the onboarding and Quran activities and opens the
 * screen, popover or dialog for each Destination. transition supports only ON_BOARDING to QURAN,
 * which first runs legacy migrations, records version preferences and sets crash-report user
 * details, and QURAN to ON_BOARDING. Both hand off to navigateActivity, which stores the
 * NavigationCallback in the target activity's static field, starts it and finishes the current
 * activity. presentDestination needs a live QuranActivity, does its work on the UI thread and
 * reads parameters under the same map keys that Navigator's show methods write.
 */
package io.bayan.quran.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.controllers.activities.MeActivity;
import com.teldatec.controllers.activities.OnboardingActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.gift.BookmarksNotesPager;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.ui.UiUtils;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.layout.Item;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.user.User;
import io.bayan.quran.view.MeSection;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.Map;

public final class AppNavigator extends Navigator {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AppNavigator instance = new AppNavigator();

    private AppNavigator() {
    }

    public static AppNavigator getInstance() {
        return instance;
    }

    /**
     * The result comes back to the calling activity under FreeSubscriptionActivity.REQUEST_CODE.
     */
    public static void openFreeSubscriptions(Activity activity) {
        Intent intent = new Intent(activity, FreeSubscriptionActivity.class);
        activity.startActivityForResult(intent, FreeSubscriptionActivity.REQUEST_CODE);
    }

    /**
     * Only five destinations map to a MeSection. Any other destination logs an error and returns
     * without starting an activity or calling the callback.
     */
    public static void openMeScreen(final Activity activity, final Destination destination, final ValueCallback<Boolean> callback) {
        Intent intent = new Intent(activity, MeActivity.class);
        MeSection section = null;
        switch (destination) {
            case USER_INFO:
                section = MeSection.USER_INFO;
                break;
            case BAYAN_PRO_BETA:
                section = MeSection.BAYAN_BETA;
                break;
            case SUBSCRIPTIONS:
                section = MeSection.SUBSCRIPTIONS;
                break;
            case BOOKMARKS:
                section = MeSection.BOOKMARKS;
                break;
            case NOTES:
                section = MeSection.NOTES;
                break;
            default:
                Logger.error("Not supported!");
                return;
        }

        // The section and callback reach the Me screen through static state on
        // BookmarksNotesPager, not Intent extras. They must be set before startActivityForResult,
        // and a later call overwrites values an earlier one left pending.
        BookmarksNotesPager.setInitialSection(section);
        BookmarksNotesPager.setResultCallback(callback);
        activity.startActivityForResult(intent, MeActivity.REQUEST_CODE);
    }

    @Override
    protected void transition(final Stage currentStage, final Stage newStage, final NavigationCallback callback) {
        // Runs once, when leaving onboarding for the Quran stage. The migrations and the
        // backup-state update run in this order before the Quran activity is started.
        if (currentStage == Stage.ON_BOARDING && newStage == Stage.QURAN) {
            com.teldatec.core.migration.steps.LegacySettingsMigration.migrate();
            io.bayan.quran.app.AppBootstrap.getAppComponent().updateBackupState();
            com.teldatec.core.migration.steps.LegacyDataMigration.finish();
            com.teldatec.core.migration.steps.LegacyFilesMigration.migrate();

            // Record the database version and the app version that ran the migration
            String dbVersion = String.valueOf(BayanQuranApplication.getVersionCode());
            com.teldatec.core.app.PrefsHelper.putString("LastDatabaseVersion", "4");
            com.teldatec.core.app.PrefsHelper.putString("LastMigrationAppVersionCode", dbVersion);

            if (com.teldatec.core.app.PrefsHelper.getInt("ApplicationVersionCode", 12) != BayanQuranApplication.getVersionCode()){
            }

            // The stored code is copied to the "old" key before it is overwritten. For example, a
            // stored 40 with current code 41 leaves ApplicationOldVersionCode=40 and
            // ApplicationVersionCode=41. An unset stored code reads as 12.
            com.teldatec.core.app.PrefsHelper.putInt("ApplicationOldVersionCode", com.teldatec.core.app.PrefsHelper.getInt("ApplicationVersionCode", 12));
            com.teldatec.core.app.PrefsHelper.putInt("ApplicationVersionCode", BayanQuranApplication.getVersionCode());

            // Adds the user id and the user's string form to crash reports. Without a current user
            // this step is skipped.
            User user = User.getCurrentUser();
            if (user != null) {
                com.crashlytics.android.Crashlytics.setUserIdentifier(String.valueOf(user.getId()));
                com.crashlytics.android.Crashlytics.setString(User.class.getSimpleName(), String.valueOf(user));
            }

            // Prefers the onboarding activity, then any foreground activity. If neither exists it
            // returns early, the callback is never called, and Navigator keeps reporting the old
            // stage.
            Activity activity = OnboardingActivity.getInstance();
            if (activity == null) {
                activity = BayanQuranApplication.getQuranApplication().getCurrentActivity();
                if (activity == null) {
                    Logger.error("Can not navigate from ON_BOARDING to QURAN!");
                    return;
                }
            }

            navigateActivity(activity, QuranActivity.class, callback);
        } else if (currentStage == Stage.QURAN && newStage == Stage.ON_BOARDING) {
            // Prefers the Quran activity; otherwise uses whatever activity is in front. If there
            // is none, the transition stops and the callback is never called.
            Activity activity = QuranActivity.getInstance();
            if (activity == null) {
                activity = BayanQuranApplication.getQuranApplication().getCurrentActivity();
                if (activity == null) {
                    Logger.error("Can not navigate from QURAN to ON_BOARDING!");
                    return;
                }
            }
            navigateActivity(activity, OnboardingActivity.class, callback);
        } else {
            // Any other pair, including a stage to itself, only logs. Without onReady the stage is
            // not committed.
            Logger.error(String.format("Navigation from %s to %s not supported!", currentStage, newStage));
        }
    }

    @Override
    protected void presentDestination(final Destination destination, final Map params, final ValueCallback<Boolean> callback) {
        // Every destination requires a live QuranActivity, even those opened from the current
        // foreground activity. Without one the request is dropped and the callback is never
        // called.
        final QuranActivity activity = QuranActivity.getInstance();
        if (activity == null) {
            Logger.error("Can't show %s because %s is null!", destination, QuranActivity.class.getSimpleName());
            return;
        }

        // The switch runs later on the UI thread, using the activity captured here.
        TaskScheduler.runOnUi(new Runnable() {

            @Override
            public void run() {
                switch (destination) {
                    case USER_INFO:
                    case BAYAN_PRO_BETA:
                    case SUBSCRIPTIONS:
                    case BOOKMARKS:
                    case NOTES:
                        openMeScreen(activity, destination, callback);
                        break;
                    case FREE_SUBSCRIPTIONS:
                        // This case and the next three use the current foreground activity, which
                        // may differ from QuranActivity.
                        Activity currentActivity = BayanQuranApplication.getInstance().getCurrentActivity();
                        getInstance().openFreeSubscriptions(currentActivity);
                        break;
                    case FREE_IHDA_CREATOR:
                        UiUtils.startIhdaMaker(BayanQuranApplication.getInstance().getCurrentActivity(), IhdaMakerActivity.IhdaType.FREE);
                        break;
                    case RECEIVED_IHDA:
                        // "USER_IHDA" is the key Navigator.showReceivedIhda writes.
                        UiUtils.openIhdaBoxWith(BayanQuranApplication.getInstance().getCurrentActivity(), (UserIhda) params.get("USER_IHDA"));
                        break;
                    case PRAYER_TIMES_OPTIONS:
                        UiUtils.openPrayerTimesOptions(callback);
                        break;
                    case PRAYER_OPTIONS:
                        // Read under Navigator.fragmentName, the key Navigator.showPrayerOptions
                        // stores it under.
                        final PrayerSlot prayerSlot = (PrayerSlot) params.get(fragmentName);
                        UiUtils.openPrayerOptions(prayerSlot, callback);
                        break;
                    case QIBLA:
                        UiUtils.openQiblah(BayanQuranApplication.getInstance().getCurrentActivity());
                        break;
                    case SURAH_LIST:
                        // The TARGET_VIEW item's view data must be an Android View. Surah bounds
                        // use its absolute screen position: a 48x48 view at screen (100, 40) gives
                        // Bounds(100, 40, 48, 48).
                        Item surahItem = (Item) params.get("TARGET_VIEW");
                        Page surahPage = (Page) params.get("PAGE");
                        View surahView = (android.view.View) surahItem.getView().getData();
                        Point2 surahTargetViewPosition = ViewUtils.getScreenLocation(surahView);
                        Bounds surahTargetViewBounds = new Bounds(surahTargetViewPosition.getX(), surahTargetViewPosition.getY(), surahView.getWidth(), surahView.getHeight());
                        PopoverLauncher.showSurahList(QuranActivity.getInstance(), surahPage, surahTargetViewBounds, callback);
                        break;
                    case PART_LIST:
                        Item partItem = (Item) params.get("TARGET_VIEW");
                        Page partPage = (Page) params.get("PAGE");
                        View partView = (android.view.View) partItem.getView().getData();
                        // Unlike the surah list, the part list is anchored by the view's position
                        // relative to the navigator view, not the screen.
                        Point2 partTargetViewPosition = ViewUtils.relativePosition(new Point2(0.0, 0.0), partView,
                                QuranViewFactory.getInstance().navigatorView);
                        Bounds partTargetViewBounds = new Bounds(partTargetViewPosition.getX(), partTargetViewPosition.getY(), partView.getWidth(), partView.getHeight());
                        PopoverLauncher.showPartList(QuranActivity.getInstance(), partPage, partTargetViewBounds, callback);
                        break;
                    case SEARCH:
                        Item searchInputViewItem = (Item) params.get("TARGET_VIEW");
                        android.view.View searchInputView = (android.view.View) searchInputViewItem.getView().getData();
                        // Bounds are relative to the navigator view. showSearch is given no
                        // activity.
                        Point2 searchInputTargetViewPosition = ViewUtils.relativePosition(new Point2(0.0, 0.0), searchInputView,
                                QuranViewFactory.getInstance().navigatorView);
                        Bounds searchInputTargetViewBounds = new Bounds(searchInputTargetViewPosition.getX(), searchInputTargetViewPosition.getY(),
                                searchInputView.getWidth(), searchInputView.getHeight());
                        QuranActivity.getInstance();
                        PopoverLauncher.showSearch(searchInputTargetViewBounds, callback);
                        break;
                    case PAGE_OPTIONS:
                        Item pageSettingsItem = (Item) params.get("TARGET_VIEW");
                        android.view.View pageSettingsView = (android.view.View) pageSettingsItem.getView().getData();
                        // Anchors the page-settings popover to the page-options button, again
                        // relative to the navigator view.
                        Point2 position = ViewUtils.relativePosition(new Point2(0.0, 0.0), pageSettingsView,
                                QuranViewFactory.getInstance().navigatorView);
                        Bounds bounds = new Bounds(position.getX(), position.getY(), pageSettingsView.getWidth(), pageSettingsView.getHeight());
                        BayanQuranApplication.getMainActivity();
                        PopoverLauncher.showPageSettings(QuranActivity.getInstance(), bounds, callback);
                        break;
                    // Any other destination is ignored without calling the callback.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the onboarding and Quran activities are allowed. Any other class throws InternalError
     * inside the UI task, after the intent is built but before anything starts.
     */
    private void navigateActivity(final Activity activity, final Class<?> destinationClass, final NavigationCallback callback) {
        TaskScheduler.runOnUi(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(activity, destinationClass);
                // Starts the new activity without a transition animation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (destinationClass == OnboardingActivity.class) {
                    OnboardingActivity.navigationCallback = callback;
                } else if (destinationClass == QuranActivity.class) {
                    QuranActivity.navigationCallback = callback;
                } else {
                    throw new InternalError("destinatino activity doesn't belong to navigation activities!");
                }
                activity.startActivity(intent);
                // Finishing the source activity keeps it off the back stack, so Back cannot return
                // to the previous stage.
                activity.finish();
            }
        });
    }
}
