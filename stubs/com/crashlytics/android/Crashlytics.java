package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the crash reporter com.crashlytics.android.Crashlytics (Fabric Crashlytics), which is
 * not served on Maven Central. Only the static calls the app makes: logException(Throwable) reports
 * an exception, log(String) adds a log line, setUserIdentifier(String) sets the user identifier and
 * setString(String, String) a custom key.
 * Here all go to android.util.Log.
 */
public final class Crashlytics {
    private static final String TAG = "CrashReporter";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Exception reported", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "User identifier: " + userIdentifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
