/*
 * Checks Home's cards for a new guest against a local API server that publishes one announcement.
 * Setup adds the announcement with an image before the guest signs in. The test first walks the
 * four feature cards: Try switches to the reader and starts a tip activity, which is built by hand
 * from the recorded intent, and Dismiss removes the card. It then checks the announcement's icon,
 * line limit, Read More page and dismissal. card() finds a card from its title, and tapOnCard
 * scrolls the card's action into view before tapping it.
 */
package io.bayan.quran.view.home;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.quran.controller.activity.PopoverActivity;
import io.bayan.quran.controller.activity.TipActivity;
import io.bayan.quran.resource.Strings;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/** Home's cards as a new guest finds them, with an announcement the server publishes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private ApiServer server;
    private JSONObject announcement;
    private QuranActivity reader;

    @Before
    public void signIn() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        // The server takes times in seconds since the epoch.
        long now = System.currentTimeMillis() / 1000;
        // The announcement is live from an hour ago (now - 3600) to a day ahead (now + 86400), so
        // it is current when Home loads.
        announcement = server.addAnnouncement("Ramadan classes", "Join the evening readings", now - 3600, now + 86400,
                Files.readAllBytes(Paths.get("src/main/res/drawable/launcher.png")));
        // The announcement is added before the guest signs in.
        reader = Ui.guestToReader("Daily");
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void eachFeatureCardsTryItShowsItsTipUntilDismissedAndTheAnnouncementReadsMore() throws Exception {
        tap(reader, find(reader, TextView.class, "Home"));
        String[][] features = {{"Verse menu", Strings.Tip.VERSE_MENU_TEXT.value()},
                {"Instant verse content", Strings.Tip.INSTANT_VERSE_TEXT.value()},
                {"Instant word content", Strings.Tip.INSTANT_WORD_TEXT.value()},
                {"Pinch to zoom", Strings.Tip.PINCH_TO_ZOOM_TEXT.value()}};
        for (String[] feature : features) {
            // Each feature card must show an icon with a drawable and a nonzero height before any
            // action is taken.
            assertIcon(feature[0]);
            tapOnCard(feature[0], Strings.Card.FEATURE_TRY.value());
            // the reader takes the screen and the feature's tip shows over it
            assertFalse(reader.findViewById(R.id.layout_quran_tab_content).isShown());
            // Robolectric records the tip's start without launching it, so the tip activity is
            // built from the recorded intent.
            Intent tip = await(() -> shadowOf(reader).getNextStartedActivity());
            TipActivity bubble = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
            assertNotNull(find(bubble, TextView.class, feature[1]));
            bubble.finish();
            // Closing the tip does not bring Home back, so its tab is tapped again before
            // dismissing the card.
            tap(reader, find(reader, TextView.class, "Home"));
            tapOnCard(feature[0], Strings.Common.DISMISS.value());
            // The wait lasts until the dismissed card's title is gone from the view tree.
            await(() -> find(reader, TextView.class, feature[0]) == null ? true : null);
        }
        // Once all four cards are dismissed, no Try button remains anywhere.
        assertNull(find(reader, Button.class, Strings.Card.FEATURE_TRY.value()));

        // the announcement, with the image its sync downloaded
        assertIcon("Ramadan classes");
        // its text may take up to ten lines
        assertEquals(10, find(card("Ramadan classes"), TextView.class, "Join the evening readings").getMaxLines());
        // The picture is taken with the cards scrolled to the top.
        find(reader, ScrollView.class, null).scrollTo(0, 0);
        Ui.picture(reader, "home-announcement");
        tapOnCard("Ramadan classes", Strings.Card.READ_MORE.value());
        Intent page = await(() -> shadowOf(reader).getNextStartedActivity());
        PopoverActivity popover = Robolectric.buildActivity(PopoverActivity.class, page).setup().get();
        WebView web = await(() -> find(popover, WebView.class, null));
        // Read More loads a page whose path ends with the announcement's id on the server.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/announcements/" + announcement.getLong("id")));
        popover.finish();
        tapOnCard("Ramadan classes", Strings.Common.DISMISS.value());
        await(() -> find(reader, TextView.class, "Ramadan classes") == null ? true : null);
    }

    private void assertIcon(String title) throws InterruptedException {
        ImageView icon = find(card(title), ImageView.class, null);
        assertTrue(icon.getDrawable() != null && icon.getHeight() > 0);
    }

    /** The card whose title this is. */
    private ViewGroup card(String title) throws InterruptedException {
        // The title's third ancestor is taken as the card, so this depends on the card layout
        // nesting its title three levels deep.
        return (ViewGroup) await(() -> find(reader, TextView.class, title)).getParent().getParent().getParent();
    }

    /** Scrolls the cards as a finger does until the card's action is on screen, and taps it. */
    private void tapOnCard(String title, String action) throws InterruptedException {
        View button = find(card(title), Button.class, action);
        int[] at = new int[2];
        // Window coordinates are used. Scrolling by y - 600 brings the button's top to about 600
        // px down the window; for example, a button at y = 1500 gives scrollBy(0, 900).
        button.getLocationInWindow(at);
        find(reader, ScrollView.class, null).scrollBy(0, at[1] - 600);
        tap(reader, button);
    }
}
