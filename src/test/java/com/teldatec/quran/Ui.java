/*
 * Helpers that act on screens the way a user would under Robolectric: they find views by text or
 * hint, send real touch events at a view's position in the window, and build the activities that
 * intents ask for, since Robolectric starts none by itself. await ties the helpers together: it
 * idles the main looper and polls a supplier until the supplier returns non-null, which lets a
 * test wait on background downloads from the local server. resetStatics must run before and after
 * each test, because singletons and static fields keep the user, stage, storage path and caches
 * alive across the tests of one JVM.
 */
package com.teldatec.quran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teldatec.controllers.activities.OnboardingActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.core.process.DownloadManager;
import com.teldatec.core.ui.UiUtils;

import io.bayan.common.cache.CacheManager;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.controller.activity.VerseMenuActivity;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.layout2.VerseWord;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.device.Device;
import io.bayan.quran.navigation.AppNavigator;
import io.bayan.quran.navigation.Navigator;
import io.bayan.quran.user.User;
import io.bayan.quran.view.navigation.QuranViewFactory;
import io.bayan.quran.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user does on a screen under Robolectric: find a control by its text, tap it, wait for the app. */
public final class Ui {
    private Ui() {}

    /** Static state (the current user, the stage and its callbacks) outlives the application of a test in this JVM. */
    public static void resetStatics() {
        try {
            // Private fields of the app's singletons are reached by reflection; a renamed field
            // makes every reset throw IllegalStateException.
            Field stage = Navigator.class.getDeclaredField("stage");
            stage.setAccessible(true);
            // The navigator goes back to onboarding, the stage of a first run.
            stage.set(AppNavigator.getInstance(), Navigator.Stage.ON_BOARDING);
            // the first-run downloads of a new install start from a new manager
            Field downloads = DownloadManager.class.getDeclaredField("instance");
            downloads.setAccessible(true);
            // The singleton field is nulled, so no download state from the previous application is
            // kept.
            downloads.set(null, null);
            // and its files are those of the application made for this test, with its bundled databases
            Field files = StoragePaths.class.getDeclaredField("basePath");
            files.setAccessible(true);
            // Each test gets a new application object, so the files directory is read from the
            // current one. The trailing slash matters, because folder names are appended by plain
            // string concatenation.
            String base = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath() + "/";
            files.set(null, base);
            for (String folder : new String[] {"books", "rendering_files", "ihdaa", "sync"}) {
                // mkdirs leaves existing folders as they are, so repeated resets do not fail.
                new File(base + folder).mkdirs();
            }
            // the clock of a new test starts again, and the last guarded tap lies in the old one's
            Field tapTime = UiUtils.class.getDeclaredField("lastRapidTapTime");
            tapTime.setAccessible(true);
            tapTime.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        User stale = User.getCurrentUser();
        if (stale != null) {
            // The previous test's current user, if any, is marked as signed out before its data is
            // cleared below.
            stale.setLoggedIn(false);
        }
        // Callbacks that earlier activities registered are dropped, so none stays registered into
        // the new test.
        OnboardingActivity.navigationCallback = null;
        QuranActivity.navigationCallback = null;
        QuranViewFactory.instance = null;
        // what the process holds of the last user's data goes, as after a sign-out
        Device.clearCurrent();
        AppBootstrap.clearUserData();
        CacheManager.getInstance().clearAll();
        // The bundled databases are copied after the user data is cleared, and settings are
        // refreshed last, after the copy.
        AppBootstrap.getAppComponent().getResourceCatalog().copyDatabases();
        AppSettings.refresh();
    }

    /**
     * From onboarding (the launcher's next screen) as a new guest: the introduction's close control,
     * a session named as given, and the reader that onboarding then starts, on its first page.
     */
    public static QuranActivity guestToReader(String session) throws InterruptedException {
        // Onboarding is built directly, because Robolectric builds only the activities it is asked
        // for.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The close control is found by its text alone; dismissing the introduction comes before
        // the session form is used.
        tap(onboarding, find(onboarding, TextView.class, "\u2715"));
        return sessionToReader(onboarding, session);
    }

    /** From New Session on onboarding: a session named as given, and the reader that onboarding then starts. */
    public static QuranActivity sessionToReader(OnboardingActivity onboarding, String session) throws InterruptedException {
        // Waiting for CREATE means the form has loaded, so the name goes into the first shown
        // EditText of the form.
        View create = await(() -> find(onboarding, TextView.class, "CREATE"));
        find(onboarding, EditText.class, null).setText(session);
        // Idling lets handlers for the text change run before the tap, so the tap acts on the
        // entered name.
        ShadowLooper.idleMainLooper();
        tap(onboarding, create);
        // the reader's intent: what onboarding started before it (the email field's accounts permission request) is passed over
        Intent reader = await(() -> {
            Intent next = shadowOf(onboarding).getNextStartedActivity();
            // Each poll takes one intent off the queue. Intents for other screens, or with no
            // component, are dropped, and the next poll looks again.
            return next == null || next.getComponent() == null
                    || !next.getComponent().getClassName().equals(QuranActivity.class.getName()) ? null : next;
        });
        QuranActivity quran = Robolectric.buildActivity(QuranActivity.class, reader).setup().get();
        // The supplier gives null until the navigator reports a first visible page, so the method
        // returns only once the reader shows a page.
        await(() -> AppBootstrap.getAppComponent().getNavigator().getFirstVisiblePage());
        return quran;
    }

    /** The email sign-up on onboarding: the address and Continue, then the password, first name and Sign Up. */
    public static void emailSignUp(OnboardingActivity onboarding, String email, String firstName) throws InterruptedException {
        tap(onboarding, find(onboarding, TextView.class, "Email"));
        // The field is found by its hint, which find also matches, and await covers the time
        // before the address form shows.
        await(() -> find(onboarding, EditText.class, "Email Address")).setText(email);
        tap(onboarding, find(onboarding, TextView.class, "Continue"));
        TextView signUp = await(() -> find(onboarding, Button.class, "Sign Up"));
        find(onboarding, EditText.class, "Password").setText("secret123");
        find(onboarding, EditText.class, "First Name").setText(firstName);
        tap(onboarding, signUp);
    }

    /** Signs out from the reader, as the account screen does, and starts the screen that the reader then starts. */
    public static Activity signOutToOnboarding(QuranActivity quran) throws Exception {
        // The sign-out and the stage change are made by direct calls rather than through the
        // account screen's controls.
        UserManager.getInstance().signOut();
        Navigator.navigateTo(Navigator.Stage.ON_BOARDING);
        // Waits until the reader, answering the stage change, has recorded the intent for the next
        // screen.
        Intent out = await(() -> shadowOf(quran).getNextStartedActivity());
        Activity next = Robolectric.buildActivity(Class.forName(out.getComponent().getClassName())
                .asSubclass(Activity.class), out).setup().get();
        ShadowLooper.idleMainLooper();
        return next;
    }

    /** Runs the main looper, its delayed tasks and the background work it waits on, until there is a result. */
    public static <T> T await(Supplier<T> result) throws InterruptedException {
        // bounded in real time: downloads from the local server run on their own threads
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            // Each round runs one second of the main looper's scheduled work, asks the supplier,
            // then sleeps 100 ms of real time so background threads can progress. After 60 seconds
            // it fails. A supplier must return null to keep waiting: Boolean.FALSE is non-null and
            // ends the wait at once.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            T value = result.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("nothing came");
    }

    /** The screen that the activity started for a result, run as the platform does, and its result handed back. */
    public static void answerStartedScreen(Activity activity) throws Exception {
        // The result code and data are read right after setup, so a screen must set its result
        // while it is created and resumed for that result to reach the caller.
        Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The alert in front, if it shows the text; the user reads it and taps its button. */
    public static boolean alertShows(String text) {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Only the latest dialog is examined; an older one that is still showing is not.
        if (alert == null || !alert.isShowing() || find(alert.getWindow().getDecorView(), TextView.class, text) == null) {
            return false;
        }
        // The first shown Button in the dialog is clicked, whichever button that is.
        find(alert.getWindow().getDecorView(), Button.class, null).performClick();
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** The view of the type that shows the text or, for a field, the hint (any, for null), as a user finds a control. */
    public static <T extends View> T find(Activity activity, Class<T> type, String text) {
        return find(activity.getWindow().getDecorView(), type, text);
    }

    public static <T extends View> T find(View view, Class<T> type, String text) {
        // A view matches when it has the type, is shown up its whole hierarchy, and, for a
        // non-null text, its text or hint equals that text ignoring case. Because of the TextView
        // cast, a non-null text must go with a TextView type, or a ClassCastException follows.
        if (type.isInstance(view) && view.isShown()
                && (text == null || text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()))
                        || text.equalsIgnoreCase(String.valueOf(((TextView) view).getHint())))) {
            return type.cast(view);
        }
        // The search is depth-first in child order and the first match wins; of two buttons with
        // the same label, the earlier child is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the view, dispatched to the window as the platform does. */
    public static void tap(Activity activity, View view) {
        tap(activity.getWindow().getDecorView(), view);
    }

    /** The same on the window whose root is given (a dialog's). */
    public static void tap(View root, View view) {
        // A 50 ms hold is below the long-press timeout, so the up follows the down with no looper
        // run in between.
        touch(root, view, 50, 0);
    }

    /** A finger held on the view past the long-press time, then lifted. */
    public static void press(Activity activity, View view) {
        // A 1000 ms hold is above the platform's long-press timeout, so the looper runs between
        // down and up and a long-press handler posted at the down can fire.
        touch(activity.getWindow().getDecorView(), view, 1000, 0);
    }

    /** A finger put on the view, moved right by the given pixels and lifted. */
    public static void drag(Activity activity, View view, float by) {
        // The move is stamped at 50 ms of the 100 ms hold, and the up lands at the moved position.
        touch(activity.getWindow().getDecorView(), view, 100, by);
    }

    /** A finger down and up at the point of the view (in its own pixels). */
    public static void tapAt(Activity activity, View view, float x, float y) {
        // x and y are measured from the view's top-left corner and added to its window position
        // below.
        touch(activity.getWindow().getDecorView(), view, x, y, 50, 0);
    }

    private static void touch(View root, View view, long holdMillis, float by) {
        touch(root, view, view.getWidth() / 2f, view.getHeight() / 2f, holdMillis, by);
    }

    private static void touch(View root, View view, float inX, float inY, long holdMillis, float by) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates are the view's window offset plus the point inside it. For a view at
        // (0, 200) that is 720 by 100 pixels, the middle gives (360, 250).
        float x = at[0] + inX;
        float y = at[1] + inY;
        // Event times come from SystemClock.uptimeMillis, which Robolectric's clock drives, so the
        // events are stamped within this test's clock.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only holds longer than the long-press timeout run the looper for the length of the hold;
        // for shorter holds the up is sent at once.
        if (holdMillis > ViewConfiguration.getLongPressTimeout()) {
            ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        }
        if (by != 0) {
            // The move is stamped at half the hold and the up at the full hold. With by = 40, the
            // finger reports 40 px of travel from down to up.
            root.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis / 2, MotionEvent.ACTION_MOVE, x + by, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMillis, MotionEvent.ACTION_UP, x + by, y, 0));
        // A second of looper time afterwards lets handlers that the view posted, such as clicks,
        // run before the caller looks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The page's controls, in the top bar that a tap on the page shows: search, player, surah, juz, options, bookmark. */
    public static View pageControl(QuranActivity quran, int index) {
        View pages = find(quran, AndroidQuranNavigatorView.class, null);
        // The page is tapped only when the top bar is hidden.
        if (!QuranViewFactory.getInstance().isTopBarShown()) {
            tap(quran, pages);
        }
        List<Button> controls = new ArrayList<>();
        // The navigator view's second child is taken as the top bar. Its Buttons are collected
        // depth-first, so index 0 is the first Button in child order.
        collect(((ViewGroup) pages).getChildAt(1), controls);
        return controls.get(index);
    }

    private static void collect(View view, List<Button> into) {
        if (view instanceof Button) {
            into.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** A tap on the verse's marker on the page the reader shows opens the verse menu, built as the platform does. */
    public static Activity verseMenu(QuranActivity quran, Verse verse) throws InterruptedException {
        QuranViewFactory navigator = QuranViewFactory.getInstance();
        // Point (1, 1) addresses the content view the reader shows, the same one verseMenuItem
        // compares pages against.
        QuranContentView page = (QuranContentView) navigator.contentViewAt(new Point2(1, 1));
        VerseWord marker = null;
        // Samples the page's horizontal middle every 10 pixels from the top until the nearest
        // verse word belongs to the verse. The verse must be on this page for the loop to end.
        for (double y = 0; marker == null || !marker.verse.equals(verse); y += 10) {
            marker = page.findNearestVerseWord(new Point2(page.getWidth() / 2, y));
        }
        // The marker's bounds are converted into the navigator view's frame, the frame in which
        // tapAt measures its point, since the navigator view is the view it is given.
        Bounds ring = page.toRelativeFrame(navigator, marker.toLayout());
        // Empties both queues of started intents, so the await below sees only what the tap
        // starts. The single | evaluates both sides, so each round takes one intent from each
        // queue.
        while (shadowOf(quran).getNextStartedActivityForResult() != null | shadowOf(quran).getNextStartedActivity() != null) {
            // screens opened before
        }
        tapAt(quran, find(quran, AndroidQuranNavigatorView.class, null), (float) ring.getCenter().getX(), (float) ring.getCenter().getY());
        // The menu is started for a result, so its intent comes from that queue and not the plain
        // one.
        Intent menu = await(() -> shadowOf(quran).getNextStartedActivityForResult()).intent;
        return Robolectric.buildActivity(VerseMenuActivity.class, menu).setup().get();
    }

    /** The verse's page (unless the reader shows it), its menu from its marker, and a tap on the item (the menu's arrow pages on to it). */
    public static void verseMenuItem(QuranActivity quran, Verse verse, String item) throws InterruptedException {
        QuranViewFactory navigator = QuranViewFactory.getInstance();
        // The reader moves only when it shows another page, and a second of looper time follows so
        // the move completes before the menu is opened.
        if (!verse.getPage().equals(navigator.contentViewAt(new Point2(1, 1)).getPage())) {
            navigator.navigateToPage(verse.getPage());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        Activity menu = verseMenu(quran, verse);
        // The arrow is tapped until the item is shown, since find matches only shown views; the
        // item must be in the menu for the loop to end.
        while (find(menu, TextView.class, item) == null) {
            tap(menu, find(menu, TextView.class, "\u25B6"));
        }
        tap(menu, find(menu, TextView.class, item));
    }

    /** The activity's window drawn to target/NAME.png (needs @GraphicsMode(NATIVE) on the test). */
    public static File picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A picture with the same name overwrites the earlier file, so each name keeps only its
        // latest screen.
        File out = new File("target/" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
