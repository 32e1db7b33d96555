/*
 * Drives AppNavigator on the app's activities. While the stage is ON_BOARDING, show requests are
 * queued in pending. navigateTo QURAN starts QuranActivity, and once its navigation callback
 * reports ready the stage becomes QURAN. Only the newest queued destination is replayed and
 * removed; the older one stays queued. resetStage runs before and after each test because this
 * state lives in statics.
 */
package io.bayan.quran.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teldatec.controllers.activities.OnboardingActivity;
import com.teldatec.controllers.activities.QuranActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stage rules of Navigator as AppNavigator runs them on the app's activities.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {

    /** The navigator is a static singleton that outlives the application of a test in this JVM. */
    @Before
    @After
    public void resetStage() {
        // The fields are written directly: the stage goes back to ON_BOARDING, the queue is
        // emptied and both activity callbacks are cleared.
        AppNavigator.getInstance().stage = Navigator.Stage.ON_BOARDING;
        AppNavigator.getInstance().pending.clear();
        OnboardingActivity.navigationCallback = null;
        QuranActivity.navigationCallback = null;
    }

    @Test
    public void destinationsQueuedInOnboardingReplayOnlyTheLastOnSwitchToQuran() {
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The looper is idled so that work posted during the activity's setup runs before the
        // requests are made.
        ShadowLooper.idleMainLooper();
        Navigator.show(Navigator.Destination.FREE_SUBSCRIPTIONS);
        Navigator.showQibla();
        assertEquals(Navigator.Stage.ON_BOARDING, Navigator.getStage());
        // Both requests are still queued, neither has been shown yet, and the stage has not
        // changed.
        assertEquals(2, AppNavigator.getInstance().pending.size());

        Navigator.navigateTo(Navigator.Stage.QURAN);
        // Idling the looper lets the start of QuranActivity be recorded on the onboarding
        // activity's shadow.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(onboarding).getNextStartedActivity();
        assertEquals(QuranActivity.class.getName(), next.getComponent().getClassName());
        // QuranActivity makes this call once its reader is laid out; the activity cannot be built
        // yet (its audio player layout is missing), so the call it makes is made here.
        QuranActivity.navigationCallback.onReady(null);

        assertEquals(Navigator.Stage.QURAN, Navigator.getStage());
        // The newest request (Qibla) was replayed and left the queue; the older one was not.
        assertEquals(1, AppNavigator.getInstance().pending.size());
        assertEquals(Navigator.Destination.FREE_SUBSCRIPTIONS, AppNavigator.getInstance().pending.get(0).destination);
    }
}
