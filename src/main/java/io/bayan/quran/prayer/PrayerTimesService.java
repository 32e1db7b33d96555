/*
 * Turns the saved location and calculation settings into daily prayer slots, finds the slot in
 * progress, and keeps a week of prayer reminder alarms in step with the user's settings. Location,
 * method and madhhab are read from UserSettings, and getCalculationParams converts method and
 * madhhab into library parameters cached in calculationParams, shared by every later calculation.
 * createPrayerInstance combines those parameters with the location and a date; getPrayerTimes
 * turns two consecutive days of library results into six PrayerTime slots, and getNextPrayer and
 * scheduleAlarms build on it. Alarms are stored as Alarm records and registered with the alarm
 * service under the record's id, which is how removePrayerAlarms finds and cancels them.
 */
package io.bayan.quran.prayer;

import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Qibla;

import io.bayan.common.entity.Entity;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.listener2.AlarmData;
import io.bayan.common.service.location.GeoLocation;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.DateUtils;
import io.bayan.common.util.DateValue;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Alarm;
import io.bayan.quran.entity.ReminderType;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.notification2.AthanSound;
import io.bayan.quran.service.notification2.NotificationType;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Prayer service, responsible for providing prayer times
 */
public final class PrayerTimesService {

    /**
     * Singleton instance of prayer time service
     */
    private static PrayerTimesService instance = new PrayerTimesService();

    /**
     * Calculation parameters instance which defines the needed parameters to calculate prayer times
     */
    public CalculationParameters calculationParams;

    /**
     * Indexed from zero in calendar order, so a month number from 1 to 12 maps to index month - 1.
     */
    public List<Strings.Prayer> lunarMonths = Arrays.asList(
            Strings.Prayer.MONTH_MUHARRAM,
            Strings.Prayer.MONTH_SAFAR,
            Strings.Prayer.MONTH_RABII,
            Strings.Prayer.MONTH_RABIII,
            Strings.Prayer.MONTH_JUMADAI,
            Strings.Prayer.MONTH_JUMADAII,
            Strings.Prayer.MONTH_RAJAB,
            Strings.Prayer.MONTH_SHAABAN,
            Strings.Prayer.MONTH_RAMADAN,
            Strings.Prayer.MONTH_SHAWWAL,
            Strings.Prayer.MONTH_THULQIAADAH,
            Strings.Prayer.MONTH_THULHIJJA
    );

    /**
     * Private constructor to prevent instantiation
     */
    private PrayerTimesService() {
        // Prevent instantiation
    }

    /**
     * {@link #instance}
     *
     * @return {@link #instance}
     */
    public static PrayerTimesService getInstance() {
        // Created eagerly with the class, so this never returns null.
        return instance;
    }

    /**
     * Read straight from settings on each call; null means no location has been saved, in which
     * case getPrayerTimes returns null.
     */
    public static GeoLocation getGeoLocation() {
        return UserSettings.getInstance().getPrayerTimesGeoLocation();
    }

    /**
     * A null location is logged and ignored, leaving any previously saved location in place. The
     * JSON wraps the fields under the GeoLocation simple class name.
     */
    public static void saveGeoLocation(GeoLocation geoLocation) {
        UserSettings userSettings = UserSettings.getInstance();
        if (geoLocation == null) {
            Logger.error("Can not save geo location to user preference with null value!");
        } else {
            Map<String, Object> geoLocationMap = new HashMap<>();
            geoLocationMap.put("longitude", geoLocation.longitude);
            geoLocationMap.put("latitude", geoLocation.latitude);
            geoLocationMap.put("country", geoLocation.country);
            geoLocationMap.put("state", geoLocation.state);
            geoLocationMap.put("city", geoLocation.city);
            String json = ServiceRegistry.services.getJsonCodec().encodeMap(
                    MapUtils.mapOf(GeoLocation.class.getSimpleName(), geoLocationMap));
            // Only the stored location changes here; neither calculationParams, which holds no
            // location, nor any scheduled alarm is touched, so new alarms need a separate call to
            // scheduleAlarms.
            userSettings.setString("prayerTimesSelectedGeoLocation", json);
        }
    }

    /**
     * getCalculationParams treats a null result from here as a failure and builds no parameters.
     */
    public static CalculationMethod getCalculationMethod() {
        // Falls back to MUSLIM_WORLD_LEAGUE when the setting is absent. The preference key is
        // spelled as stored and must not be corrected, or saved choices will be lost.
        return CalculationMethod.fromId(UserSettings.getInstance().getLong("prayerTimesSelectedCalcultationMethod", CalculationMethod.MUSLIM_WORLD_LEAGUE.getId()));
    }

    /**
     * As with the method, getCalculationParams logs and gives up when this returns null.
     */
    public static Madhhab getCalculationMadhhab() {
        // Falls back to SHAFI when the setting is absent. The key spelling must stay as it is so
        // that existing settings are still read.
        return Madhhab.fromId(UserSettings.getInstance().getLong("prayerTimesSelectedCalcultationMathhab", Madhhab.SHAFI.getId()));
    }

    /**
     * Get prayer times for the given date
     *
     * @param day Calendar day for the prayer times object
     * @return Prayer times for the given day
     */
    public final PrayerTimes getPrayerTimes(DateValue day) {
        // Stays null when no location is saved or either calculator cannot be built, so callers
        // must handle a null result.
        PrayerTimes prayerTimes = null;
        // The location is only tested for presence here; createPrayerInstance reads it again to
        // build the coordinates.
        GeoLocation prayerTimesGeoLocation = UserSettings.getInstance().getPrayerTimesGeoLocation();
        if (prayerTimesGeoLocation != null) {
            com.batoulapps.adhan.PrayerTimes today = createPrayerInstance(day);
            // Tomorrow's calculator is needed because Isha runs until the next day's Fajr.
            com.batoulapps.adhan.PrayerTimes tomorrow = createPrayerInstance(day.nextDay());
            // When either day cannot be built, no partial result is returned and the whole call
            // yields null.
            if (today != null && tomorrow != null) {
                // Filled in the declaration order of PrayerSlot, and each slot ends where the next
                // one starts.
                Map<PrayerSlot, PrayerTime> times = new EnumMap<>(PrayerSlot.class);
                for (PrayerSlot slot : PrayerSlot.values()) {
                    Date startTime = null;
                    Date endTime = null;
                    // Every PrayerSlot needs a case here, since endTime is used below without a
                    // null check.
                    switch (slot) {
                        case FAJR:
                            startTime = today.fajr;
                            endTime = today.sunrise;
                            break;
                        case SHUROUQ:
                            startTime = today.sunrise;
                            endTime = today.dhuhr;
                            break;
                        case DHUHR:
                            startTime = today.dhuhr;
                            endTime = today.asr;
                            break;
                        case ASR:
                            startTime = today.asr;
                            endTime = today.maghrib;
                            break;
                        case MAGHRIB:
                            startTime = today.maghrib;
                            endTime = today.isha;
                            break;
                        case ISHA:
                            startTime = today.isha;
                            endTime = tomorrow.fajr;
                            break;
                    }
                    // Each end is pulled back one second so it does not overlap the next slot's
                    // start. For example, a Dhuhr that the next slot starts at 15:30:00 ends at
                    // 15:29:59.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(endTime);
                    calendar.add(Calendar.SECOND, -1);
                    endTime = calendar.getTime();
                    // The slot keeps the requested day even for ISHA, whose end falls on the
                    // following day.
                    PrayerTime prayer = new PrayerTime(slot, day, startTime, endTime);
                    times.put(slot, prayer);
                }

                prayerTimes = new PrayerTimes(day, times);
            }
        }
        return prayerTimes;
    }

    /**
     * Get prayer times for today
     *
     * @return Prayer times for today
     */
    public final PrayerTimes getTodayPrayerTimes() {
        // Nothing about a day's times is cached, so each call recalculates from the current
        // settings; only the calculation parameters are reused.
        return getPrayerTimes(DateValue.now());
    }

    /**
     * Get prayer times for tomorrow
     *
     * @return Prayer times for tomorrow
     */
    private PrayerTimes getTomorrowPrayerTimes() {
        // Called only once today's Isha has ended, to look for tomorrow's current slot.
        return getPrayerTimes(DateValue.now().nextDay());
    }

    /**
     * Get the current prayer time, looking at yesterday's times before today's Fajr
     * and at tomorrow's times after today's Isha
     *
     * @return The current prayer time, or null if none is found
     */
    public final PrayerTime getNextPrayer() {
        // The lookup order is today first, then yesterday before today's Fajr, then tomorrow after
        // today's Isha end.
        PrayerTimes todayPrayerTimes = getTodayPrayerTimes();
        // Stays null when no location is saved, or when no slot of the days checked contains the
        // current moment.
        PrayerTime nextPrayer = null;
        if (todayPrayerTimes != null) {
            Collection<PrayerTime> allTimes = todayPrayerTimes.getAllTimes();
            for (PrayerTime prayer : allTimes) {
                // Whether a slot is current is decided by PrayerTime itself; the first match in
                // getAllTimes order wins.
                if (prayer.isCurrent()) {
                    nextPrayer = prayer;
                    break;
                }
            }
            if (nextPrayer == null) {
                PrayerTime fajrPrayer = todayPrayerTimes.getFajrTime();
                // Before today's Fajr, the current slot is yesterday's Isha, which runs until
                // today's Fajr.
                if (fajrPrayer.isUpcoming()) {
                    // Yesterday is derived from the clock again rather than from todayPrayerTimes,
                    // so the two refer to adjacent days unless midnight passes between the calls.
                    Calendar calendar = DateUtils.toCalendar(DateValue.now());
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    PrayerTimes yesterdayPrayerTimes = getPrayerTimes(DateUtils.fromCalendar(calendar));
                    // This assumes yesterday's times exist whenever today's do, because both
                    // depend on the same saved location.
                    Collection<PrayerTime> yesterdayAllTimes = yesterdayPrayerTimes.getAllTimes();
                    for (PrayerTime prayer : yesterdayAllTimes) {
                        if (prayer.isCurrent()) {
                            nextPrayer = prayer;
                            break;
                        }
                    }
                }
                if (nextPrayer == null) {
                    PrayerTime ishaPrayer = todayPrayerTimes.getIshaTime();
                    // now is taken after the lookups above, so it can be slightly later than the
                    // moments the slots were tested against.
                    Date now = new Date();
                    // The next day's slots are tried only when now has passed Isha's end, which is
                    // one second before tomorrow's Fajr.
                    if (now.after(ishaPrayer.endTime)) {
                        PrayerTimes tomorrowPrayerTimes = getTomorrowPrayerTimes();
                        Collection<PrayerTime> tomorrowAllTimes = tomorrowPrayerTimes.getAllTimes();
                        for (PrayerTime prayer : tomorrowAllTimes) {
                            if (prayer.isCurrent()) {
                                nextPrayer = prayer;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return nextPrayer;
    }

    /**
     * Remove all the system alarms associated with prayer times
     */
    public final void removePrayerAlarms() {
        // Both reminder types are cleared, so scheduling again never duplicates alarms.
        List<Alarm> alarmList = Alarm.findByAlarmType(ReminderType.PRAYER_BEFORE_TIME);
        // The before-time alarms are cleared first, then the on-time ones; the order does not
        // matter because each alarm is cancelled by its own id.
        for (Alarm alarm : alarmList) {
            removeAlarm(alarm);
        }
        alarmList = Alarm.findByAlarmType(ReminderType.PRAYER_ON_TIME);
        for (Alarm alarm : alarmList) {
            removeAlarm(alarm);
        }
    }

    /**
     * Schedule alarms for prayer times
     */
    public static void scheduleAlarms() {

        // Existing prayer alarms are cleared first, so each run replaces the whole set rather than
        // adding to it.
        instance.removePrayerAlarms();

        // The seven days start at today, so today's remaining prayers are included; with no saved
        // location every day gives null, and the null check below skips them.
        DateValue today = DateValue.now();
        List<PrayerTimes> prayerTimesList = new ArrayList<>();
        // Generate times for the next seven days
        for (int i = 0; i < 7; i++) {
            Calendar calendar = DateUtils.toCalendar(today);
            // Each offset is added to a fresh copy of today, giving offsets 0 to 6; Calendar rolls
            // over months and years, so 31 December plus 1 becomes 1 January.
            calendar.add(Calendar.DAY_OF_YEAR, i);
            prayerTimesList.add(instance.getPrayerTimes(DateUtils.fromCalendar(calendar)));
        }

        // Schedule alarms for today forward
        if (!ListUtils.isEmpty(prayerTimesList)) {
            for (PrayerTimes prayerTimes : prayerTimesList) {
                if (prayerTimes != null) {
                    Collection<PrayerTime> allTimes = prayerTimes.getAllTimes();
                    if (!CollectionUtils.isEmpty(allTimes)) {
                        for (PrayerTime prayer : allTimes) {
                            // Only prayers that have not started yet are considered.
                            if (prayer.isUpcoming()) {
                                // The current user is looked up for each upcoming prayer; with no
                                // user, nothing is scheduled for that prayer and an error is
                                // logged every time.
                                User currentUser = User.getCurrentUser();
                                if (currentUser == null) {
                                    Logger.error("Current user is null!");
                                } else {
                                    if (prayer != null) {
                                        // All prayer alarms share this key and this data map, so
                                        // only the alarm id tells them apart.
                                        String userAlarmKey = Strings.Prayer.PRAYER_TIMES.value();
                                        Map<String, String> data = new HashMap<>();
                                        data.put("type", NotificationType.PRAYER_TIMES.name());
                                        data.put("userId", String.valueOf(currentUser.getId()));
                                        // One now serves both reminder checks of this prayer.
                                        Date now = new Date();
                                        // Add on time reminder for the current prayer
                                        if (UserSettings.getInstance().isRemindOnTimeEnabled(prayer.prayer)) {
                                            // getFileName is called on this sound below, so
                                            // settings must give a sound whenever the on-time
                                            // reminder is enabled.
                                            AthanSound onTimeSound = UserSettings.getInstance().getRemindOnTimeSound(prayer.prayer);
                                            Date onTime = prayer.startTime;
                                            // This guards against a start time that passes between
                                            // the isUpcoming check and now.
                                            if (onTime.after(now)) { // Make sure that on time alarm is upcoming
                                                // The record is saved before the system alarm is
                                                // built, so that alarm.getId() below refers to the
                                                // stored record.
                                                Alarm alarm = new Alarm();
                                                alarm.setAlarmType(ReminderType.PRAYER_ON_TIME);
                                                alarm.setItemId(prayer.key);
                                                alarm.setTime(onTime);
                                                alarm.save(Entity.EMPTY);

                                                // The template takes only the prayer's display name
                                                // here; Locale.ENGLISH fixes the formatting whatever
                                                // the device locale.
                                                String onTimeMessage = String.format(Locale.ENGLISH, Strings.Prayer.NOTIFICATION_PRAYER_ON_TIME_MESSAGE.value(), prayer.prayer.getDisplayName().value());
                                                // The saved alarm's id keeps each system alarm apart
                                                // and lets removePrayerAlarms cancel it.
                                                AlarmData alarmData = new AlarmData(alarm.getId(), userAlarmKey, onTimeMessage, onTimeSound.getFileName(), onTime, data);
                                                // Schedule the alarm with the alarm service
                                                ServiceRegistry.services.getAlarmService().schedule(alarmData);
                                            }
                                        }
                                        // Add before time reminder for the current prayer
                                        if (UserSettings.getInstance().isRemindBeforeTimeEnabled(prayer.prayer)) {
                                            AthanSound beforeTimeSound = UserSettings.getInstance().getRemindBeforeTimeSound(prayer.prayer);
                                            // The duration must be non-null when the reminder is
                                            // enabled, since it is unboxed in the minute
                                            // arithmetic below.
                                            Long duration = UserSettings.getInstance().getRemindBeforeTimeDuration(prayer.prayer);
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTime(prayer.startTime);
                                            // The duration is in minutes and is negated. For
                                            // example, a start of 05:00 with duration 15 gives an
                                            // alarm at 04:45.
                                            calendar.add(Calendar.MINUTE, (int) (-1 * duration));
                                            Date beforeTime = calendar.getTime();
                                            String beforeTimeMessage;
                                            // A before-time reminder can fall in the past even
                                            // when the prayer itself is still upcoming. Such
                                            // reminders are skipped.
                                            if (beforeTime.after(now)) { // Make sure that before time alarm is upcoming
                                                Alarm alarm = new Alarm();
                                                alarm.setAlarmType(ReminderType.PRAYER_BEFORE_TIME);
                                                alarm.setItemId(prayer.key);
                                                alarm.setTime(beforeTime);
                                                alarm.save(Entity.EMPTY);

                                                // The template takes the duration in minutes first,
                                                // then the prayer's name; Locale.ENGLISH keeps the
                                                // number in Western digits whatever the device
                                                // locale.
                                                beforeTimeMessage = String.format(Locale.ENGLISH, Strings.Prayer.NOTIFICATION_PRAYER_BEFORE_TIME_MESSAGE.value(), duration, prayer.prayer.getDisplayName().value());
                                                AlarmData alarmData = new AlarmData(
                                                        alarm.getId(),
                                                        userAlarmKey,
                                                        beforeTimeMessage,
                                                        beforeTimeSound.getFileName(),
                                                        beforeTime,
                                                        data);
                                                // Schedule the alarm with the alarm service
                                                ServiceRegistry.services.getAlarmService().schedule(alarmData);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Remove the alarm from the system and the database
     *
     * @param alarm Alarm to remove
     */
    private static void removeAlarm(Alarm alarm) {
        // A null alarm is ignored, so lists with null entries do not stop the removal.
        if (alarm != null) {
            long alarmId = alarm.getId();
            // The system alarm is cancelled before the stored record is deleted, both by the same
            // id.
            ServiceRegistry.services.getAlarmService().cancel(alarmId);
            alarm.delete();
        }
    }

    /**
     * Get the calculation parameters based on user defined settings
     *
     * @return Calculation parameters based on user defined settings
     */
    private synchronized CalculationParameters getCalculationParams() {
        // Computed once and then cached; the options screen clears it when the method or madhhab
        // changes.
        if (calculationParams != null) {
            // Until the field is cleared from outside, a changed method or madhhab in settings has
            // no effect on any calculation.
            return calculationParams;
        } else {
            if (instance == null) {
                Logger.error("Preyer service is null!");
                return null;
            }
            // The method is synchronized on the instance, so when two threads ask at once the
            // second sees the parameters the first cached.
            CalculationMethod calculationMethod = getCalculationMethod();
            if (calculationMethod == null) {
                Logger.error("Calcultation method is null!");
                return null;
            } else {
                // Convert app prayer calculation method to the internal calculation method
                com.batoulapps.adhan.CalculationMethod method;
                // An unmatched app method falls back to MUSLIM_WORLD_LEAGUE, so the next switch
                // never reaches its default case.
                switch (calculationMethod) {
                    case KUWAIT:
                        method = com.batoulapps.adhan.CalculationMethod.KUWAIT;
                        break;
                    case EGYPTIAN:
                        method = com.batoulapps.adhan.CalculationMethod.EGYPTIAN;
                        break;
                    case KARACHI:
                        method = com.batoulapps.adhan.CalculationMethod.KARACHI;
                        break;
                    case GULF:
                        // The app's GULF choice maps to the library's DUBAI method.
                        method = com.batoulapps.adhan.CalculationMethod.DUBAI;
                        break;
                    case QATAR:
                        method = com.batoulapps.adhan.CalculationMethod.QATAR;
                        break;
                    case UMM_AL_QURA:
                        method = com.batoulapps.adhan.CalculationMethod.UMM_AL_QURA;
                        break;
                    case NORTH_AMERICA:
                        method = com.batoulapps.adhan.CalculationMethod.NORTH_AMERICA;
                        break;
                    case MUSLIM_WORLD_LEAGUE:
                        method = com.batoulapps.adhan.CalculationMethod.MUSLIM_WORLD_LEAGUE;
                        break;
                    case MOON_SIGHTING_COMMITTEE:
                        method = com.batoulapps.adhan.CalculationMethod.MOON_SIGHTING_COMMITTEE;
                        break;
                    default:
                        method = com.batoulapps.adhan.CalculationMethod.MUSLIM_WORLD_LEAGUE;
                        break;
                }
                // Get the parameters for the calculation method
                CalculationParameters tempCalculationParams;
                // The first argument is the Fajr angle and the second the Isha angle, in degrees;
                // for MUSLIM_WORLD_LEAGUE, 18 and 17.
                switch (method) {
                    case MUSLIM_WORLD_LEAGUE:
                        tempCalculationParams = new CalculationParameters(18d, 17d, method);
                        break;
                    case EGYPTIAN:
                        tempCalculationParams = new CalculationParameters(20d, 18d, method);
                        break;
                    case KARACHI:
                        tempCalculationParams = new CalculationParameters(18d, 18d, method);
                        break;
                    case UMM_AL_QURA:
                        // A value of 90 is passed in place of a second angle for this method, as
                        // also for DUBAI (the app's GULF) and QATAR.
                        tempCalculationParams = new CalculationParameters(18.5d, 90, method);
                        break;
                    case DUBAI:
                        // The literal 90 is an int, unlike the double second arguments of the
                        // other cases, so Java picks the constructor overload that takes an int in
                        // that place.
                        tempCalculationParams = new CalculationParameters(19.5d, 90, method);
                        break;
                    case MOON_SIGHTING_COMMITTEE:
                        tempCalculationParams = new CalculationParameters(18d, 18d, method);
                        break;
                    case NORTH_AMERICA:
                        tempCalculationParams = new CalculationParameters(15d, 15d, method);
                        break;
                    case KUWAIT:
                        tempCalculationParams = new CalculationParameters(18d, 17.5d, method);
                        break;
                    case QATAR:
                        tempCalculationParams = new CalculationParameters(18d, 90, method);
                        break;
                    case OTHER:
                        tempCalculationParams = new CalculationParameters(0d, 0d, method);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid CalculationMethod");
                }
                Madhhab mathhab = getCalculationMadhhab();
                if (mathhab == null) {
                    Logger.error("CalculationMathhab is null!");
                    return null;
                } else {
                    // Any other madhhab value leaves madhab at whatever CalculationParameters sets by default.
                    switch (mathhab) {
                        case HANAFI:
                            tempCalculationParams.madhab = com.batoulapps.adhan.Madhab.HANAFI;
                            break;
                        case SHAFI:
                            tempCalculationParams.madhab = com.batoulapps.adhan.Madhab.SHAFI;
                            break;
                    }
                    // Only a fully built result is cached. Failure paths return null and leave the
                    // cache empty, so they are retried on the next call.
                    calculationParams = tempCalculationParams;
                    return calculationParams;
                }
            }
        }
    }

    /**
     * Get the prayer times calculator object for the given date and the device location
     *
     * @param day Calendar day for prayer times instance
     * @return Prayer times calculator object to get the times for the given date
     */
    private com.batoulapps.adhan.PrayerTimes createPrayerInstance(DateValue day) {
        // Null is returned for a null day, a missing location or missing parameters, each case
        // logged; getPrayerTimes treats any null here as no result.
        com.batoulapps.adhan.PrayerTimes prayerInstance = null;

        if (day == null) {
            Logger.error("Calendar day is null!");
        } else {
            GeoLocation prayerTimesGeoLocation = UserSettings.getInstance().getPrayerTimesGeoLocation();
            if (prayerTimesGeoLocation == null) {
                Logger.warn("Can not create prayer instance because Geo location is null!");
            } else {
                // Encapsulate the coordinates to create prayer times Calculator object
                Coordinates coordinates = new Coordinates(prayerTimesGeoLocation.latitude, prayerTimesGeoLocation.longitude);
                // Get the Java Date instance for the given date
                Date date = DateUtils.toCalendar(day).getTime();
                // Use Java Date instance to create the calculation date components
                Calendar calendar = GregorianCalendar.getInstance();
                // The year, month and day below are read in the device's default time zone, so the
                // calculation date follows the local calendar day.
                calendar.setTime(date);
                // Calendar months start at 0, so one is added to target the desired month. For
                // example, a March date gives YEAR, 3, and DAY_OF_MONTH.
                com.batoulapps.adhan.data.DateComponents calendarDate = new com.batoulapps.adhan.data.DateComponents(
                        calendar.get(Calendar.YEAR),
                        // Date calendar starts from 0, add 1 to target the desired month
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Get parameters for calculating prayer times
                CalculationParameters params = getCalculationParams();
                if (params == null) {
                    Logger.error("Calculation parameters instance is null!");
                } else {
                    // The times that getPrayerTimes reads from this object are set once it is
                    // constructed for that date and place.
                    prayerInstance = new com.batoulapps.adhan.PrayerTimes(coordinates, calendarDate, params);
                }
            }
        }

        return prayerInstance;
    }

    /**
     * Get the angle to Qibla based on the geo location
     *
     * @param geoLocation Geo location to get the Qibla from
     * @return Angle to Qibla from the north direction
     */
    public static double getQiblaDirection(GeoLocation geoLocation) {
        // The geoLocation must not be null, because it is dereferenced directly.
        Coordinates coordinates = new Coordinates(geoLocation.latitude, geoLocation.longitude);
        // The direction is in degrees clockwise from north, so 0 means north and 90 means east.
        Qibla qibla = new Qibla(coordinates);
        return qibla.direction;
    }
}
