package com.teldatec.controllers.activities;

import static com.teldatec.quran.Ui.await;
import static com.teldatec.quran.Ui.find;
import static com.teldatec.quran.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.data.DateComponents;
import com.teldatec.quran.HostGeocoder;
import com.teldatec.quran.Ui;

import io.bayan.quran.resource.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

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
    private static final double[] MANAMA = {26.2235, 50.5876};
    private static final double[] CAIRO = {30.0444, 31.2357};

    private ApiServer server;
    private QuranActivity quran;

    @Before
    public void signIn() throws Exception {
        Ui.resetStatics();
        server = ApiServer.start(8089);
        quran = Ui.guestToReader("Daily");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        server.stop();
        Ui.resetStatics();
    }

    @Test
    public void prayerTimesAskForTheLocationAndShowThePlaceAndItsTimes() throws Exception {
        Activity prayer = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        ShadowActivity.PermissionsRequest asked = await(() -> shadowOf(prayer).getLastRequestedPermission());
        assertNotNull(find(prayer, TextView.class, Strings.Prayer.UPDATING_LOCATION.value()));

        // The user allows, and the device finds Manama
        place("Manama", "Bahrain");
        allow(prayer, asked);
        moveTo(MANAMA);
        await(() -> find(prayer, TextView.class, "Manama"));
        assertEquals(fajr(MANAMA, CalculationMethod.MUSLIM_WORLD_LEAGUE), fajrShown(prayer));
        Ui.picture(prayer, "prayer-times");

        // After moving, the screen opened again shows Cairo
        prayer.finish();
        place("Cairo", "Egypt");
        moveTo(CAIRO);
        Activity again = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        await(() -> find(again, TextView.class, "Cairo"));
        assertEquals(fajr(CAIRO, CalculationMethod.MUSLIM_WORLD_LEAGUE), fajrShown(again));

        // A place with no address is an error
        again.finish();
        HostGeocoder.addresses.clear();
        moveTo(new double[] {20, -30});
        Activity atSea = openFromMore(Strings.Prayer.PRAYER_TIMES.value());
        await(() -> ShadowDialog.getLatestDialog() == null ? null
                : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, Strings.Prayer.LOCATION_ERROR_MESSAGE.value()));
        assertNotNull(find(atSea, TextView.class, Strings.Prayer.CURRENT_LOCATION.value()));
    }

    /** The address that the device's geocoder finds for the next fix: a formatted line and its parts. */
    private static void place(String city, String country) {
        HostGeocoder.addresses.clear();
        HostGeocoder.addresses.add(HostGeocoder.address("Government Avenue, " + city + ", " + country, city, "Capital", country));
    }

    /** The time shown beside Fajr. */
    private static String fajrShown(Activity prayer) {
        TextView fajr = find(prayer, TextView.class, Strings.Prayer.PRAYER_FAJR.value());
        ViewGroup row = (ViewGroup) fajr.getParent();
        return String.valueOf(((TextView) row.getChildAt(row.indexOfChild(fajr) + 1)).getText());
    }

    /** Today's Fajr at the place by the given method, as the screen writes it. */
    private static String fajr(double[] place, CalculationMethod method) {
        Calendar today = Calendar.getInstance();
        Date fajr = new com.batoulapps.adhan.PrayerTimes(new Coordinates(place[0], place[1]),
                new DateComponents(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                method.getParameters()).fajr;
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(fajr);
    }

    /** A tap on More, then on the row that names the screen, which the reader then starts. */
    private Activity openFromMore(String row) throws Exception {
        tap(quran, find(quran, TextView.class, "More"));
        tap(quran, await(() -> find(quran, TextView.class, row)));
        Intent opened = shadowOf(quran).getNextStartedActivity();
        Activity screen = (Activity) Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The user allows what the screen asked for; the platform hands the answer to the activity. */
    private static void allow(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
    }

    /** The device's location provider reports a new fix. */
    private static void moveTo(double[] place) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place[0]);
        fix.setLongitude(place[1]);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
    }
}
