/*
 * Checks the prayer-times service in two ways: the times it gives for a day at the saved place
 * must match the adhan library's own calculation, and scheduleAlarms must leave exactly one alarm
 * for each upcoming enabled reminder. Before each test, setUp starts the ApiServer, makes a fresh
 * install, signs a guest in and saves the place. tearDown stops the server after every test, even
 * a failed one, so the next setUp can start it again.
 */
package io.bayan.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;

import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.data.DateComponents;

import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.util.DateValue;
import io.bayan.quran.app.ServicesTestSupport;
import io.bayan.quran.user.UserSettings;

import io.bayan.common.util.DateUtils;

import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PrayerTimesServiceTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(8089);
        ServicesTestSupport.freshInstall();
        ServicesTestSupport.signInAsGuest();
        // Every lookup below uses this place; the first test builds its Coordinates from the same
        // two numbers, but in the other order.
        PrayerTimesService.saveGeoLocation(new GeoLocation(39.8262, 21.4225, "SA", null, "Mecca"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void prayerTimesOfAPlaceAndDateComeFromTheCalculation() {
        PrayerTimes times = PrayerTimesService.getInstance().getPrayerTimes(new DateValue(2026, 12, 14));
        // The reference comes straight from the library with the Muslim World League parameters,
        // so matching fajr and isha ties the service to that method's results.
        com.batoulapps.adhan.PrayerTimes adhan = new com.batoulapps.adhan.PrayerTimes(new Coordinates(21.4225, 39.8262),
                new DateComponents(2026, 12, 14),
                com.batoulapps.adhan.CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
        // adhan keeps the milliseconds of the moment it runs: compare to the second
        assertEquals(adhan.fajr.getTime() / 1000, times.timesByPrayer.get(PrayerSlot.FAJR).startTime.getTime() / 1000);
        assertEquals(adhan.isha.getTime() / 1000, times.timesByPrayer.get(PrayerSlot.ISHA).startTime.getTime() / 1000);
        // Asr ends one second before maghrib starts: with maghrib in second N, Asr's end must fall
        // in second N - 1.
        assertEquals(adhan.maghrib.getTime() / 1000 - 1, times.timesByPrayer.get(PrayerSlot.ASR).endTime.getTime() / 1000);
    }

    @Test
    public void upcomingPrayersGetAlarmsForTheEnabledReminders() {
        Map<PrayerSlot, Boolean> onTime = new EnumMap<>(PrayerSlot.class);
        onTime.put(PrayerSlot.DHUHR, true);
        // Only the dhuhr slot is in the map, so an alarm for any other prayer would break the
        // counts below.
        UserSettings.getInstance().setRemindEnabledMap(onTime, true);
        PrayerTimesService.scheduleAlarms();
        // a second run replaces the first run's alarms
        PrayerTimesService.scheduleAlarms();

        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = Shadows.shadowOf(alarms).getScheduledAlarms();
        assertFalse(scheduled.isEmpty());
        Set<Long> dhuhrs = new HashSet<>();
        // Expected alarms are the dhuhr of today and of the six days after, in whole seconds, each
        // kept only while still ahead of now; if today's dhuhr has passed, six remain.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            long dhuhr = PrayerTimesService.getInstance().getPrayerTimes(DateUtils.fromCalendar(day))
                    .timesByPrayer.get(PrayerSlot.DHUHR).startTime.getTime();
            if (dhuhr > System.currentTimeMillis()) {
                dhuhrs.add(dhuhr / 1000);
            }
        }
        // one alarm for each upcoming dhuhr of the week, none replacing another
        assertEquals(dhuhrs.size(), scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each alarm must still lie ahead and land on one of the expected dhuhr seconds.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            assertTrue(dhuhrs.contains(alarm.getTriggerAtMs() / 1000));
        }
    }
}
