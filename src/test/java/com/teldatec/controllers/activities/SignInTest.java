/*
 * Signs new users in from onboarding by email and by each provider button, against one ApiServer
 * that the first test starts and the class stops at the end. Each route checks that signing in a
 * second time returns the same user id. The Facebook route then goes on into the reader and works
 * the session switcher: it creates, switches, closes and deletes sessions, checks the deletion in
 * the server's sync data over HTTP, and posts a remote deletion that sends the reader back to
 * onboarding. The static readerViews count is taken once with the switcher closed. The switcher
 * helpers then wait for the navigator to hold one view more (open) or the same number (closed).
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.alertShows;
import static com.teldatec.quran.Ui.answerStartedScreen;
import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatec.quran.Ui;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.thread.PooledExecutor;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.controller.activity.PopoverActivity;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Session;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.json.JSONArray;
import org.json.JSONObject;

import server.ApiServer;

/**
 * Each way in from onboarding's introduction, as a new user taps it, through the app's own
 * services, the provider stand-ins and the API server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest {
    /**
     * The pitch screen that follows a first sign-in shows this text, so the tests await it to know
     * sign-up finished.
     */
    private static final String PRO_PITCH = "Acme Pro Subscription";
    /** The email screen's buttons take no second tap within this time (real time), as a user's comes later. */
    private static final long DEBOUNCE_MS = 700;

    /** One server for the class: the app keeps each user's data on the device under the user's id, which a new server would give again. */
    private static ApiServer server;
    /** The reader's own views, which the session switcher adds to while it is open. */
    private static int readerViews;
    /**
     * Rebuilt in start for every test, so each test begins on a new onboarding screen.
     */
    private OnboardingActivity onboarding;

    @Before
    public void start() throws Exception {
        Ui.resetStatics();
        // a new user comes in after the last test's, which no sign-out took away
        Device.clearCurrent();
        // The server is static, so only the first test starts it, and the sync-interval property
        // is set once, before that start.
        if (server == null) {
            // the app syncs the user's data at the interval the server gives
            System.setProperty("server.syncInterval", "2");
            server = ApiServer.start(8089);
        }
        onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // Runs the work that setup posted to the main looper, so the onboarding views exist before
        // the first find.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        // Only statics are reset here; the server stays up for the next test and stops in
        // stopServer.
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
        // the keyboard offers the text of an e-mail address
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, email.getInputType());
        email.setText("not-an-email");
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        // await yields true only once the alert with that text shows, so the assertion fails only
        // if the alert never appears.
        assertTrue(await(() -> alertShows("Enter a valid email address and try again.") ? true : null));

        // A new address: the sign-up form, its fields and button on the screen.
        email.setText("reader@example.com");
        // The earlier Continue tap came less than DEBOUNCE_MS ago, so without this wait the tap
        // below would be ignored.
        Thread.sleep(DEBOUNCE_MS);
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        TextView signUp = await(() -> find(onboarding, Button.class, "Sign Up"));
        View window = onboarding.getWindow().getDecorView();
        // Each field and the button must have a visible area of non-zero height that lies wholly
        // inside the window's 0,0 to width,height bounds.
        for (View shown : new View[] {find(onboarding, EditText.class, "Password"), find(onboarding, EditText.class, "First Name"),
                find(onboarding, EditText.class, "Last Name"), signUp}) {
            Rect at = new Rect();
            assertTrue(shown.getGlobalVisibleRect(at) && at.height() > 0 && new Rect(0, 0, window.getWidth(), window.getHeight()).contains(at));
        }
        find(onboarding, EditText.class, "Password").setText("secret1");
        find(onboarding, EditText.class, "First Name").setText("Amina");
        tap(onboarding, signUp);
        await(() -> find(onboarding, TextView.class, PRO_PITCH));
        // Kept so that the later sign-in with the same address can be checked against it.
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
        // The form keeps its Sign In button, and that button was tapped moments before, so the
        // same debounce wait comes before the retry.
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
        // On to the reader, on its first page.
        QuranActivity quran = Ui.sessionToReader(onboarding, "Daily");
        assertEquals(Page.getFirstPage(), AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage());
        // A long press on the Quran tab opens the session switcher; its new session becomes current.
        await(() -> User.getCurrentUser().getAccountType().isPro() ? true : null);
        // The navigator's child count with the switcher closed; openSwitcher expects it plus one,
        // and closed expects it again.
        readerViews = find(quran, AndroidQuranNavigatorView.class, null).getChildCount();
        newSession(quran, "Evening");
        // Kept to find this session's deletion in the server's sync changes later.
        long evening = Session.getCurrent().getId();
        // Both are offered; the other one picked is current, and the page answers taps again.
        openSwitcher(quran);
        Ui.picture(quran, "switcher");
        tap(quran, shown(quran, "Daily"));
        await(() -> Session.getCurrent() != null && "Daily".equals(Session.getCurrent().getName()) ? true : null);
        pageAnswers(quran);
        // A tap on the current card closes the switcher.
        openSwitcher(quran);
        tap(quran, shown(quran, "Daily"));
        pageAnswers(quran);
        // Evening's delete control and its confirmation remove it here, and the sync on the server.
        openSwitcher(quran);
        // The card is the parent of the view that shows the session name, and the tap 40 pixels in
        // from its right and top edges hits the card's delete control.
        View card = (View) shown(quran, "Evening").getParent();
        Ui.tapAt(quran, card, card.getWidth() - 40, 40);
        ActivityController<PopoverActivity> confirm = popover(quran);
        tap(confirm.get(), find(confirm.get(), Button.class, Strings.Common.REMOVE.value()));
        close(confirm);
        // Only Daily remains on the device after the confirmation.
        assertEquals(1, Session.getAllSessions().size());
        // Signs in over HTTP with the FACEBOOK method to get an access token; the sync endpoints
        // below require it in the Authorization header.
        String token = call("POST", "/users/signin", null, new JSONObject().put("method", "FACEBOOK")
                .put("token", "facebook-stand-in-account")).getJSONObject("user").getString("accessToken");
        // Waits until the server's changes contain a DELETE entry for Evening's id, that is, until
        // the app has synced the deletion.
        serverVersion(token, "\"DELETE\",\"id\":" + evening);
        // The close button closes the switcher.
        ViewGroup header = (ViewGroup) shown(quran, Strings.Session.SESSIONS.value()).getParent();
        // Child 1 of the sessions header is the close button.
        tap(quran, header.getChildAt(1));
        pageAnswers(quran);

        // The account's other device deletes the current session: the reader returns to
        // onboarding, which offers the session that remains.
        newSession(quran, "Night");
        long night = Session.getCurrent().getId();
        // The DELETE change is sent at the server version that already holds Night, so the server
        // takes it as a later change from another device, and the app pulls it on its next sync.
        call("POST", "/user/syncScopes/Sessions/changes", token, new JSONObject().put("syncScopeChanges", new JSONObject()
                .put("version", serverVersion(token, "\"id\":" + night)).put("items", new JSONArray().put(new JSONObject().put("type", "Database").put("items", new JSONArray()
                .put(new JSONObject().put("type", "Session").put("id", night).put("changeType", "DELETE")))))));
        // getNextStartedActivity takes each started intent off the queue, so the poll discards
        // starts of other activities until one for OnboardingActivity comes.
        Intent out = await(() -> {
            Intent next = shadowOf(quran).getNextStartedActivity();
            return next == null || !next.getComponent().getClassName().equals(OnboardingActivity.class.getName()) ? null : next;
        });
        OnboardingActivity back = Robolectric.buildActivity(OnboardingActivity.class, out).setup().get();
        assertNotNull(await(() -> find(back, TextView.class, "Daily")));
        // Only the remaining session is offered; Night is gone.
        assertNull(find(back, TextView.class, "Night"));
        Ui.picture(back, "sessions-left");
    }

    /** The server's response to a request with a JSON body (or none), signed with the token (or none). */
    private static JSONObject call(String method, String path, String token, JSONObject body) {
        try {
            // Requests go to the running server's base URL; the path carries any query string.
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl() + path).openConnection();
            http.setRequestMethod(method);
            if (token != null) {
                // Authenticated calls send the access token with the "Token " prefix; with a null
                // token, no header is sent.
                http.setRequestProperty("Authorization", "Token " + token);
            }
            if (body != null) {
                // setDoOutput must be set before getOutputStream is used, or the body could not be
                // written.
                http.setDoOutput(true);
                http.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws an IOException here for error statuses, which reaches the
            // caller as an IllegalStateException.
            try (java.io.InputStream in = http.getInputStream()) {
                // The server wraps every payload in a "response" object, and only that object is
                // returned.
                return new JSONObject(new String(com.google.common.io.ByteStreams.toByteArray(in), java.nio.charset.StandardCharsets.UTF_8)).getJSONObject("response");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The version of the account's sessions on the server, once their changes show the text (as a sync pulls them). */
    private static long serverVersion(String token, String text) throws Exception {
        // Asks for all changes from version 0 and returns the current version once their JSON text
        // contains the given fragment. Until then it returns null, which keeps await polling.
        return await(() -> {
            JSONObject changes = call("GET", "/user/syncScopes/Sessions/changes?version=0", token, null).optJSONObject("syncScopeChanges");
            return changes.toString().contains(text) ? changes.optLong("version") : null;
        });
    }

    /** A long press on the Quran tab: the switcher's cards, each once, and no cover left over them. */
    private static void openSwitcher(QuranActivity quran) throws Exception {
        ViewGroup pages = find(quran, AndroidQuranNavigatorView.class, null);
        Ui.press(quran, find(quran, TextView.class, Strings.Quran.QURAN.value()));
        // The open switcher adds one view to the navigator, on top of the readerViews counted
        // earlier.
        await(() -> pages.getChildCount() == readerViews + 1 ? true : null);
        for (Session session : Session.getAllSessions()) {
            ArrayList<View> cards = new ArrayList<>();
            quran.getWindow().getDecorView().findViewsWithText(cards, session.getName(), View.FIND_VIEWS_WITH_TEXT);
            // Exactly one view per session name, so no card appears twice and no earlier card is
            // left behind.
            assertEquals(1, cards.size());
        }
    }

    /**
     * The switcher closed: its panel and cover gone from the reader's views, and the app's
     * background work done (a switch rebuilds the pages there after the panel's fade may have
     * ended, behind the switching note that a user waits for).
     */
    private static ViewGroup closed(QuranActivity quran) throws Exception {
        ViewGroup pages = find(quran, AndroidQuranNavigatorView.class, null);
        await(() -> pages.getChildCount() == readerViews ? true : null);
        // Reads PooledExecutor's private pool from the MainThreadExecutor instance by reflection,
        // to see the app's background threads.
        Field pool = PooledExecutor.class.getDeclaredField("pool");
        pool.setAccessible(true);
        ThreadPoolExecutor background = (ThreadPoolExecutor) pool.get(MainThreadExecutor.getInstance());
        // Waits until no task is running and none is queued, so page rebuilds after a switch are
        // done before the page is tapped.
        await(() -> background.getActiveCount() == 0 && background.getQueue().isEmpty() ? true : null);
        return pages;
    }

    /** The switcher closed: a tap on a verse marker opens the verse menu, one on the page hides the bars where they show and the next shows them. */
    private static void pageAnswers(QuranActivity quran) throws Exception {
        QuranViewFactory navigator = QuranViewFactory.getInstance();
        View pages = closed(quran);
        // A tap on the marker of verse 1 of surah 1 must open the verse menu.
        assertNotNull(Ui.verseMenu(quran, Verse.findByNumber(1, 1)));
        // The bars may be showing or hidden after the switch, so they are hidden first when shown,
        // and the second tap is then always the one that shows them.
        if (navigator.isTopBarShown()) {
            Ui.tapAt(quran, pages, 360, 700);
            assertFalse(navigator.isTopBarShown());
        }
        Ui.tapAt(quran, pages, 360, 186);
        assertTrue(navigator.isTopBarShown());
    }

    /** The switcher's new session, named as given, made current. */
    private static void newSession(QuranActivity quran, String name) throws Exception {
        openSwitcher(quran);
        ViewGroup header = (ViewGroup) shown(quran, Strings.Session.SESSIONS.value()).getParent();
        // The last child of the sessions header opens the form for a new session.
        tap(quran, header.getChildAt(header.getChildCount() - 1));
        ActivityController<PopoverActivity> create = popover(quran);
        find(create.get(), EditText.class, null).setText(name);
        // Lets the text change reach the form before Create is tapped.
        ShadowLooper.idleMainLooper();
        tap(create.get(), find(create.get(), Button.class, Strings.Common.CREATE.value()));
        close(create);
        await(() -> Session.getCurrent() != null && name.equals(Session.getCurrent().getName()) ? true : null);
        // The new session must be current and the switcher closed before the caller goes on.
        closed(quran);
    }

    /** The popover that the reader opened, built as the platform does. */
    private static ActivityController<PopoverActivity> popover(QuranActivity quran) throws Exception {
        // The reader starts the popover for a result; await polls until that start is recorded and
        // then builds it from the same intent.
        Intent opened = await(() -> shadowOf(quran).getNextStartedActivityForResult()).intent;
        return Robolectric.buildActivity(PopoverActivity.class, opened).setup();
    }

    /** The popover closes as the reader asked (the platform finishes it). */
    private static void close(ActivityController<PopoverActivity> popover) {
        // Runs the popover's pending clicks first, then finishes it and drives its lifecycle to
        // destroy, which Robolectric does not do by itself.
        ShadowLooper.idleMainLooper();
        popover.get().finish();
        popover.pause().stop().destroy();
        // Lets tasks that the reader posted with a delay, up to one second, run after the popover
        // is gone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The view in front that shows the text. */
    private static View shown(QuranActivity quran, String text) {
        ArrayList<View> found = new ArrayList<>();
        quran.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The last match is the view drawn in front, such as the switcher's card over the reader's
        // own label; with no match this throws.
        return found.get(found.size() - 1);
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
            // Grants the permission to the application and then delivers the result to the
            // activity, as the platform would after the user allows it.
            shadowOf(onboarding.getApplication()).grantPermissions(permission);
            onboarding.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        answerStartedScreen(onboarding);
        await(() -> find(onboarding, TextView.class, PRO_PITCH));
        assertFalse(User.getCurrentUser().isGuest());
        long id = User.getCurrentUser().getId();

        tap(onboarding, find(onboarding, TextView.class, "Sign Out"));
        // The second pass has no permission loop, because the permissions were already granted in
        // the first.
        tap(onboarding, await(() -> find(onboarding, TextView.class, button)));
        answerStartedScreen(onboarding);
        await(() -> find(onboarding, TextView.class, "New Session"));
        assertEquals(id, User.getCurrentUser().getId());
    }
}
