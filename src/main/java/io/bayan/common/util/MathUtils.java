/*
 * Numeric helpers: int comparison, double equality within a tolerance, clamping, an even test, and
 * a rewrite of ASCII digits into Arabic-Indic digits.
 */
package io.bayan.common.util;

public final class MathUtils {
    public static int compare(int lhs, int rhs) {
        return lhs == rhs ? 0 : (lhs > rhs ? 1 : -1);
    }

    public static boolean equalsWithin(double lhs, double rhs, double epsilon) {
        // Testing == first lets equal infinities match, since their difference is NaN and fails
        // the < check.
        return lhs == rhs || Math.abs(lhs - rhs) < epsilon;
    }

    public static boolean equalsApprox(double lhs, double rhs) {
        return equalsWithin(lhs, rhs, Math.max(Math.ulp(lhs), Math.ulp(rhs)));
    }

    public static String toArabicDigits(String input) {
        if (!StringUtils.isNullOrEmpty(input)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < input.length(); i++) {
                int codePoint = input.codePointAt(i);
                if (codePoint >= 0x30 && codePoint <= 0x39) {
                    // Shifts '0' to '9' (0x30 to 0x39) onto U+0660 to U+0669, e.g. '7' becomes
                    // U+0667; other code points are copied, and null or empty input is returned as
                    // it is.
                    codePoint = codePoint - 0x30 + 0x660;
                }
                builder.appendCodePoint(codePoint);
            }
            return builder.toString();
        }
        return input;
    }
    public static double clamp(double value, double min, double max) {
        // If min exceeds max the result is min; e.g. clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static boolean isEven(int n) {
        return n % 2 == 0;
    }
}
