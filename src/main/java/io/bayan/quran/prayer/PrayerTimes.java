/*
 * Groups one day's prayer times and looks each one up by slot in the map given to the constructor.
 */
package io.bayan.quran.prayer;

import io.bayan.common.util.DateValue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class PrayerTimes
{
    public PrayerTimes(DateValue day, Map<PrayerSlot, PrayerTime> timesByPrayer)
    {
        this.day  = day;
        this.timesByPrayer = timesByPrayer;
    }

    public final List<PrayerTime> getAllTimes()
    {
        // The order is fixed: Fajr, Shurouq, Dhuhr, Asr, Maghrib, Isha. A slot absent from the map
        // shows up as null in its place instead of being skipped.
        return Arrays.asList(
            getFajrTime(), timesByPrayer.get(PrayerSlot.SHUROUQ),
            timesByPrayer.get(PrayerSlot.DHUHR), timesByPrayer.get(PrayerSlot.ASR),
            timesByPrayer.get(PrayerSlot.MAGHRIB), getIshaTime()
        );
    }

    public final PrayerTime getFajrTime()
    {
        return timesByPrayer.get(PrayerSlot.FAJR);
    }

    public final PrayerTime getIshaTime()
    {
        return timesByPrayer.get(PrayerSlot.ISHA);
    }

    private DateValue day;

    /**
     * The constructor keeps the caller's map itself, so later changes by either side are seen by
     * both.
     */
    public Map<PrayerSlot, PrayerTime> timesByPrayer;
}
