package io.bayan.quran.view.navigation;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teldatec.controllers.activities.AppSettingsActivity;
import com.teldatec.controllers.activities.AthkarActivity;
import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.controllers.activities.PrayerTimesActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.TabManager;
import com.teldatec.controllers.menu.MoreTabItem;
import com.teldatec.quran.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ApiServer;

/** The reader's jobs as a new guest reaches them, through the controls the reader shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReaderTest {
    private ApiServer server;
    private QuranActivity quran;

    @Before
    public void signIn() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        quran = Ui.guestToReader("Daily");
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void eachRowOfMoreOpensItsScreen() throws Exception {
        Class<?>[] screens = {PrayerTimesActivity.class, AthkarActivity.class, IhdaStartActivity.class,
                FreeSubscriptionActivity.class, AppSettingsActivity.class};
        int row = 0;
        for (MoreTabItem item : TabManager.getInstance().overflowTabs) {
            tap(quran, find(quran, TextView.class, "More"));
            tap(quran, await(() -> find(quran, TextView.class, item.source.getSource().value())));
            Intent opened = shadowOf(quran).getNextStartedActivity();
            assertNotNull(item.source.getSource().value(), opened);
            assertEquals(screens[row++].getName(), opened.getComponent().getClassName());
        }
        assertEquals(screens.length, row);
    }
}
