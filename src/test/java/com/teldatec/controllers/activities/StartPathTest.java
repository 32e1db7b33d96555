package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.entity.Page;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.user.User;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * The start path: the manifest's launcher, onboarding, guest sign-in as a tap does it, and the
 * hand-over to the reader, with the API server stand-in answering and the app's own services.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPathTest {

    private ApiServer server;

    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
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
        server = ApiServer.start(8089);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The close control of the introduction signs in as a guest; a new guest has no session yet.
        tap(onboarding, find(onboarding, TextView.class, "\u2715"));
        View create = await(() -> find(onboarding, TextView.class, "CREATE"));
        assertTrue(User.getCurrentUser().isGuest());
        // With no name the session can't be made; the name field stands on the screen.
        assertFalse(create.isEnabled());
        Rect name = new Rect();
        assertTrue(find(onboarding, EditText.class, null).getGlobalVisibleRect(name) && name.height() > 0);
        find(onboarding, EditText.class, null).setText("Daily");
        ShadowLooper.idleMainLooper();
        tap(onboarding, create);

        // The ihda splash signs the user in and, after its delay, switches to the Quran stage.
        Intent next = await(() -> shadowOf(onboarding).getNextStartedActivity());
        assertEquals(QuranActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
        // its download state may take two lines
        assertEquals(2, ((TextView) onboarding.findViewById(R.id.text_view_state)).getMaxLines());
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
        assertTrue(Ui.signOutToOnboarding(quran) instanceof OnboardingActivity);
        assertNull(User.getCurrentUser());
        assertEquals(Navigator.Stage.ON_BOARDING, Navigator.getStage());
    }

    @Test
    public void aSubscribersFailedFirstDownloadIsShownWithRetry() throws Exception {
        // the download host has none of the mushaf's files
        server = ApiServer.start(8089, Files.createTempDirectory("empty").toFile(), new File("src/main/sql/app.sql"));
        // a subscriber signs in on this device: no sync is needed before the reader
        long id = ServicesTestSupport.signIn("pro@example.com", true).getId();
        server.recordPurchase(id, 70003);
        assertTrue(ServicesTestSupport.signIn("pro@example.com", false).hasActiveSubscription());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        View create = await(() -> find(onboarding, TextView.class, "CREATE"));
        find(onboarding, EditText.class, null).setText("Daily");
        ShadowLooper.idleMainLooper();
        tap(onboarding, create);

        // the first-run download fails: the user is told, with Retry and Sign Out
        Dialog error = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        assertNotNull(find(error.getWindow().getDecorView(), TextView.class, Strings.Common.RETRY.value()));
        assertNotNull(find(error.getWindow().getDecorView(), TextView.class, Strings.User.SIGN_OUT.value()));
    }
}
