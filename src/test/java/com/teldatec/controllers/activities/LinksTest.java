package com.teldatec.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.teldatec.quran.Ui;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.quran.app.CurrentTime;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserService;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ApiServer;

/** Invite and gift links reach the app; an invite's code goes with the sign-up that follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LinksTest {

    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
    }

    @Test
    public void anInviteLinkOpenedBeforeSignUpSendsItsCodeWithTheSignUp() throws Exception {
        ApiServer server = ApiServer.start(8089);
        try {
            // the inviter: a user of the server, and the code that its invite links carry
            JSONObject inviter;
            try (InputStream in = new URL(server.getBaseUrl() + "/users/signinAsGuest").openStream()) {
                inviter = new JSONObject(new String(ByteStreams.toByteArray(in), "UTF-8"))
                        .getJSONObject("response").getJSONObject("user");
            }
            assertEquals(SplashScreenActivity.class.getName(), launcherOf("https://app.example/gifts/12"));
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/invite/" + inviter.getString("inviteCode")));
            assertEquals(SplashScreenActivity.class.getName(), launcherOf(link.getDataString()));

            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
            assertEquals(OnboardingActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals(inviter.getString("inviteCode"), CurrentTime.getInstance().getInviteCode());

            // the email sign-up's request, as JoinWithEmailView sends it
            User user = new User();
            user.setEmailAddress("invited@example.org");
            user.cloneTag = "secret123";
            user.setFirstName("Amina");
            user.setLastName("Kaya");
            CompletableFuture<ApiResponse> signUp = new CompletableFuture<>();
            UserService.getInstance().createUser(user, false, new EntityCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    signUp.complete(response);
                }

                @Override
                public void onError(ApiException e) {
                    signUp.completeExceptionally(e);
                }
            });
            User created = signUp.get(30, TimeUnit.SECONDS).getEntity(User.class);
            assertEquals(inviter.getLong("id"), (long) created.getReferrerUserId());
        } finally {
            server.stop();
        }
    }

    private static String launcherOf(String url) {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        return found.get(0).activityInfo.name;
    }
}
