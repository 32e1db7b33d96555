/*
 * Receives every log call with its level, tag, optional exception, and a format with its
 * arguments.
 */
package io.bayan.common.util;

public interface LogSink {
    void log(LogLevel level, String tag, Exception exception, String format, Object... args);
}
