// Stand-in for com.yayandroid.locationmanager.helper.StringUtils (yayandroid LocationManager 2.x, not
// served).
package com.yayandroid.locationmanager.helper;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
