/*
 * Manages sign-out and local account setup through one process-wide instance. Sign-out cancels
 * pending rendering, logs out of the auth service and sends a server sign-out with no listener,
 * then clears the device, sync, user data, cache and prayer alarms in a fixed order. The inner
 * LoginCallback turns a login reply into local state. It verifies the custom token, creates the
 * local account with createLocalAccount, and stores the device, sessions, subscriptions,
 * purchases, Ihda entities and preferences from the same response. It then restores the current
 * session, logs analytics and reports the user, waiting for an image download when one is present.
 */
package io.bayan.quran.user;

import io.bayan.common.cache.CacheManager;
import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.common.text.StringMatcher;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.Validator;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.entity.UserSubscription;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.sync.UserSyncManager;
import io.bayan.quran.view.navigation.QuranNavigator;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class UserManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares this one object.
     */
    private static UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private UserManager() {
    }

    /**
     * True when User.getGuestUser() finds a stored guest user; it does not check whether that
     * guest is the current user.
     */
    public static boolean hasGuestAccount() {
        return User.getGuestUser() != null;
    }

    /**
     * Does nothing when no user is current. The navigator may be absent, in which case the render
     * cancel is skipped and sign-out continues.
     */
    public final void signOut() {
        User currentUser = User.getCurrentUser();
        if (currentUser != null) {
            QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
            if (navigator != null) {
                navigator.cancelPendingRender();
            }
            ServiceRegistry.services.getAuthService().logout();
            // no listener is passed for the server-side sign-out
            final VoidCallback callback = null;
            // The server request is sent only when requireNonNull returns null for the map holding
            // the current user. Its callback can only log errors, because the listener it forwards
            // to is null. Local cleanup below runs either way and does not wait for the server.
            if (Validator.requireNonNull(MapUtils.buildMap(false, "user", currentUser)) == null) {
                UserService.getInstance().signOut(new EntityCallback() {
                    @Override
                    public final void onError(ApiException e) {
                        ApiException apiException = e;
                        Logger.errorException(apiException);
                        if (callback != null) {
                            callback.onError(apiException);
                        }
                    }

                    @Override
                    public final void onSuccess(ApiResponse response) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }

            // Order matters: sync is stopped for this user after the device is
            // cleared and before the app's user data and cache are wiped.
            currentUser.setLoggedIn(false);
            Device.clearCurrent();
            UserSyncManager.getInstance().stopSync(currentUser);
            AppBootstrap.clearUserData();

            CacheManager.getInstance().clearAll();

            PrayerTimesService.getInstance().removePrayerAlarms();

            // The sign-out event uses the old user's id before the analytics identity is reset to
            // null, so the event is still attributed to that user.
            AnalyticsLogger.logEventParam(AnalyticsEvent.SIGN_OUT, AnalyticsParam.USER_ID,
                    Long.valueOf(currentUser.getId()));
            AnalyticsLogger.identifyUser((User) null);
        }
    }

    /**
     * Registers a user's local storage and record on this device, returning the saved user. It
     * returns null when the input check, the directory step or the template database step fails,
     * and LoginCallback treats that null as a failed login. The user list is read before saving,
     * so it reflects accounts that existed before this call.
     */
    static User createLocalAccount(User user) {
        if (Validator.requireNonNull(MapUtils.buildMap(false, "user", user)) != null) {
            return null;
        }

        List<User> users = User.listAll();
        // A user already in the list is only logged. The method still goes on to prepare storage
        // and save the user again.
        if (!ListUtils.isEmpty(users) && users.contains(user)) {
            Logger.debug("User {'id=%s', 'email=%s', 'phone=%s'} already exists.", user.getId(), user.getEmailAddress(),
                    user.getPhoneNumber());
        }

        StringMatcher services = ServiceRegistry.services.getStringMatcher();
        ResourceLocator.getInstance();
        String userDbFile = ResourceLocator.getUserDbFile(user);
        String str = new File(userDbFile).getParent() + File.separator;
        // Directory step: the parent path of the user database file plus a separator is checked
        // with the string matcher. When neither test passes, an error is logged and no account is
        // created.
        if (!(services.isEmpty(str) || services.isNumber(str))) {
            Logger.error("Can't create user directory '%s', FileManager.createDirectory(...) call faild.", str);
            return null;
        }

        ResourceLocator.getInstance();
        String userTemplateDbFile = ResourceLocator.getUserTemplateDbFile();
        ResourceLocator.getInstance();
        String userDbFile2 = ResourceLocator.getUserDbFile(user);
        // the user database is copied from the template unless it is already there
        if ((!services.isEmail(userDbFile2) && !services.equalsText(userTemplateDbFile, userDbFile2))) {
            Logger.error("Can't copy user template database from '%s' to '%s'.", userTemplateDbFile, userDbFile2);
            return null;
        }
        // the first account on this device becomes the master account
        if (ListUtils.isEmpty(users) && !user.isGuest()) {
            user.setMaster(true);
        }
        // The user is saved even when it was already listed, so a repeat login overwrites the
        // stored record.
        user.save(user);
        return user;
    }

    /**
     * Turns a successful login reply into a signed-in local user. serviceCallback and keepSession
     * are only passed on to the sign-up or login analytics event. The callback may be null; when
     * present, it receives either the final user or the first error met.
     */
    public final class LoginCallback implements EntityCallback {
        AuthProvider serviceCallback;
        final boolean keepSession;
        final UserCallback callback;

        @Override
        public final void onError(ApiException e) {
            final ApiException apiException = e;
            Logger.errorException(apiException);
            if (callback != null) {
                callback.onError(apiException);
            }
        }

        @Override
        public final void onSuccess(ApiResponse response) {
            final ApiResponse apiResponse = response;
            final User user = apiResponse.getEntity(User.class);
            // A reply without a User stops here with a client error, before any token check or
            // local change.
            if (user == null) {
                if (callback != null) {
                    callback.onError(ApiException.clientError("There is no user object in server response!"));
                }
                return;
            }
            // The token is passed through unchecked; if the attribute is missing, verify
            // receives null.
            String str = (String) user.getExtraValue("firebaseCustomToken");
            // Everything in the success branch runs only after the auth service accepts the token.
            // A rejection goes to the onError at the end, and nothing from the reply is stored.
            ServiceRegistry.services.getAuthService().verify(str, new ValueCallback<String>() {
                @Override
                public final void onSuccess(String verified) {
                    // If the local account cannot be created, nothing else from the reply is saved
                    // and the caller gets a client error.
                    final User localUser = createLocalAccount(user);
                    if (localUser == null) {
                        if (callback != null) {
                            callback.onError(ApiException.clientError("Can't create local account"));
                        }
                    } else {
                        // The user is marked logged in and saved before any other entity from the
                        // reply is stored.
                        localUser.setLoggedIn(true);
                        localUser.save(Entity.EMPTY);
                        // A missing Device is only logged; the login still completes.
                        Entity entity = apiResponse.getEntity(Device.class);
                        if (entity != null) {
                            entity.save(Entity.EMPTY);
                        } else {
                            Logger.error("Invalid response!, device entity mustn't be null");
                        }

                        // Sessions whose "deleted" extra value is Boolean.TRUE are skipped, and
                        // the others are saved with saveInternal(false) and no extra entities. A
                        // missing or false value counts as not deleted.
                        List entityList = apiResponse.getEntityList(Session.class, "sessions");
                        if (ListUtils.isEmpty(entityList)) {
                            Logger.error("Invalid response!, There is no user subscription!");
                        } else {
                            Iterator it = entityList.iterator();
                            while (it.hasNext()) {
                                Session session = (Session) it.next();
                                if (!Boolean.TRUE.equals(session.getExtraValue("deleted"))) {
                                    session.saveInternal(false, new Entity[0]);
                                }
                            }
                        }
                        UserSettings.getInstance();
                        // Settings are reloaded after sessions are stored and before
                        // currentSessionId is read from them further down.
                        UserSettings.reload();

                        // Subscriptions and purchases are saved whole, with no deleted check, and
                        // an empty or absent list is simply skipped.
                        List entityList2 = apiResponse.getEntityList(UserSubscription.class, "userSubscriptions");
                        if (!ListUtils.isEmpty(entityList2)) {
                            Iterator it2 = entityList2.iterator();
                            while (it2.hasNext()) {
                                ((UserSubscription) it2.next()).saveInternal(false,
                                        new Entity[0]);
                            }
                        }
                        List entityList3 = apiResponse.getEntityList(Purchase.class, "purchases");
                        if (!ListUtils.isEmpty(entityList3)) {
                            Iterator it2 = entityList3.iterator();
                            while (it2.hasNext()) {
                                ((Purchase) it2.next()).saveInternal(false, new Entity[0]);
                            }
                        }
                        // ihdaImage is declared here because it later decides whether success
                        // waits for a download.
                        IhdaImage ihdaImage;
                        Ihda ihda = apiResponse.getEntity(Ihda.class);
                        if (ihda != null) {
                            ihda.saveInternal(false, new Entity[0]);
                        }
                        ihdaImage = apiResponse.getEntity(IhdaImage.class);
                        if (ihdaImage != null) {
                            ihdaImage.saveInternal(false, new Entity[0]);
                        }
                        UserIhda userIhda = apiResponse.getEntity(UserIhda.class);
                        if (userIhda != null) {
                            userIhda.saveInternal(false, new Entity[0]);
                        }
                        // When a session is active, the first unlocked one is selected. The stored
                        // currentSessionId below may then make a different session current.
                        if (User.isSessionActive()) {
                            Session.selectFirstUnlocked();
                        }
                        AppSettings.getInstance().refresh();
                        List entityList4 = apiResponse.getEntityList(UserPreference.class, "userPreferences");
                        if (!ListUtils.isEmpty(entityList4)) {
                            Iterator it3 = entityList4.iterator();
                            while (it3.hasNext()) {
                                UserPreference userPreference = (UserPreference) it3.next();
                                if (!Boolean.TRUE.equals(userPreference.getExtraValue("deleted"))) {
                                    userPreference.saveInternal(false, new Entity[0]);
                                }
                            }
                        }
                        // If no session matches the stored id (0 when the key is absent), the
                        // selection made above stays in place.
                        Session findSessionById = Session.findSessionById(UserSettings.getInstance().getLong("currentSessionId",
                                0L));
                        if (findSessionById != null) {
                            findSessionById.makeCurrent();
                        }
                        AnalyticsLogger.identifyUser(localUser);
                        // The server's "isNew" extra value chooses between a sign-up event and a
                        // login event.
                        if (((Boolean) localUser.getExtraValue("isNew"))) {
                            AnalyticsLogger.logSignUp(localUser, keepSession, serviceCallback);
                        } else {
                            AnalyticsLogger.logLogin(localUser, keepSession, serviceCallback);
                        }
                        // The full reply is handed to the user's waitlist state, when the user has
                        // one.
                        WaitlistState waitlist = localUser.getWaitlist();
                        if (waitlist != null) {
                            waitlist.onWaitlistResponse(apiResponse, null);
                        }
                        // With an image, success is reported only after the download finishes. A
                        // download failure reaches the caller as an error even though the login
                        // data is already saved. Without an image, success is reported at once.
                        if (ihdaImage != null) {
                            ihdaImage.download(new ValueCallback<String>() {
                                @Override
                                public final void onSuccess(String imagePath) {
                                    if (callback != null) {
                                        callback.onSuccess(localUser);
                                    }
                                }

                                @Override
                                public final void onError(Exception e) {
                                    Logger.errorException(e);
                                    if (callback != null) {
                                        callback.onError(e);
                                    }
                                }
                            });
                        } else if (callback != null) {
                            callback.onSuccess(localUser);
                        }
                    }
                }

                @Override
                public final void onError(Exception e) {
                    Logger.errorException(e);
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }

        public LoginCallback(AuthProvider serviceCallback, boolean keepSession, UserCallback callback) {
            this.serviceCallback = serviceCallback;
            this.keepSession = keepSession;
            this.callback = callback;
        }
    }
}
