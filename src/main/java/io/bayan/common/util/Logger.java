/*
 * Static logging front that drops calls below a fixed level and passes the rest to the platform
 * LogSink, fetched from ServiceRegistry.services on each call. Every call passes a null tag, and
 * only the fatal and error overloads forward an exception argument.
 */
package io.bayan.common.util;

import io.bayan.common.registry.ServiceRegistry;

public abstract class Logger {
    /**
     * A call at level X passes when this level's ordinal is at least X's. DEBUG is the last
     * constant, so every call passes; with WARNING (2), INFO (3) would fail, and info and debug
     * calls would be dropped.
     */
    private static LogLevel level = LogLevel.DEBUG;
    private static boolean enabled = true;

    private static LogSink getSink() {
        // No sink is cached, so ServiceRegistry.services must be set before the first call that
        // passes the level check.
        return ServiceRegistry.services.getLogSink();
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void fatal(String format, Object... args) {
        fatal((Exception) null, format, args);
    }

    public static void fatal(Exception e, String format, Object... args) {
        if (level.compareTo(LogLevel.FATAL) >= 0) {
            getSink().log(LogLevel.FATAL, null, e, format, args);
        }
    }

    public static void error(String format, Object... args) {
        error((Exception) null, format, args);
    }

    public static void errorException(Exception e) {
        // The exception reaches the sink only as a format argument; the sink's exception parameter
        // gets null, as in debugException.
        error((Exception) null, "Exception: %s", e);
    }

    public static void error(Exception e, String format, Object... args) {
        if (level.compareTo(LogLevel.ERROR) >= 0) {
            getSink().log(LogLevel.ERROR, null, e, format, args);
        }
    }

    public static void info(String format, Object... args) {
        if (level.compareTo(LogLevel.INFO) >= 0) {
            getSink().log(LogLevel.INFO, null, null, format, args);
        }
    }

    public static void debug(String format, Object... args) {
        if (level.compareTo(LogLevel.DEBUG) >= 0) {
            getSink().log(LogLevel.DEBUG, null, null, format, args);
        }
    }

    public static void debugException(Exception e) {
        debug("Exception: %s", e);
    }

    public static void warn(String format, Object... args) {
        if (level.compareTo(LogLevel.WARNING) >= 0) {
            getSink().log(LogLevel.WARNING, null, null, format, args);
        }
    }
}
