/*
 * Null-safe equality: two nulls match, and otherwise first's equals decides.
 */
package io.bayan.common.util;

public final class ObjectUtils {
    public static boolean equal(Object first, Object second) {
        return first == second || (first != null && first.equals(second));
    }
}
