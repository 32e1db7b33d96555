/*
 * Holds shared steps for service tests. freshInstall wraps the current AppContext in a proxy that
 * answers getDatabasePath with dataRoot once it is set and forwards every other call.
 * installOnAnotherDevice clears the device, user data and caches, picks a new dataRoot, copies the
 * bundled databases and refreshes the settings. startReading places mushaf 1's database and makes
 * a session current. signIn drives UserService through a LoginCallback, and await pumps the main
 * looper until the callback has stored an answer.
 */
package io.bayan.quran.app;

import io.bayan.common.cache.CacheManager;
import io.bayan.common.device.AppContext;
import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserCallback;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.user.UserService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the service tests, done the way the app does them. */
public final class ServicesTestSupport {
    private ServicesTestSupport() {}

    /**
     * This is null until installOnAnotherDevice sets it, and until then the proxy forwards
     * getDatabasePath too. The proxy reads it on every call, so a later root takes effect at once.
     */
    private static String dataRoot;

    /** The app installed afresh (its own data root, as the process keeps the first test's root in statics). */
    public static void freshInstall() {
        // The current context is captured before it is replaced so the proxy can delegate to it.
        // Calling freshInstall twice wraps the first proxy in a second one.
        final AppContext app = ServiceRegistry.services;
        ServiceRegistry.services = (AppContext) Proxy.newProxyInstance(AppContext.class.getClassLoader(),
                new Class<?>[]{AppContext.class}, (proxy, method, args) ->
                        method.getName().equals("getDatabasePath") && dataRoot != null ? dataRoot
                                : invoke(app, method, args));
        // The proxy is already in place here, so path lookups made after the new dataRoot is set
        // get that root.
        installOnAnotherDevice();
    }

    private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // The exception is unwrapped so callers see the delegate's own exception rather than
            // InvocationTargetException.
            throw e.getCause();
        }
    }

    /** A reading session on mushaf 1, its database placed where its download puts it. */
    public static Session startReading() throws Exception {
        Mushaf mushaf = Mushaf.findById(1L);
        placeMushaf(mushaf);
        Session session = new Session();
        session.setName("Reading");
        session.setMushaf(mushaf);
        session.save(Entity.EMPTY);
        session.makeCurrent();
        return session;
    }

    public static void placeMushaf(Mushaf mushaf) throws Exception {
        File target = new File(ResourceLocator.getMushafFile(mushaf));
        // Creates any missing parent directories first; the result of mkdirs is not checked.
        target.getParentFile().mkdirs();
        // The source path is relative to the working directory, and REPLACE_EXISTING lets a
        // repeated call overwrite an earlier copy.
        Files.copy(new File("target/databases/mushaf-001.dbx").toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** A second device: the app installed afresh in another data root (its bundled databases copied there). */
    public static void installOnAnotherDevice() {
        // what the process holds of the first device's data goes, as after a sign-out
        Device.clearCurrent();
        AppBootstrap.clearUserData();
        CacheManager.getInstance().clearAll();
        // System.nanoTime gives each call its own directory name, and a trailing slash is added.
        dataRoot = RuntimeEnvironment.getApplication().getDir("device" + System.nanoTime(), 0).getPath() + "/";
        AppBootstrap.getAppComponent().getResourceCatalog().copyDatabases();
        AppSettings.refresh();
    }

    /** Signs in as a new guest the way SignUpView does, and waits for the answer. */
    public static User signInAsGuest() throws Exception {
        return signIn(null, false);
    }

    /** Signs up (new) or in with an email address and password the way SignUpView does. */
    public static User signIn(String email, boolean signUp) throws Exception {
        // the app keeps its signed-in user in statics, which outlive a test's data and server
        User previous = heldUser();
        // A user still held from an earlier sign-in is marked logged out first.
        if (previous != null) {
            previous.setLoggedIn(false);
        }
        // A one-element array lets the anonymous callback hand back either a User or an Exception.
        final Object[] result = new Object[1];
        UserManager.LoginCallback callback = UserManager.getInstance().new LoginCallback(
                AuthProvider.BAYAN_EMAIL, false, new UserCallback() {
                    @Override public void onSuccess(User user) { result[0] = user; }
                    @Override public void onError(Exception e) { result[0] = e; }
                });
        User user = new User();
        user.setEmailAddress(email);
        user.cloneTag = "password";
        user.setFirstName("Reader");
        user.setLastName("One");
        // A null email means a guest sign-in. Otherwise signUp chooses between creating the user
        // and signing in with the email.
        if (email == null) {
            UserService.getInstance().signInAsGuest(callback);
        } else if (signUp) {
            UserService.getInstance().createUser(user, false, callback);
        } else {
            UserService.getInstance().signInWithEmail(user, callback);
        }
        // Waits until the callback has stored something, and an Exception answer is rethrown to
        // the caller.
        Object answer = await(() -> result[0]);
        if (answer instanceof Exception) {
            throw (Exception) answer;
        }
        return (User) answer;
    }

    /** The user whom the process holds, though the app's data now stores none or another. */
    private static User heldUser() throws ReflectiveOperationException {
        // The private static field is read by reflection with a null receiver.
        Field current = User.class.getDeclaredField("currentUser");
        current.setAccessible(true);
        return (User) current.get(null);
    }

    /** Runs the main looper until the value is there (network answers come from other threads). */
    public static <T> T await(Callable<T> value) throws Exception {
        // The deadline is 60 seconds. Each round idles the main looper so posted callbacks run,
        // then sleeps 20 ms. A value that stays null costs the full minute and then an
        // AssertionError.
        long end = System.currentTimeMillis() + 60000;
        T found;
        while ((found = value.call()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (found == null) {
            throw new AssertionError("no answer in time");
        }
        return found;
    }
}
