/*
 * Runs a Robolectric check of invite links against a local API server. A guest signed in over
 * plain HTTP supplies the inviter's id and invite code. The package manager must route both gift
 * and invite URLs to SplashScreenActivity. Starting the splash with the invite intent must store
 * the code in AppSettings and hand off to onboarding. The email sign-up that follows must then
 * record the inviter as the new user's referrer.
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.teldatec.quran.Ui;

import io.bayan.quran.app.AppSettings;
import io.bayan.quran.user.User;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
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

/** Invite and gift links reach the app; an invite's code goes with the sign-up that follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LinksTest {

    /**
     * Annotated for both phases, so each test starts from a reset static state and leaves one
     * behind.
     */
    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
    }

    @Test
    public void anInviteLinkOpenedBeforeSignUpSendsItsCodeWithTheSignUp() throws Exception {
        // The finally block stops the server, so a failing assertion does not leave port 8089
        // bound for later tests.
        ApiServer server = ApiServer.start(8089);
        try {
            // the inviter: a user of the server, and the code that its invite links carry
            JSONObject inviter;
            // The guest sign-in reply is read as UTF-8 JSON; its response.user object gives the
            // inviteCode and id used below.
            try (InputStream in = new URL(server.getBaseUrl() + "/users/signinAsGuest").openStream()) {
                inviter = new JSONObject(new String(ByteStreams.toByteArray(in), "UTF-8"))
                        .getJSONObject("response").getJSONObject("user");
            }
            // Only the gift URL's resolution is checked; that link is never opened.
            assertEquals(SplashScreenActivity.class.getName(), launcherOf("https://app.example/gifts/12"));
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite/" + inviter.getString("inviteCode")));
            assertEquals(SplashScreenActivity.class.getName(), launcherOf(link.getDataString()));

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
            assertEquals(OnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // The code must already be saved once the splash has run, since onboarding is built
            // afterwards without the link intent.
            assertEquals(inviter.getString("inviteCode"), AppSettings.getInstance().getInviteCode());

            // the email sign-up on onboarding, by taps
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            // Drains posted main-thread work so onboarding's views exist before the sign-up taps.
            ShadowLooper.idleMainLooper();
            Ui.emailSignUp(onboarding, "invited@example.org", "Amina");
            // signed up: onboarding goes on to its next screen
            await(() -> find(onboarding, TextView.class, "Sign Out"));
            // The referrer id must equal the inviter's id, which shows that the saved code reached
            // the sign-up.
            assertEquals(inviter.getLong("id"), (long) User.getCurrentUser().getReferrerUserId());
            Ui.tap(onboarding, await(() -> find(onboarding, TextView.class, "\u2715")));
            Ui.sessionToReader(onboarding, "Daily");
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the class name of the first activity that resolves an ACTION_VIEW intent for the
     * URL; found.get(0) throws when no filter matches, which fails the test.
     */
    private static String launcherOf(String url) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        return found.get(0).activityInfo.name;
    }
}
