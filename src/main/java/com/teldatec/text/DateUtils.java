/*
 * Formats a date as short month name, two-digit day and four-digit year in the default locale.
 */
package com.teldatec.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for date formatting operations.
 *
 */
public final class DateUtils {

	public static String format(Date date) {
		DateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		return dateFormat.format(date);
	}
}
