/*
 * A single shared LogSink that formats each log message and sends it to Crashlytics as a
 * timestamped line. When Logger is enabled, it also prints the message, and any stack trace, to
 * standard output. Only FATAL exceptions go to Crashlytics as exceptions.
 */
package io.bayan.android.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.bayan.common.util.LogLevel;
import io.bayan.common.util.LogSink;
import io.bayan.common.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CrashlyticsLogger implements LogSink {
	private static CrashlyticsLogger INSTANCE = new CrashlyticsLogger();

	public static CrashlyticsLogger getInstance() {
		return INSTANCE;
	}

	private CrashlyticsLogger() {
	}

	@Override
	public void log(LogLevel level, String tag, Exception ex, String text, Object... args) {
		// With no tag, the tag becomes the first stack frame after a run of Logger frames, printed
		// as class.method(file:line). If no such frame is found, the tag is an empty string.
		if (tag == null) {
			// use the first stack frame after the Logger calls as the tag
			StackTraceElement[] ste = Thread.currentThread().getStackTrace();
			boolean caller = false;
			if (ste != null) {
				for (StackTraceElement se : ste) {
                    if (se.getClassName().equals(Logger.class.getName())) {
                        caller = true;
                        continue;
                    }
					if (caller) {
						tag = se.toString();
						break;
					}
				}
			}
			if (tag == null)
				tag = "";
		}

		// The text is formatted only when there are arguments, so a message with a literal % and
		// no arguments passes through unchanged.
		if (args != null && args.length > 0) {
			text = String.format(text, args);
		}

		if (Logger.isEnabled()) {
			System.out.println(String.format("[%s][%s] %s", level.name(), tag, text));
			if (ex != null)
				ex.printStackTrace();
		}

		level.name();
		try {
			// Calls into Crashlytics from different threads run one at a time.
			synchronized (Crashlytics.class) {
				String eol = "\n";
				if (ex != null) {
					// Only FATAL exceptions go to Crashlytics.logException; others reach Crashlytics only as
					// text.
					if (level == LogLevel.FATAL)
						Crashlytics.logException(ex);
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
				String time = sdf.format(new Date());
				Crashlytics.log(String.format("Time = %s , Level = %s , Tag = %s , Message = %s " + eol, time, level.name(), tag, text));
			}
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), "An error occurreed while writing to crashlytics", e);
		}
	}
}
