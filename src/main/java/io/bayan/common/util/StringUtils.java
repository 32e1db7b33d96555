/*
 * Null-safe string checks, and decorate, which puts a marker character before the value for
 * right-to-left languages and after it otherwise.
 */
package io.bayan.common.util;

import io.bayan.common.Language;

public final class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean equals(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static String decorate(String value, Language language) {
        return language.mRTL ? "\u276e " + value : value + " \u276f";
    }
}
