/*
 * Drives the prayer features end to end under Robolectric. Each test signs a new guest into the
 * reader against a local API server and opens screens from the More tab. It fakes the device's
 * location fixes, geocoder addresses, permission answers, sensors and alarms. Expected times come
 * from the adhan library for the same place and day and are formatted as the screen writes them,
 * so assertions compare against an independent calculation. Robolectric records activity starts
 * without launching them, so helpers build each started screen from its recorded intent and
 * deliver results back by hand.
 */
package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Qibla;
import com.batoulapps.adhan.data.DateComponents;
import com.teldatec.quran.HostGeocoder;
import com.teldatec.quran.R;
import com.teldatec.quran.Ui;

import io.bayan.common.service.location.GeoLocation;
import io.bayan.quran.entity.AzkarCategory;
import io.bayan.quran.prayer.CalculationMethod;
import io.bayan.quran.prayer.Madhhab;
import io.bayan.quran.prayer.PrayerTimesService;
import io.bayan.quran.resource.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import server.ApiServer;

/**
 * Prayer times, their options and reminders, the qibla and athkar, as a new guest reaches them from
 * the reader's More tab, with the place that the device (Robolectric's location manager and the
 * host's geocoder) gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrayerScreensTest {
    /**
     * Latitude first, then longitude, the order in which moveTo and times read the pair.
     */
    private static final double[] MANAMA = {26.2235, 50.5876};
    private static final double[] CAIRO = {30.0444, 31.2357};
    /**
     * Expected times before any options change use these parameters, so the screen's default
     * method must give the same results.
     */
    private static final CalculationParameters MWL = com.batoulapps.adhan.CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters();

    private ApiServer server;
    private QuranActivity quran;
    /**
     * The controller of the last screen opened from More, kept so a test can take that screen
     * through pause, stop and destroy.
     */
    private ActivityController<? extends Activity> shown;

    @Before
    public void signIn() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        quran = Ui.guestToReader("Daily");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the screen's location request receive the fixes that
        // moveTo simulates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void prayerTimesAskForTheLocationAndShowThePlaceAndItsTimes() throws Exception {
        // These are the Timer threads alive before the screen opens, so a later check can tell
        // whether the screen's own thread has ended.
        Set<Thread> timers = timerThreads();
        Activity prayer = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        // The screen asks for permission on opening; the request is kept so the test can answer it
        // later.
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(prayer).getLastRequestedPermission());
        assertNotNull(find(prayer, TextView.class, Strings.Prayer.UPDATING_LOCATION.value()));

        // The user allows, and the device finds Manama
        place("Manama", "Bahrain");
        allow(prayer, asked);
        moveTo(MANAMA);
        await(() -> find(prayer, TextView.class, "Manama"));
        // the place is kept from the address's parts
        GeoLocation saved = PrayerTimesService.getGeoLocation();
        // "Capital" is the state that place() gives every address, so this checks that each part
        // of the address was stored in its own field.
        assertArrayEquals(new String[] {"Bahrain", "Capital", "Manama"}, new String[] {saved.country, saved.state, saved.city});
        // The expected Fajr time is computed for today with the same parameters and written in the
        // same 12-hour form, for example "05:03 AM".
        assertEquals(format(times(MANAMA, MWL, 0).fajr), shown(prayer, Strings.Prayer.PRAYER_FAJR));
        Ui.picture(prayer, "prayer-times");

        // The platform destroys the closed screen, and its countdown's timer thread ends with it
        prayer.finish();
        // finish() alone does not destroy the activity under Robolectric, so the controller drives
        // the lifecycle until onDestroy runs.
        shown.pause().stop().destroy();
        // Passes once no Timer thread remains that was not already alive before the screen opened.
        await(() -> timers.containsAll(timerThreads()) ? true : null);

        // After moving, the screen opened again shows Cairo
        place("Cairo", "Egypt");
        moveTo(CAIRO);
        Activity again = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        await(() -> find(again, TextView.class, "Cairo"));
        assertEquals(format(times(CAIRO, MWL, 0).fajr), shown(again, Strings.Prayer.PRAYER_FAJR));

        // A place with no address is an error
        again.finish();
        // With the address list empty, the geocoder finds nothing for the next fix.
        HostGeocoder.addresses.clear();
        moveTo(new double[] {20, -30});
        Activity atSea = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        // The error is shown in a dialog: the lambda yields null until a dialog exists, then looks
        // in its window for the message.
        await(() -> ShadowDialog.getLatestDialog() == null ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
        // With no address, the place label keeps the current-location text.
        assertNotNull(find(atSea, TextView.class, Strings.Prayer.CURRENT_LOCATION.value()));

        // The user denies the location: the screen's notice tells so
        atSea.finish();
        // Denies the permissions the first request asked for, so the screen finds them not granted
        // when it opens again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked.requestedPermissions);
        Activity denied = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        ShadowActivity.PermissionsRequest ask = await(() -> shadowOf(denied).getLastRequestedPermission());
        // -1 is PackageManager.PERMISSION_DENIED, one entry for each of the two permissions this
        // answer covers.
        denied.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {-1, -1});
        // getGlobalVisibleRect returns true only when some part of the notice is actually on
        // screen.
        assertTrue(await(() -> find(denied, TextView.class, Strings.Prayer.LOCATION_DENIED_NOTICE_MESSAGE.value())).getGlobalVisibleRect(new Rect()));
        Ui.picture(denied, "prayer-denied");
    }

    @Test
    public void egyptianAndHanafiChangeTheTimesShownAndTheAlarms() throws Exception {
        Activity prayer = prayerTimesIn(MANAMA);
        // Indexes 0 to 5 are the alarm buttons in prayer order, so index 3 is asr. Index 6 opens
        // the options and index 7 the qibla.
        Activity asr = openFor(prayer, buttons(prayer).get(3));
        tap(asr, find(asr, CheckBox.class, Strings.Prayer.REMIND_ON_TIME.value()));
        close(prayer, asr);

        Activity options = openFor(prayer, buttons(prayer).get(6));
        // Spinner positions are taken to follow the order of getAll().
        choose(options, R.id.spinner_calculation_method, CalculationMethod.getAll().indexOf(CalculationMethod.EGYPTIAN));
        choose(options, R.id.spinner_madhhab, Madhhab.getAll().indexOf(Madhhab.HANAFI));
        close(prayer, options);

        // The app's Egyptian angles, with the Hanafi asr
        CalculationParameters egyptianHanafi = new CalculationParameters(20d, 18d, com.batoulapps.adhan.CalculationMethod.EGYPTIAN);
        // The Hanafi madhab puts asr later than the default madhab, so the asr check can tell
        // whether the change took effect.
        egyptianHanafi.madhab = com.batoulapps.adhan.Madhab.HANAFI;
        assertEquals(format(times(MANAMA, egyptianHanafi, 0).fajr), shown(prayer, Strings.Prayer.PRAYER_FAJR));
        assertEquals(format(times(MANAMA, egyptianHanafi, 0).asr), shown(prayer, Strings.Prayer.PRAYER_ASR));
        Set<Long> asrs = new HashSet<>();
        // Asr alarms are computed for today and the next six days.
        for (int day = 0; day < 7; day++) {
            asrs.add(times(MANAMA, egyptianHanafi, day).asr.getTime() / 1000);
        }
        // Times already past get no alarm. Seconds are multiplied back to milliseconds before
        // comparing with the clock.
        asrs.removeIf(at -> at * 1000 < System.currentTimeMillis());
        // the screen schedules them once more off the UI thread
        await(() -> asrs.equals(scheduled()) ? asrs : null);
    }

    @Test
    public void remindersScheduleAlarmsThatNotifyWithTheAthanAndComeBackAfterAReboot() throws Exception {
        Activity prayer = prayerTimesIn(MANAMA);
        Activity fajr = openFor(prayer, buttons(prayer).get(0));
        tap(fajr, find(fajr, CheckBox.class, Strings.Prayer.REMIND_ON_TIME.value()));
        close(prayer, fajr);
        Activity asr = openFor(prayer, buttons(prayer).get(3));
        tap(asr, find(asr, CheckBox.class, Strings.Prayer.REMIND_BEFORE_TIME.value()));
        close(prayer, asr);

        // Fajr on time and five minutes before asr, for the coming week
                Set<Long> expected = new HashSet<>();
        // Only times still ahead on days 0 to 6 are kept, because day < 7 rejects day 7.
        for (int day = 0; day < 8; day++) {
            com.batoulapps.adhan.PrayerTimes times = times(MANAMA, MWL, day);
            // "Remind before" is five minutes, 5 × 60000 = 300000 ms, before asr.
            for (long at : new long[] {times.fajr.getTime(), times.asr.getTime() - 5 * 60000}) {
                if (at > System.currentTimeMillis() && day < 7) {
                    // Stored in seconds, the same truncation scheduled() applies to trigger times.
                    expected.add(at / 1000);
                }
            }
        }
        // the screen schedules them once more off the UI thread
        await(() -> expected.equals(scheduled()) ? expected : null);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();

        // An alarm that fires posts its notification with the athan
        alarms.get(0).operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's sound is the athan raw resource, which is checked by the end of its
        // URI.
        assertTrue(String.valueOf(posted.sound).endsWith("/raw/athan_1"));

        // A reboot loses the alarms, and the app sets them again
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // Cancelling every alarm leaves the manager empty, as after a reboot.
            alarmManager().cancel(alarm.operation);
        }
        // The app's boot receiver must rebuild the same alarms from the stored reminders.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(expected, scheduled());
    }

    @Test
    public void qiblaShowsTheDirectionFromThePlaceAndTurnsWithTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's sensor manager has no sensors until these are added, and the compass
        // listens to both.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor field = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(field);

        // Before the location is known the compass has no direction
        Activity prayer = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(prayer).getLastRequestedPermission());
        Activity qibla = openFor(prayer, buttons(prayer).get(7));
        // The readings arrive before any location is known, so the screen still shows the location
        // error.
        sense(sensors, gravity, field, 0, 30);
        assertNotNull(find(qibla, TextView.class, Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
        close(prayer, qibla);

        place("Manama", "Bahrain");
        allow(prayer, asked);
        moveTo(MANAMA);
        await(() -> find(prayer, TextView.class, "Manama"));
        Activity compass = openFor(prayer, buttons(prayer).get(7));
        // The device points north: the arrow points to the qibla's bearing
        sense(sensors, gravity, field, 0, 30);
        // adhan's Qibla gives the bearing to the Kaaba in degrees clockwise from true north.
        double bearing = new Qibla(new Coordinates(MANAMA[0], MANAMA[1])).direction;
        TextView angle = (TextView) compass.findViewById(R.id.text_view_qiblah_angle);
        // The title, a colon, the bearing rounded to whole degrees, then a degree sign.
        assertEquals(String.format(Locale.ENGLISH, "%s: %.0f\u00B0", Strings.Prayer.QIBLA_DIRECTION_TITLE.value(), bearing), angle.getText().toString());
        float north = compass.findViewById(R.id.image_view_qiblah_arrow).getRotation();
        // Turned, the arrow turns the other way
        sense(sensors, gravity, field, 30, 0);
        assertTrue(Math.abs(compass.findViewById(R.id.image_view_qiblah_arrow).getRotation() - north) > 1);
    }

    @Test
    public void athkarShowTheirCategoriesACategorysListAndPageThroughIt() throws Exception {
        Activity athkar = openFromMore(Strings.Athkar.ATHKAR.value());
        tap(athkar, await(() -> find(athkar, TextView.class, AzkarCategory.MORNING.mTitle)));
        Activity list = popover(athkar);
        // Opens one entry of the morning list, found by its title.
        tap(list, await(() -> find(list, TextView.class, "\u0622\u064a\u0629 \u0627\u0644\u0643\u0631\u0633\u064a")));
        Activity pager = popover(list);
        // The pager shows its position as current/total, here the first of three.
        await(() -> find(pager, TextView.class, "1/3"));
        // The Next label carries a trailing arrow mark and the Previous label a leading one, so
        // both are matched with the mark included.
        tap(pager, find(pager, TextView.class, Strings.Common.NEXT.value() + " \u276f"));
        await(() -> find(pager, TextView.class, "2/3"));
        tap(pager, find(pager, TextView.class, "\u276e " + Strings.Common.PREVIOUS.value()));
        await(() -> find(pager, TextView.class, "1/3"));
    }

    /** The popover screen that the reader or the given screen starts. */
    private Activity popover(Activity from) throws Exception {
        // The start may be recorded on the reader or on the given screen, so both are polled, the
        // reader first. Each poll takes the intent off its queue.
        Intent opened = await(() -> {
            Intent next = shadowOf(quran).getNextStartedActivity();
            return next != null ? next : shadowOf(from).getNextStartedActivity();
        });
        // setup() runs create, start and resume on the class the intent names, with that same
        // intent.
        Activity screen = (Activity) Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The device lies flat, its magnetometer reading the given field across and along it, for a while. */
    private static void sense(SensorManager sensors, Sensor gravity, Sensor field, float across, float along) {
        // the compass smooths its readings over many of them
        for (int i = 0; i < 150; i++) {
            // Gravity straight down the z axis means the device lies flat with its face up.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[] {0, 0, 9.8f}).build());
            // The negative z component is the vertical part of the field, and only the x and y
            // components vary between calls.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(field).setValues(new float[] {across, along, -40}).build());
        }
        // Runs work that the listeners posted, so the views show the latest heading.
        ShadowLooper.idleMainLooper();
    }

    /** The prayer times screen from More, the location allowed, at the given place. */
    private Activity prayerTimesIn(double[] place) throws Exception {
        Activity prayer = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(prayer).getLastRequestedPermission());
        // The geocoder always answers Manama here, and the wait below looks for that name.
        place("Manama", "Bahrain");
        allow(prayer, asked);
        moveTo(place);
        await(() -> find(prayer, TextView.class, "Manama"));
        return prayer;
    }

    /** The icon buttons of the prayer screen: the six alarms, then options and qibla. */
    private static List<Button> buttons(Activity prayer) {
        List<Button> found = new ArrayList<>();
        collect(prayer.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<Button> found) {
        // Only shown buttons with no text are counted as icon buttons. The walk is depth-first in
        // child order, so the list follows the layout's order.
        if (view instanceof Button && view.isShown() && ((Button) view).getText().length() == 0) {
            found.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** The screen that a tap on the control starts. */
    private static Activity openFor(Activity from, View control) throws Exception {
        tap(from, control);
        // peek leaves the entry in place, so close can take the same intent later to route the
        // result.
        Intent opened = await(() -> shadowOf(from).peekNextStartedActivityForResult()).intent;
        Activity screen = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The user leaves the screen; its result goes back to the one that started it. */
    private static void close(Activity to, Activity screen) {
        screen.finish();
        // This takes the entry that openFor peeked, which holds the intent the result must be
        // paired with.
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        // receiveResult calls the starting activity's onActivityResult with the request code of
        // that start.
        shadowOf(to).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private static void choose(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Lets the selection listener, which runs through the looper, apply the change.
        ShadowLooper.idleMainLooper();
    }

    /** The times of the alarms set, to the second. */
    private static Set<Long> scheduled() {
        Set<Long> times = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Milliseconds are truncated to seconds, so expected sets must be truncated the same
            // way.
            times.add(alarm.getTriggerAtMs() / 1000);
        }
        return times;
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The time shown beside the prayer's name. */
    private static String shown(Activity prayer, Strings.Prayer name) {
        TextView label = find(prayer, TextView.class, name.value());
        ViewGroup row = (ViewGroup) label.getParent();
        // The time is the view right after the label in the same row.
        return String.valueOf(((TextView) row.getChildAt(row.indexOfChild(label) + 1)).getText());
    }

    /** The times at the place, the given number of days from today. */
    private static com.batoulapps.adhan.PrayerTimes times(double[] place, CalculationParameters params, int days) {
        Calendar day = Calendar.getInstance();
        // Adding to DAY_OF_YEAR rolls over the ends of months and years.
        day.add(Calendar.DAY_OF_YEAR, days);
        // Calendar.MONTH counts from 0, while DateComponents counts from 1.
        return new com.batoulapps.adhan.PrayerTimes(new Coordinates(place[0], place[1]),
                new DateComponents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), params);
    }

    /** A time as the screen writes it. */
    private static String format(Date time) {
        // Hours in 12-hour form with AM or PM in the default locale, matching the screen's text.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(time);
    }

    /** The address that the device's geocoder finds for the next fix: a formatted line and its parts. */
    private static void place(String city, String country) {
        HostGeocoder.addresses.clear();
        // The arguments are the formatted line, the city, the state and the country.
        HostGeocoder.addresses.add(HostGeocoder.address("Government Avenue, " + city + ", " + country, city, "Capital", country));
    }

    /** A tap on More, then on the row that names the screen, which the reader then starts. */
    private Activity openFromMore(String row) throws Exception {
        tap(quran, find(quran, TextView.class, "More"));
        tap(quran, await(() -> find(quran, TextView.class, row)));
        // This takes the start off the reader's queue, so later calls see only newer starts.
        Intent opened = shadowOf(quran).getNextStartedActivity();
        // Kept in the shown field so the first test can destroy this screen through its
        // controller.
        shown = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        ShadowLooper.idleMainLooper();
        return shown.get();
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number.
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /** The user allows what the screen asked for; the platform hands the answer to the activity. */
    private static void allow(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED, so every permission counts as
        // granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
    }

    /** The device's location provider reports a new fix. */
    private static void moveTo(double[] place) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place[0]);
        fix.setLongitude(place[1]);
        // Setting the time to now keeps the fix from being treated as stale.
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix goes to the registered listeners and becomes the provider's last known location.
        shadowOf(locations).simulateLocation(fix);
    }
}
