package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatec.quran.Ui;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/** A signed-up reader's account on Me's User info page: the profile saved, then a confirmed sign-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
    }

    @Test
    public void theProfileIsSavedAndTheUserSignsOutBackToOnboarding() throws Exception {
        ApiServer server = ApiServer.start(8089);
        try {
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            Ui.emailSignUp(onboarding, "amina@example.org", "Amina");
            tap(onboarding, await(() -> find(onboarding, TextView.class, "\u2715")));
            QuranActivity quran = Ui.sessionToReader(onboarding, "Daily");

            tap(quran, find(quran, TextView.class, Strings.Common.HOME.value()));
            tap(quran, await(() -> find(quran, TextView.class, Strings.User.INFO.value())));
            MeActivity me = Robolectric.buildActivity(MeActivity.class, await(() -> shadowOf(quran).getNextStartedActivity())).setup().get();
            await(() -> find(me, EditText.class, "Amina")).setText("Aminah");
            Ui.picture(me, "user-info");
            tap(me, find(me, TextView.class, Strings.Common.SAVE.value()));
            await(() -> "Aminah".equals(User.getCurrentUser().getFirstName()) ? true : null);

            tap(me, find(me, TextView.class, Strings.User.SIGN_OUT.value()));
            View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap(confirm, find(confirm, Button.class, Strings.User.SIGN_OUT.value()));
            Intent out = await(() -> shadowOf(quran).getNextStartedActivity());
            assertEquals(OnboardingActivity.class.getName(), out.getComponent().getClassName());
            assertNull(User.getCurrentUser());
        } finally {
            server.stop();
        }
    }
}
