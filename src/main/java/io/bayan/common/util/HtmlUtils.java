/*
 * Replaces every newline in a non-null string with an HTML line-break tag.
 */
package io.bayan.common.util;

public final class HtmlUtils {
    public static String nl2br(String s) {
        return s.replaceAll("\n", "<br />");
    }
}
