/*
 * An end-to-end Robolectric test that drives the app against a local ApiServer on port 8089: sign
 * up, open Me from the reader, save the profile and link two accounts, redeem gift codes in a
 * popover, check the subscription list and bookmark sync, list another session's bookmark, then
 * sign out and back in. The helpers slideTo, sendFreeGift and call serve the one test method. call
 * makes raw HTTP requests to the server for both the gift setup and the sync check. The current
 * user and session are static state that the UI and the test's own checks read. Because
 * Robolectric starts no activity by itself, each screen is built from the intent the previous tap
 * recorded.
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.io.ByteStreams;
import com.teldatec.controllers.adapters.ItemPagerAdapter;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.common.entity.Entity;
import io.bayan.quran.controller.activity.NoteBookmarkSettingActivity;
import io.bayan.quran.controller.activity.PopoverActivity;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Session;

import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;

/**
 * A signed-up reader's account on Me: the profile saved and Google and Facebook linked on User info,
 * a wrong gift code refused and a real one redeemed on Subscriptions, whose list shows what the
 * server holds, then a confirmed sign-out, after which the linked Google signs her in again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {

    /**
     * Running the same reset both before and after each test keeps whatever Ui.resetStatics clears
     * from leaking between tests, even when a test fails midway.
     */
    @Before
    @After
    public void resetStatics() {
        Ui.resetStatics();
    }

    /** A tab of Me's pager; the pager's slide advances as the window is drawn. */
    private static void slideTo(MeActivity me, String tab) throws Exception {
        tap(me, find(me, TextView.class, tab));
        // Advancing the main looper by one second of simulated time lets the pager's slide finish
        // before the picture is taken.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Ui.picture(me, "me");
    }

    /** A second user signs in as a guest and sends a free gift to the address, as the app's gift maker posts it; its id. */
    private static long sendFreeGift(ApiServer server, String email) throws Exception {
        // The guest signs in with no token or body; the accessToken in the returned "user" object
        // signs the purchase below.
        JSONObject guest = call(server, "GET", "/users/signinAsGuest", null, null).getJSONObject("user");
        long ihdaId = 900001;
        // The item and the recipient row both carry the same ihdaId, which ties them to the one
        // gift; that id is what ApiServer.ihdaCode later turns into a redeemable code.
        JSONObject info = new JSONObject().put("ihda", new JSONObject().put("id", ihdaId))
                .put("ihdaItems", new JSONArray().put(new JSONObject().put("id", 900002).put("ihdaId", ihdaId).put("productId", 60001)))
                .put("userIhdas", new JSONArray().put(new JSONObject().put("id", 900003).put("ihdaId", ihdaId).put("emailAddress", email)));
        // The response is ignored: an error status makes getInputStream in call throw, so a
        // refused purchase fails the test here.
        call(server, "POST", "/ihdas/purchase", guest.getString("accessToken"), new JSONObject().put("productId", 60001).put("ihdaInfo", info));
        return ihdaId;
    }

    /** The server's response to a request with a JSON body (or none), signed with the token (or none). */
    private static JSONObject call(ApiServer server, String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        http.setRequestMethod(method);
        if (token != null) {
            http.setRequestProperty("Authorization", "Token " + token);
        }
        if (body != null) {
            // setDoOutput must be set before getOutputStream, or HttpURLConnection throws a
            // ProtocolException.
            http.setDoOutput(true);
            http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            // The whole body is read and decoded as UTF-8, and only its "response" member is
            // returned; a missing member throws JSONException, and an error status throws
            // IOException before anything is read.
            return new JSONObject(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8)).getJSONObject("response");
        }
    }

    @Test
    public void theProfileIsSavedGiftCodesCheckedAndTheUserSignsOutBackToOnboarding() throws Exception {
        // the app syncs the user's data at the interval the server gives (read as it starts)
        System.setProperty("server.syncInterval", "2");
        // The property is cleared right after start, so the value is read only by this server.
        ApiServer server = ApiServer.start(8089);
        System.clearProperty("server.syncInterval");
        // The finally block stops the server even when an assertion fails, which frees port 8089
        // for the next run.
        try {
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            Ui.emailSignUp(onboarding, "amina@example.org", "Amina");
            tap(onboarding, await(() -> find(onboarding, TextView.class, "\u2715")));
            QuranActivity quran = Ui.sessionToReader(onboarding, "Daily");

            tap(quran, find(quran, TextView.class, Strings.Common.HOME.value()));
            tap(quran, await(() -> find(quran, TextView.class, Strings.User.INFO.value())));
            // The tap only records the intent, so Me is built from the started intent that await
            // picks up.
            ActivityController<MeActivity> meScreen = Robolectric.buildActivity(MeActivity.class,
                    await(() -> shadowOf(quran).getNextStartedActivity())).setup();
            MeActivity me = meScreen.get();
            await(() -> find(me, EditText.class, "Amina")).setText("Aminah");
            Ui.picture(me, "user-info");
            tap(me, find(me, TextView.class, Strings.Common.SAVE.value()));
            // The ternary turns a condition into a non-null value only once it holds, the form in
            // which every wait in this test is given to await.
            await(() -> "Aminah".equals(User.getCurrentUser().getFirstName()) ? true : null);
            // Google, then Facebook: each stand-in screen answers, the server links the account and its button goes
            for (String link : new String[] {Strings.User.LINK_WITH_GOOGLE.value(), Strings.User.LINK_WITH_FACEBOOK.value()}) {
                tap(me, find(me, TextView.class, link));
                Ui.answerStartedScreen(me);
                // A link button disappearing is taken as the sign that the server linked that
                // account.
                await(() -> find(me, TextView.class, link) == null ? true : null);
            }
            Ui.picture(me, "user-info-linked");
            // The id is kept to prove that the later Google sign-in returns the same user.
            long amina = User.getCurrentUser().getId();

            // Subscriptions: a wrong gift code is refused with its error
            slideTo(me, Strings.Subscription.SUBSCRIPTIONS.value());
            tap(me, find(me, TextView.class, Strings.Gift.REDEEM.value()));
            // Redeem opens its popover for a result, so it is read from
            // getNextStartedActivityForResult rather than getNextStartedActivity.
            Intent opened = await(() -> shadowOf(me).getNextStartedActivityForResult()).intent;
            ActivityController<PopoverActivity> popover = Robolectric.buildActivity(PopoverActivity.class, opened).setup();
            Activity redeem = popover.get();
            await(() -> find(redeem, EditText.class, null)).setText("WRONG123");
            Ui.picture(redeem, "redeem");
            tap(redeem, find(redeem, Button.class, Strings.Gift.REDEEM.value()));
            assertTrue(await(() -> Ui.alertShows("No gift has this code") ? true : null));
            // the server holds a Pro month that the store confirmed for Amina, and the code of a
            // free gift that a second user sent her is redeemed
            server.recordPurchase(User.getCurrentUser().getId(), 70003);
            // memory is collected while she types; Me's list still hears of the change
            System.gc();
            // The popover is already showing, so the field is found without waiting; the code
            // comes from the id that sendFreeGift returns.
            find(redeem, EditText.class, null).setText(server.ihdaCode(sendFreeGift(server, "amina@example.org")));
            tap(redeem, find(redeem, Button.class, Strings.Gift.REDEEM.value()));
            // redeemed, the card has Me close its popover
            PopoverActivity.PopoverRequest request = PopoverActivity.getRequest(popover.get().popoverId);
            await(() -> request.canceled ? null : true);
            // the popover closes, and Me is in front again
            redeem.finish();
            popover.pause().stop().destroy();
            meScreen.pause().resume();

            // Me's list shows the subscription the server holds, above the Redeem button
            assertNotNull(await(() -> find(me, TextView.class, Strings.Subscription.TITLE_MONTHLY.value())));
            Ui.picture(me, "subscriptions");
            // getLocationOnScreen writes x and y into the array, so index 1 is the top edge. With
            // a subtitle at y 300 and height 40, the button must start at 340 or lower.
            int[] row = new int[2];
            int[] button = new int[2];
            TextView subtitle = find(me, TextView.class, Strings.Subscription.BAYAN_SUBSCRIPTION.value());
            subtitle.getLocationOnScreen(row);
            find(me, TextView.class, Strings.Gift.REDEEM.value()).getLocationOnScreen(button);
            assertTrue(row[1] + subtitle.getHeight() <= button[1]);
            // after the gift, a verse she bookmarks reaches the server at the next sync
            Verse verse = QuranViewFactory.getInstance().getCurrentPage().getFirstVerse();
            tap(quran, find(quran, TextView.class, Strings.Quran.QURAN.value()));
            Ui.verseMenuItem(quran, verse, Strings.Bookmark.BOOKMARK.value());
            // The server's bookmark changes are polled from version 0 until one names the verse;
            // checked exceptions from call are rethrown unchecked because the lambda cannot throw
            // them.
            await(() -> {
                try {
                    return call(server, "GET", "/user/syncScopes/Bookmarks/changes?version=0", User.getCurrentUser().getAccessToken(), null)
                            .toString().contains("\"verseId\":" + verse.getId()) ? true : null;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            meScreen.pause().resume(); // and Me is in front again
            // Bookmarks' Settings: with all sessions ticked, a bookmark of her other session is listed too
            Session current = Session.getCurrent();
            // The second session shares the current mushaf and is current only while its bookmark
            // is added. Restoring the original session means the list counted below holds the
            // original session's bookmarks before the checkbox is ticked.
            Session other = new Session();
            other.setName("Other");
            other.setMushaf(current.getMushaf());
            other.save(Entity.EMPTY);
            other.makeCurrent();
            Bookmark.addVerseBookmark(Verse.findByNumber(1, 6));
            current.makeCurrent();
            slideTo(me, Strings.Bookmark.BOOKMARKS.value());
            ViewPager pager = find(me, ViewPager.class, null);
            // The list comes from the pager's current fragment, and its row count is taken before
            // the setting changes, so the tick can be measured as exactly one more row.
            ListView list = find(((ItemPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView(), ListView.class, null);
            int rows = list.getCount();
            tap(me, find(me.findViewById(R.id.toolbar), TextView.class, Strings.Common.SETTINGS.value()));
            Activity settings = Robolectric.buildActivity(NoteBookmarkSettingActivity.class, shadowOf(me).getNextStartedActivityForResult().intent).setup().get();
            // Me is paused while the settings screen is in front and resumed after the tick, which
            // replays the return that lets its list reflect the new setting.
            meScreen.pause();
            tap(settings, find(settings, CheckBox.class, null));
            meScreen.resume();
            assertEquals(rows + 1, list.getCount());
            // and its row, scrolled to, shows its verse text beside the session's name
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper();
            // The session name's parent is taken to be the row view holding the content view.
            View otherRow = (View) find(list, TextView.class, other.getName()).getParent();
            assertTrue(otherRow.findViewById(R.id.textViewContent).getWidth() > 0);

            slideTo(me, Strings.User.INFO.value());
            tap(me, await(() -> find(me, TextView.class, Strings.User.SIGN_OUT.value())));
            // The sign-out confirmation is the latest dialog shown, and its button is found inside
            // that dialog's own window.
            View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            tap(confirm, find(confirm, Button.class, Strings.User.SIGN_OUT.value()));
            // Onboarding is started from the reader activity, so its intent is recorded on quran,
            // not on me.
            Intent out = await(() -> shadowOf(quran).getNextStartedActivity());
            assertEquals(OnboardingActivity.class.getName(), out.getComponent().getClassName());
            assertNull(User.getCurrentUser());
            // from onboarding, the linked Google account signs her in again
            OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class, out).setup().get();
            tap(again, await(() -> find(again, TextView.class, "Google")));
            Ui.answerStartedScreen(again);
            // await yields the id once a user is signed in, and the cast selects
            // assertEquals(long, long).
            assertEquals(amina, (long) await(() -> User.getCurrentUser() == null ? null : User.getCurrentUser().getId()));
        } finally {
            server.stop();
        }
    }
}
