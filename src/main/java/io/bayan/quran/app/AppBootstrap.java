/*
 * Runs the app's start-up and sign-in sequence and keeps the user's data, purchases and session in
 * step with sync events. initializeApp must run after setAppComponent, because it and most other
 * methods here read the static appComponent; it prepares databases, settings, language and a
 * one-time configuration fetch. onUserSignedIn then registers the subscription and orientation
 * listeners, performs per-user upgrade steps, starts purchase, subscription and data syncs, and
 * attaches the session and author sync listeners. When the current session is deleted elsewhere,
 * the teardown runs either at once in handleSessionDeleted or later from resumeSession through a
 * stored flag; both paths clear user data and return to onboarding.
 */
package io.bayan.quran.app;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.NetworkUtils;
import io.bayan.common.Language;
import io.bayan.common.api.callback.CallbackAdapter;
import io.bayan.common.cache.CacheManager;
import io.bayan.common.device.DeviceInfo;
import io.bayan.common.device.Orientation;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.event.Event;
import io.bayan.common.event.weak.WeakEventRegistry;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.SyncItemChange;
import io.bayan.common.service.sync.SyncScope;
import io.bayan.common.storage.sqlite.Database;
import io.bayan.common.storage.sqlite.DatabaseManager;
import io.bayan.common.util.DateUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.card.CardManager;
import io.bayan.quran.card.ActivityStream;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.device.Device;
import io.bayan.quran.device.PushTokenUpdater;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.Alarm;
import io.bayan.quran.entity.Announcement;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.LocalizedAuthor;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.entity.Video;
import io.bayan.quran.ihda.IhdaPurchaser;
import com.teldatec.download.DownloadManager;
import io.bayan.quran.media.VideoDownloadCallback;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.billing.PurchaseApi;
import io.bayan.quran.service.billing.PurchaseCompletionCallback;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.service.billing.PurchaseSyncCallback;
import io.bayan.quran.service.billing.SubscriptionRestoreCallback;
import io.bayan.quran.service.sync2.QuranSyncService;
import io.bayan.quran.service.sync.AppSyncManager;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserFetchCallback;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.PlayerView;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.navigation.QuranNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppBootstrap {

    /**
     * Shared app facade, null until setAppComponent runs; initializeApp, onUserSignedIn,
     * pullSubscriptions, resumeSession, resetMainView and shareInvite all dereference it.
     */
    private static AppFacade appComponent;

    private static QuranSyncService dataService;

    /**
     * Single listener slot: setLanguageListener replaces any earlier listener, and setAppLanguage
     * notifies it only when it is non-null.
     */
    private static LanguageChangeListener languageListener;

    /**
     * Fixed-size list from Arrays.asList, so adding or removing entries throws
     * UnsupportedOperationException.
     */
    public static final List<Language> supportedLanguages =
            Arrays.asList(Language.ARABIC, Language.ENGLISH, Language.TURKISH, Language.INDONESIAN,
                          Language.SPANISH, Language.MALAY, Language.URDU);

    public static void setLanguageListener(LanguageChangeListener listener) {
        AppBootstrap.languageListener = listener;
    }

    public static AppFacade getAppComponent() {
        return appComponent;
    }

    public static void setAppComponent(AppFacade appComponent) {
        AppBootstrap.appComponent = appComponent;
    }

    /**
     * Every sign-in registers these same two instances with AppFacade.eventRegistry.
     */
    private static SubscriptionChangeListener subscriptionListener = new SubscriptionChangeListener();

    private static ScreenOrientationListener orientationListener = new ScreenOrientationListener();

    public static final class SubscriptionChangeListener implements WeakEventRegistry.Subscriber {

        /**
         * Returns true for any subscription change event, even when there is no current user, and
         * false for any other event. The user is sent to onboarding only when all three conditions
         * hold: no active subscription, the navigator is on the QURAN stage, and the onboarding
         * subscription screen has not been shown. User data is cleared before navigating.
         */
        @Override
        public boolean notify(WeakEventRegistry.Target2 target, Event event) {
            if (event instanceof UserSubscription.SubscriptionChangeEvent) {
                User currentUser = User.getCurrentUser();
                if (currentUser == null) {
                    Logger.error("Current user is null!");
                    return true;
                }

                if (!currentUser.hasActiveSubscription() && Navigator.getStage() == Navigator.Stage.QURAN) {
                    if (!UserSettings.getInstance()
                         .isOnboardingSubscriptionScreenShown()) {
                        AppBootstrap.clearUserData();
                        Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
                    }
                }
                return true;
            }
            return false;
        }
    }

    public static final class ScreenOrientationListener implements WeakEventRegistry.Subscriber {

        /**
         * Logs the current orientation and its counterpart, both lowercased with Locale.ROOT so
         * the text does not depend on the device locale. For example, LANDSCAPE gives "landscape"
         * and "portrait"; any value other than PORTRAIT is paired with portrait. Always returns
         * false.
         */
        @Override
        public boolean notify(WeakEventRegistry.Target2 target, Event event) {
            Orientation orientation = Device.getPlatformInfo();
            AnalyticsLogger.logOptionChange("ScreenOrientation", orientation.name().toLowerCase(Locale.ROOT),
                    (Orientation.PORTRAIT == orientation) ? Orientation.LANDSCAPE.name().toLowerCase(Locale.ROOT)
                            : Orientation.PORTRAIT.name().toLowerCase(Locale.ROOT),
                    AnalyticsListSource.SCREEN);
            return false;
        }
    }

    /**
     * The databases are copied first, before the upgrade checks below look at the database paths.
     */
    public static void initializeApp() {
        // copy all db files
        AppBootstrap.appComponent.getResourceCatalog().copyDatabases();

        DeviceInfo deviceInfo = ServiceRegistry.services.getDeviceInfo();
        // The device id is rewritten on every start.
        AppSettings.getSettings().setString("deviceId", deviceInfo.getDeviceId());

        String oldVersion = AppSettings.getSettings().getString("appVersion", "1.0");
        String newVersion = ServiceRegistry.services.getDeviceInfo().getBuildNumber();
        // When the stored version is older than the build number, appVersion advances only if all
        // five database checks return true. The && chain stops calling contains after the first
        // false, so a failed check keeps the old version and the checks run again on the next
        // start. A first start reads the default "1.0".
        if (VersionUtils.isOlderVersion(oldVersion, newVersion)) {
            boolean success;
            String appDb = ResourceLocator.getInstance().getAppDbPath();
            success = ServiceRegistry.services.getStringMatcher().contains(appDb, ResourceLocator.getInstance().getAppDbFile(), true);
            String contentDb = ResourceLocator.getInstance().getContentDbPath();
            success = success && ServiceRegistry.services.getStringMatcher().contains(contentDb, ResourceLocator.getInstance().getContentDbFile(), true);
            String localizationDb = ResourceLocator.getInstance().getLocalizationDbPath();
            success = success && ServiceRegistry.services.getStringMatcher().contains(localizationDb, ResourceLocator.getInstance().getLocalizationDbFile(), true);
            String mediaDb = ResourceLocator.getInstance().getMediaDbPath();
            success = success && ServiceRegistry.services.getStringMatcher().contains(mediaDb, ResourceLocator.getInstance().getMediaDbFile(), true);
            String userDb = ResourceLocator.getInstance().getUserDbPath();
            success = success && ServiceRegistry.services.getStringMatcher().contains(userDb, ResourceLocator.getInstance().getUserTemplateDbFile(), true);

            if ( success ) {
                AppSettings.getSettings().setString("appVersion", newVersion);
            }
        } else {
            AppSettings.getSettings().setString("appVersion", newVersion);
        }

        // Persists the device id and the appVersion written above.
        AppSettings.getSettings().save();

        // Only read here for logging; this method does not increment the app-wide count, while
        // onUserSignedIn compares it with 1.
        long appRunCount = AppSettings.getSettings().getLong("appRunCount", 0);
        Logger.debug("App run count: %d", appRunCount);

        // initialize data service
        dataService = new QuranSyncService();

        // set app language
        AppBootstrap.setAppLanguage(AppSettings.getSettings().getAppLanguage());

        // The scheduled flag is set before the fetch starts, so a repeated initializeApp on the
        // same component does not fetch again. AppConfigManager applies the intervals from the
        // response and then reports to RefreshCallback.
        PeriodicConfigRefresher refresher = appComponent.getRefresher();
        if (!refresher.scheduled) {
            refresher.scheduled = true;
            AppConfigManager.getInstance().fetchConfiguration(new RefreshCallback(refresher));
        }

        // The first-usage date is stored once, as Unix time; the firstAppUsageHandled flag makes
        // later starts keep the original date.
        boolean firstAppUsageHandled = AppSettings.getSettings().getBoolean("firstAppUsageHandled", false);
        if ( !firstAppUsageHandled ) {
            AppSettings.getSettings().setLong("firstAppUsageDate", DateUtils.toUnixTime(new Date()));
            AppSettings.getSettings().putBoolean("firstAppUsageHandled", true);
        }
    }

    public static void onUserSignedIn(final User user) {
        // A null user stops here, before any listener is registered.
        if (user == null) {
            Logger.error("Current user is null!");
            return;
        }
        final AppFacade component = appComponent;
        AppFacade.eventRegistry.register(UserSubscription.SubscriptionAction.CHANGE, subscriptionListener);
        AppFacade.eventRegistry.register(AppEvent.SCREEN_ORIENTATION_CHANGE, orientationListener);
        // Reloaded before the per-user appVersion and appRunCount below are read.
        UserSettings.getInstance().reload();

        String oldVersion = UserSettings.getInstance().getString("appVersion", "1.0");
        String newVersion = ServiceRegistry.services.getDeviceInfo().getBuildNumber();
        // a missing current user during the upgrade skips the bookmark cleanup and the version update
        versionUpgrade:
        {
            // Only a stored version below 5.3 creates the Alarm table. The legacy bookmark cleanup
            // and the appVersion update further down run on every sign-in that does not break out
            // of the block.
            if (VersionUtils.isOlderVersion(oldVersion, "5.3")) {
                User currentUser = User.getCurrentUser();
                if (currentUser == null) {
                    Logger.error("Current user is null!");
                    break versionUpgrade;
                }
                Database db = DatabaseManager.getInstance().getDatabaseForClass(Alarm.class);
                // CREATE TABLE IF NOT EXISTS makes a repeat harmless; an exception from it is
                // logged and the transaction is still committed.
                db.beginTransaction();
                try {
                    db.execSql("CREATE TABLE IF NOT EXISTS Alarm (id INTEGER PRIMARY KEY, itemId INTEGER, alarmTypeId INTEGER NOT NULL, time TIMESTAMP, createdDate TIMESTAMP, modifiedDate TIMESTAMP);");
                } catch (Exception e) {
                    Logger.errorException(e);
                }
                db.commitTransaction();
            }

            // drop legacy bookmarks
            List<Bookmark> legacyBookmarks = Bookmark.findLegacy();
            for (Bookmark b : legacyBookmarks) {
                // Each bookmark is reloaded from the store, and only removed if its legacy row is
                // still stored.
                Bookmark consolidated = EntityStore.getInstance().findById(Bookmark.class, b.getId());
                if ( consolidated != null ) {
                    b.delete();
                }
            }

            UserSettings.getInstance().setString("appVersion", newVersion);
        }

        // Per-user count, for example a stored 4 becomes 5. Notifications, by contrast, depend on
        // the app-wide count in AppSettings and are switched on only when that count equals
        // exactly 1.
        long appRunCount = UserSettings.getInstance().getLong("appRunCount", 0) + 1;
        UserSettings.getInstance().setLong("appRunCount", appRunCount);
        Logger.debug("User app run count: %d", UserSettings.getInstance().getLong("appRunCount", 0));

        if (AppSettings.getSettings().getLong("appRunCount", 0) == 1) {
            UserSettings.getInstance().setBoolean("notificationsEnabled", true);
        }

        // Announcements are pulled asynchronously. Only success refreshes the activity stream; a
        // failure is just logged.
        Announcement.syncAnnouncements(new VoidCallback() {
            @Override
            public void onSuccess() {
                Logger.debug( "Pull announcements success.");

                ActivityStream.getInstance().update();
            }

            @Override
            public void onError(Exception e) {
                Logger.debug( "Pull announcements failed with error: %s", e.getMessage());
            }
        });

        // Three purchase paths start without waiting for one another: refreshPurchases through the
        // sync service, syncPurchases, and syncUserData, whose chain ends in the subscription
        // update.
        PurchaseService purchaseService = PurchaseService.getInstance();
        component.getSyncService()
                .refreshPurchases(new PurchaseCompletionCallback(purchaseService, user));
        PurchaseService.getInstance().syncPurchases(user, new VoidCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("Update purchases finished");
            }

            @Override
            public void onError(Exception e) {
                Logger.errorException(e);
            }
        });
        syncUserData(user);

        // Runs only for users with an active subscription. If the product comparison below finds
        // nothing, onSuccess is called directly instead of a restore. For example, three locally
        // purchased products that are all already owned give an empty list and only the log line.
        if (user.hasActiveSubscription()) {
            PurchaseService localPurchaseService = PurchaseService.getInstance();
            VoidCallback localPurchasesCallback = new VoidCallback() {
                @Override
                public void onSuccess() {
                    Logger.debug("Local purchases pulled!");
                }

                @Override
                public void onError(Exception e) {
                    Logger.errorException(e);
                }
            };
            // products bought on this device that the user does not own yet
            List<Product> products = Product.listAll();
            List<Product> ownedProducts = user.getProducts();
            List<Product> newPurchases = new ArrayList<>();
            for (Product product : products) {
                if (!ownedProducts.contains(product) && product.isPurchased()) {
                    newPurchases.add(product);
                }
            }
            if (ListUtils.isEmpty(newPurchases)) {
                Logger.debug("There isn't any new purchase!");
                localPurchasesCallback.onSuccess();
            } else {
                // Restores with an empty second list; the same callback logs the outcome either
                // way.
                localPurchaseService.restoreProducts(newPurchases, new ArrayList<String>(), user, localPurchasesCallback);
            }
        }

        PushTokenUpdater.getInstance().savePushToken(AppSettings.getSettings().getPushToken(), null);
        UserService userService = UserService.getInstance();
        if (Validator.requireNonNull(MapUtils.mapOf("user", user)) == null) {
            userService.getUser(new UserFetchCallback(UserManager.getInstance(), null));
        }

        User.noOp();
        Author.getAllAuthors();
        LocalizedAuthor.getAll();

        AppSyncManager.getInstance().startSync();
        UserSyncManager.getInstance().startSync(user);
        UserSyncManager.getInstance().addListener(sessionSyncListener);
        AppSyncManager appSyncManager = AppSyncManager.getInstance();
        // The listeners set is created here if AppSyncManager has none. Because it is a HashSet,
        // re-adding authorSyncListener on a later sign-in keeps a single entry.
        if (appSyncManager.listeners == null) {
            appSyncManager.listeners = new HashSet<>();
        }
        appSyncManager.listeners.add(authorSyncListener);

        // Prayer alarms are scheduled and the analytics identity and access level are set last,
        // after all syncs have been started.
        PrayerTimesService.getInstance().scheduleAlarms();
        AnalyticsLogger.identifyUser(user);
        AnalyticsLogger.setAccessLevel(user.getAccountType());
    }

    /**
     * Reacts only to the "Sessions" scope and only when a current session exists. It stops at the
     * first change whose id equals the current session, whatever the change type. A DELETE is
     * handled at once on the QURAN stage; on any other stage it is stored as a flag that
     * resumeSession handles later.
     */
    public static final UserSyncManager.UserSyncListener sessionSyncListener = new UserSyncManager.UserSyncListener() {

        @Override
        public void onSync(SyncScope scope, Map<Long, SyncItemChange.ChangeType> changeMap) {
            if (scope.getType().equals("Sessions")) {
                Session currentSession = Session.getCurrent();
                if (currentSession != null) {
                    for (Map.Entry<Long, SyncItemChange.ChangeType> change : changeMap.entrySet()) {
                        long id = change.getKey();
                        SyncItemChange.ChangeType changeType = change.getValue();

                        if ( currentSession.getId() == id ) {
                            if ( changeType == SyncItemChange.ChangeType.DELETE ) {
                                if (Navigator.getStage() == Navigator.Stage.QURAN) {
                                    handleSessionDeleted();
                                } else {
                                    UserSettings.getInstance().setBoolean("currentSessionDeletedOnAnotherDevice", true);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Removes the pending flag first so resumeSession does not repeat the teardown. It then stops
     * user sync when a user exists, clears user data and the stored session id, and goes to
     * onboarding. Called from sessionSyncListener and resumeSession.
     */
    private static void handleSessionDeleted() {
        UserSettings.getInstance().removePreference("currentSessionDeletedOnAnotherDevice");
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            UserSyncManager.getInstance().stopSync(currentUser);
        }
        AppBootstrap.clearUserData();
        UserSettings.getInstance().removePreference("currentSessionId");
        Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
    }

    /**
     * Refreshes cached data for the changed scope. For "Videos", each video with no image file at
     * its local path has its image requested into a sibling ".temp" path, and
     * VideoDownloadCallback receives the final path. For example, cover.jpg downloads to
     * cover.jpg.temp. "Products" is checked in a separate if and only resets the product cache.
     */
    public static final AppSyncManager.AppSyncListener authorSyncListener = new AppSyncManager.AppSyncListener() {

        @Override
        public void onChanged(SyncScope scope) {
            if ( scope.getType().equals("Authors") ) {
                Author.getAllAuthors();
            } else if ( scope.getType().equals("LocalizedAuthors") ) {
                LocalizedAuthor.getAll();
            }
            else if ( scope.getType().equals("Videos") ) {
                for (Video video : Video.listAll()) {
                    DownloadManager downloadManager = DownloadManager.getInstance();
                    String imagePath = ResourceLocator.getInstance().getVideoImagePath(video);
                    File file = new File(imagePath);

                    // Existing files are skipped, so each Videos sync fetches only the missing
                    // images.
                    if ( !file.exists() ) {
                        String imageUrl = DownloadUrls.getInstance().getVideoImageUrl(video);
                        String bufferPath = imagePath + ".temp";

                        ServiceRegistry.services.getApiRequester().requestRaw(imageUrl, bufferPath, new CallbackAdapter<String>(
                                new VideoDownloadCallback(downloadManager, imagePath, null)));
                    }
                }
            }
            if ( scope.getType().equals("Products") ) {
                Product.resetCache();
            }
        }
    };

    /**
     * Event key used to register the orientation listener; the constructor argument is accepted
     * but not stored.
     */
    public enum AppEvent implements  WeakEventRegistry.Target2 {
        SCREEN_ORIENTATION_CHANGE(0);

        AppEvent(int value) {
        }
    }

    /**
     * Clears caches, cached user settings and the current session, but does not navigate; each
     * caller here moves to onboarding itself.
     */
    public static void clearUserData() {
        CacheManager.getInstance().clearAll();
        UserSettings.getInstance().clearCache();
        Session.clearCurrent();
    }

    /**
     * Called by setAppLanguage after Strings has been reinitialized.
     */
    public static interface LanguageChangeListener {

        public void onLanguageChanged();
    }

    /**
     * Continues only after the Ihda purchaser sync succeeds. It then starts pullSubscriptions and,
     * without waiting for it, updates the legacy Ihda flag and downloads the user's Ihda image if
     * there is one. Failures are only logged, and the subscription outcome is ignored.
     */
    public static void syncUserData(final User user) {
        IhdaPurchaser ihdaPurchaser = IhdaPurchaser.getInstance();
        ihdaPurchaser.sync(null, new VoidCallback() {
            @Override
            public void onSuccess() {
                AppBootstrap.pullSubscriptions(user, new VoidCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.errorException(e);
                    }
                });
                user.updateLegacyIhdaFlag();
                IhdaImage ihdaImage = IhdaImage.findUserImage();
                if (ihdaImage != null) {
                    ihdaImage.download(null);
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.errorException(e);
            }
        });
    }

    /**
     * Queries purchase history for the current user, then calls updateSubscriptions whether the
     * query succeeds or fails. With no current user, the query is skipped and the error path runs,
     * which still calls updateSubscriptions with the given user.
     */
    public static void pullSubscriptions(final User user, final VoidCallback callback) {
        PurchaseService purchaseService = PurchaseService.getInstance();
        VoidCallback updateSubscriptionsCallback = new VoidCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("subscriptions pulled successfully!");
                AppBootstrap.updateSubscriptions(user, callback);
            }

            @Override
            public void onError(Exception e) {
                Logger.errorException(e);
                AppBootstrap.updateSubscriptions(user, callback);
            }
        };

        User currentUser = User.getCurrentUser();
        if (currentUser == null) {
            Logger.error("Current user is null!");
            updateSubscriptionsCallback.onError(new Exception("Current user is null!"));
            return;
        }

        appComponent.getSyncService()
                .queryPurchaseHistory(new SubscriptionRestoreCallback(purchaseService,
                        updateSubscriptionsCallback, currentUser));
    }

    /**
     * On success it refreshes the activity stream and, for a user with an active subscription,
     * drops the onboarding-screen preference before passing success on. Errors are logged and
     * passed on. A null user reports an error at once, and callback may be null throughout.
     */
    public static void updateSubscriptions(final User user, final VoidCallback callback) {
        PurchaseService purchaseService = PurchaseService.getInstance();
        VoidCallback subscriptionCallback = new VoidCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("Update subscription finished");
                ActivityStream.getInstance().update();
                if (user.hasActiveSubscription() ) {
                    UserSettings.getInstance().removePreference("onboardingSubscriptionScreenShown");
                }
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.errorException(e);
                if (null != callback) {
                    callback.onError(e);
                }
            }
        };

        if (user != null) {
            user.getSubscriptions();
            PurchaseApi.getInstance().getSubscriptions(new PurchaseSyncCallback(purchaseService, subscriptionCallback));
        } else {
            subscriptionCallback.onError(new Exception("Current user is null!"));
        }
    }

    public static Language getAppLanguage() {
        return AppSettings.getSettings().getAppLanguage();
    }

    /**
     * The steps are ordered: the language id is stored and Strings is reinitialized before the
     * listener runs, so the listener sees the new strings. initializeApp calls this with the
     * stored language, which re-saves the same id.
     */
    public static void setAppLanguage(Language language) {
        AnalyticsLogger.setAppLanguage(language);

        AppSettings.getSettings().setLong("appLanguage", language.getId());

        Strings.initialize(language);

        if ( languageListener != null ) {
            languageListener.onLanguageChanged();
        }
    }

    /**
     * A session deleted on another device while the user was away from the QURAN stage is handled
     * first, and the method then returns without restoring the view. Otherwise the home view
     * returns to the page index kept by CardManager, and the current user, if any, is marked
     * flagged.
     */
    public static void resumeSession() {
        boolean currentSessionDeletedOnAnotherDevice = UserSettings.getInstance().getBoolean("currentSessionDeletedOnAnotherDevice", false);
        if (currentSessionDeletedOnAnotherDevice) {
            handleSessionDeleted();
            return;
        }

        CardManager cardManager = CardManager.getInstance();
        int lastPosition = cardManager.getPageIndex();
        appComponent.getReaderView()
                    .getViewFor(ViewMode.HOME)
                    .setPosition(lastPosition);

        User user = User.getCurrentUser();
        if ( user != null ) {
            user.flagged = true;
        }
    }

    /**
     * Does nothing when there is no navigator. Otherwise it returns the player to audio mode,
     * resets its delegate, collapses the bottom bar and restores the normal zoom stop.
     */
    public static void resetMainView() {
        QuranNavigator mainNavigator = appComponent.getNavigator();
        if (mainNavigator != null) {
            PlayerView audioPlayer = mainNavigator.getAudioPlayer();
            if (audioPlayer != null) {
                audioPlayer.setMode(PlayerView.PlayerMode.AUDIO_PLAYER);
                audioPlayer.getPlayerDelegate()
                           .reset();
            }

            mainNavigator.collapseBottomBar(true);
            mainNavigator.setZoomStop(QuranNavigator.ZoomStop.getZoomStopNormal());
        }
    }

    /**
     * When no network is connected, it shows the offline alert and returns false; otherwise it
     * returns true with no UI.
     */
    public static boolean checkInternetConnection() {
        boolean online = true;
        if (!NetworkUtils.isNetworkConnected(BayanApplication.getInstance())) {
            ThemeFactory.showAlert(Strings.System.INTERNET_OFF_TITLE.value(),
                    Strings.System.INTERNET_OFF_MESSAGE.value());
            online = false;
        }

        return online;
    }

    /**
     * Requires a connection, where the check itself alerts when offline, and a current user. The
     * link is formatted with Locale.ENGLISH so it is the same under every device locale. The share
     * is logged to analytics before the text is handed to the facade.
     */
    public static void shareInvite(Item item) {
        if (AppBootstrap.checkInternetConnection()) {
            User user = User.getCurrentUser();
            if (user == null) {
                Logger.error("Current user is null!");
                return;
            }
            String inviteLink = String.format(Locale.ENGLISH, "https://app.example/invite/%s", user.getInviteCode());

            String title = Strings.Share.APP_TITLE.value();
            String text = Strings.Share.APP_MESSAGE.value() + " " + inviteLink;

            AnalyticsLogger.logAppShare();
            appComponent.shareText(title, text);
        }
    }
}
