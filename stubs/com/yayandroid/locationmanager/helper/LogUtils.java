// Stand-in for com.yayandroid.locationmanager.helper.LogUtils (yayandroid LocationManager 2.x, not
// served): logs to android.util.Log.
package com.yayandroid.locationmanager.helper;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "LocationManager";

    private LogUtils() {}

    public static void logI(String message) {
        // Always logs here; the library logs only once logging is enabled.
        Log.i(TAG, message);
    }
}
