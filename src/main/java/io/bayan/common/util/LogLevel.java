/*
 * Severities from most to least severe; Logger's filter depends on this declaration order.
 */
package io.bayan.common.util;

public enum LogLevel {
    FATAL,
    ERROR,
    WARNING,
    INFO,
    DEBUG
}
