package com.teldatec.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import io.bayan.common.callback.ValueCallback;
import io.bayan.common.device.AppContext;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthService;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Page;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserManager;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * The start path: the manifest's launcher, onboarding, guest sign-in as a tap does it, and the
 * hand-over to the reader, with the API server stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {

    private ApiServer server;

    /** Static state (the current user, the stage callbacks) outlives the application of a test in this JVM. */
    @Before
    @After
    public void resetStatics() {
        User stale = User.getCurrentUser();
        if (stale != null) {
            stale.setLoggedIn(false);
        }
        OnboardingActivity.navigationCallback = null;
        QuranActivity.navigationCallback = null;
    }

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        // Firebase is a stand-in whose sign-in never succeeds: here it accepts the custom token the
        // API server hands out, as Firebase would; the rest of the app's AuthService is kept.
        final AppContext platform = ServiceRegistry.services;
        final AuthService auth = platform.getAuthService();
        final AuthService firebaseAccepts = (AuthService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AuthService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("verify")) {
                        ((ValueCallback<String>) args[1]).onSuccess("firebase-" + args[0]);
                        return null;
                    }
                    return method.invoke(auth, args);
                });
        ServiceRegistry.services = (AppContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AppContext.class}, (proxy, method, args) ->
                        method.getName().equals("getAuthService") ? firebaseAccepts : method.invoke(platform, args));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launcherOpensOnboardingOnTheIntroduction() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, main).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNull(User.getCurrentUser());
        // The introduction (sign-up) screen, with its guest control in the corner.
        assertNotNull(find(onboarding, TextView.class, "\u2715"));
        assertNotNull(find(onboarding, TextView.class, "Email"));
        // Its welcome stands in the scroll area above the buttons, on the screen.
        assertTrue(find(onboarding, TextView.class, Strings.Onboarding.WELCOME_TITLE.value())
                .getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void guestSignInFromOnboardingHandsOnToTheReaderAndSoDoesASecondStart() throws Exception {
        // The mushaf's font is not in the sources: the download host serves a placeholder for it.
        Files.write(Paths.get("target/databases/mushaf-001-font-001.ttf"), "placeholder".getBytes());
        server = ApiServer.start(8089);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The close control of the introduction signs in as a guest; a new guest has no session yet.
        tap(onboarding, find(onboarding, TextView.class, "\u2715"));
        View create = await(() -> find(onboarding, TextView.class, "CREATE"));
        assertTrue(User.getCurrentUser().isGuest());
        find(onboarding, EditText.class, null).setText("Daily");
        ShadowLooper.idleMainLooper();
        tap(onboarding, create);

        // The ihda splash signs the user in and, after its delay, switches to the Quran stage.
        Intent next = await(() -> shadowOf(onboarding).getNextStartedActivity());
        assertEquals(QuranActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        assertNotNull(QuranActivity.navigationCallback);

        // A second start: the launcher, onboarding with the stored user, straight on to the reader.
        QuranActivity.navigationCallback = null;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent again = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), again.getComponent().getClassName());
        OnboardingActivity second = Robolectric.buildActivity(OnboardingActivity.class, again).setup().get();
        Intent reader = await(() -> shadowOf(second).getNextStartedActivity());
        assertEquals(QuranActivity.class.getName(), reader.getComponent().getClassName());
        assertNotNull(QuranActivity.navigationCallback);

        // The reader opens on the first page of the mushaf, under the bottom tabs.
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, reader).setup().get();
        Page first = await(() -> AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage());
        assertEquals(Page.getFirstPage(), first);
        assertNotNull(quran.bottomNavigation.getItem(0));
        View screen = quran.findViewById(android.R.id.content);
        assertEquals(screen.getHeight(), find(quran, AndroidQuranNavigatorView.class, null).getHeight());

        // Signing out from the reader, as the account screen does, returns to onboarding.
        UserManager.getInstance().signOut();
        Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
        Intent out = await(() -> shadowOf(quran).getNextStartedActivity());
        assertEquals(OnboardingActivity.class.getName(), out.getComponent().getClassName());
        assertNull(User.getCurrentUser());
        Robolectric.buildActivity(OnboardingActivity.class, out).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(Navigator.Stage.ON_BOARDING, Navigator.getStage());
    }

    /** Runs the main looper, its delayed tasks and the background work it waits on, until there is a result. */
    private static <T> T await(Supplier<T> result) throws InterruptedException {
        // bounded in real time: downloads from the local server run on their own threads
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing came");
    }

    /** The view of the type that shows the text (any, for null), as a user finds a control. */
    private static <T extends View> T find(Activity activity, Class<T> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equalsIgnoreCase(String.valueOf(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the view, dispatched to the window as the platform does. */
    private static void tap(Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
