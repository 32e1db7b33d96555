/*
 * Converts between Date, Calendar and DateValue; DateValue months run 1 to 12 while Calendar
 * months run 0 to 11, hence the shifts by one.
 */
package io.bayan.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DateUtils {
    public static long toUnixTime(Date date) {
        // Integer division drops the milliseconds, e.g. 1999 ms gives 1 second.
        return date.getTime() / 1000L;
    }

    public static Calendar toCalendar(DateValue date) {
        // Starts from now in the default time zone, so the time of day is kept and only day, month
        // and year are replaced.
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, (int) date.day);
        cal.set(Calendar.MONTH, (int) date.month - 1);
        cal.set(Calendar.YEAR, (int) date.year);
        return cal;
    }

    public static DateValue fromCalendar(Calendar cal) {
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);
        return new DateValue(year, month, day);
    }
}
