/*
 * A year, 1-based month and day stored as longs, converted to and from a Calendar through
 * DateUtils.
 */
package io.bayan.common.util;

import java.util.Calendar;

public final class DateValue {
    public long year;
    public long month;
    public long day;

    public DateValue(long year, long month, long day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static DateValue now() {
        return DateUtils.fromCalendar(Calendar.getInstance());
    }

    public final DateValue nextDay() {
        Calendar cal = DateUtils.toCalendar(this);
        // Calendar.add carries over, so the last day of a month moves to day 1 of the next month,
        // and into the next year after month 12.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return DateUtils.fromCalendar(cal);
    }
}
