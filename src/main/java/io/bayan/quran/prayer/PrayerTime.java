/*
 * Holds one prayer's start and end on one day. A packed long key makes equality and hashing depend
 * only on the day and the slot.
 */
package io.bayan.quran.prayer;

import io.bayan.common.util.DateValue;

import java.util.Date;

public final class PrayerTime
{
    public PrayerTime(PrayerSlot prayer, DateValue coordinates, Date startTime, Date endTime)
    {
        // Digits are packed as year, month, day, then slot. For example, year 1, month 2, day 3
        // and slot 4 give (10000+200+3)*10+4 = 102034.
        this.key = ((coordinates.year * 10000L) + (coordinates.month * 100L) + (coordinates.day)) * 10L + prayer.getId();
        this.prayer  = prayer;
        this.coordinates = coordinates;
        this.startTime  = startTime;
        this.endTime    = endTime;
    }

    public final boolean isCurrent()
    {
        Date now = new Date();
        // Both bounds are exclusive, so at exactly startTime neither isCurrent nor isUpcoming is
        // true.
        return (now.after(startTime) && now.before(endTime));
    }

    public final boolean isUpcoming()
    {
        return new Date().before(startTime);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PrayerTime that = (PrayerTime) o;

        // Only the key is compared, so two entries for the same day and slot are equal even if
        // their times differ.
        return key == that.key;

    }

    @Override
    public final int hashCode() {
        return (int) (key ^ (key >>> 32));
    }

    long key;
    public PrayerSlot prayer;
    public DateValue coordinates;
    public Date      startTime;
    Date endTime;
}
