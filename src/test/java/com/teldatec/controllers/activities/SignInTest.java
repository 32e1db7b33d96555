package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.alertShows;
import static com.teldatec.quran.Ui.answerStartedScreen;
import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatec.quran.Ui;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Page;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * Each way in from onboarding's introduction, as a new user taps it, through the app's own
 * services, the provider stand-ins and the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {
    private static final String PRO_PITCH = "Acme Pro Subscription";
    /** The email screen's buttons take no second tap within this time (real time), as a user's comes later. */
    private static final long DEBOUNCE_MS = 700;

    /** One server for the class: the app keeps each user's data on the device under the user's id, which a new server would give again. */
    private static ApiServer server;
    private OnboardingActivity onboarding;

    @Before
    public void start() throws Exception {
        Ui.resetStatics();
        // a new user comes in after the last test's, which no sign-out took away
        Device.clearCurrent();
        if (server == null) {
            server = ApiServer.start(8089);
        }
        onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        Ui.resetStatics();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void emailSignsUpThenRefusesAWrongPasswordResetsItAndSignsIn() throws Exception {
        tap(onboarding, find(onboarding, TextView.class, "Email"));
        EditText email = await(() -> find(onboarding, EditText.class, "Email Address"));
        email.setText("not-an-email");
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        assertTrue(await(() -> alertShows("Enter a valid email address and try again.") ? true : null));

        // A new address: the sign-up form, its fields and button on the screen.
        email.setText("reader@example.com");
        Thread.sleep(DEBOUNCE_MS);
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        TextView signUp = await(() -> find(onboarding, Button.class, "Sign Up"));
        View window = onboarding.getWindow().getDecorView();
        for (View shown : new View[] {find(onboarding, EditText.class, "Password"), find(onboarding, EditText.class, "First Name"),
                find(onboarding, EditText.class, "Last Name"), signUp}) {
            Rect at = new Rect();
            assertTrue(shown.getGlobalVisibleRect(at) && at.height() > 0 && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(at));
        }
        find(onboarding, EditText.class, "Password").setText("secret1");
        find(onboarding, EditText.class, "First Name").setText("Amina");
        tap(onboarding, signUp);
        await(() -> find(onboarding, TextView.class, PRO_PITCH));
        long id = User.getCurrentUser().getId();

        // Signed out from the pitch, the same address gets the sign-in form.
        tap(onboarding, find(onboarding, TextView.class, "Sign Out"));
        tap(onboarding, await(() -> find(onboarding, TextView.class, "Email")));
        await(() -> find(onboarding, EditText.class, "Email Address")).setText("reader@example.com");
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        TextView signIn = await(() -> find(onboarding, Button.class, "Sign In"));
        find(onboarding, EditText.class, "Password").setText("wrong");
        tap(onboarding, signIn);
        assertTrue(await(() -> alertShows("Wrong email address or password") ? true : null));
        tap(onboarding, find(onboarding, TextView.class, "Forgot your password?"));
        assertTrue(await(() -> alertShows("Password Reset") ? true : null));
        find(onboarding, EditText.class, "Password").setText("secret1");
        Thread.sleep(DEBOUNCE_MS);
        tap(onboarding, signIn);
        // The user has seen the pitch: on to New Session.
        await(() -> find(onboarding, TextView.class, "New Session"));
        assertEquals(id, User.getCurrentUser().getId());
    }

    @Test
    public void facebookSignsInAsTheSameUserAgainAndReachesTheReader() throws Exception {
        providerSignsInTwice("Facebook");
        // a Pro month that the store confirmed, which the reader's start pulls
        server.recordPurchase(User.getCurrentUser().getId(), 70003);
        // On to the reader, on its first page, and signed out from there back to onboarding.
        QuranActivity quran = Ui.sessionToReader(onboarding, "Daily");
        assertEquals(Page.getFirstPage(), AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage());
        // A long press on the Quran tab opens the session switcher.
        await(() -> User.getCurrentUser().getAccountType().isPro() ? true : null);
        Ui.press(quran, find(quran, TextView.class, Strings.Quran.QURAN.value()));
        assertNotNull(await(() -> find(quran, TextView.class, Strings.Session.SESSIONS.value())));
        Ui.picture(quran, "switcher");
        assertTrue(Ui.signOutToOnboarding(quran) instanceof OnboardingActivity);
    }

    @Test
    public void googleSignsInAsTheSameUserAgain() throws Exception {
        providerSignsInTwice("Google");
    }

    @Test
    public void mobileNumberSignsInAsTheSameUserAgain() throws Exception {
        // Account Kit asks a new user for the phone state and SMS permissions first.
        providerSignsInTwice("Or: Mobile Number", Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
    }

    /**
     * The provider's button and its stand-in screen: a new user and the pitch; signed out there, the
     * same account again as the same user, who goes on to New Session.
     */
    private void providerSignsInTwice(String button, String... permissions) throws Exception {
        tap(onboarding, find(onboarding, TextView.class, button));
        for (String permission : permissions) {
            // The user allows each permission that the app asks for.
            ShadowActivity.PermissionsRequest asked = await(() -> {
                ShadowActivity.PermissionsRequest last = shadowOf(onboarding).getLastRequestedPermission();
                return last != null && last.requestedPermissions[0].equals(permission) ? last : null;
            });
            shadowOf(onboarding.getApplication()).grantPermissions(permission);
            onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        answerStartedScreen(onboarding);
        await(() -> find(onboarding, TextView.class, PRO_PITCH));
        assertFalse(User.getCurrentUser().isGuest());
        long id = User.getCurrentUser().getId();

        tap(onboarding, find(onboarding, TextView.class, "Sign Out"));
        tap(onboarding, await(() -> find(onboarding, TextView.class, button)));
        answerStartedScreen(onboarding);
        await(() -> find(onboarding, TextView.class, "New Session"));
        assertEquals(id, User.getCurrentUser().getId());
    }
}
