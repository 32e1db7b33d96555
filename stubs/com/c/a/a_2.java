package com.c.a;

import android.util.Log;

/**
 * Stand-in for the crash reporter (Crashlytics), which is not served on Maven Central. The app calls
 * it under its obfuscated name: a(Throwable) reports an exception, log(String) adds a log line,
 * s(String) sets the user identifier and setString(String, String) a custom key.
 * Here all go to android.util.Log.
 */
public final class a_2 {
    private static final String TAG = "CrashReporter";

    private a_2() {
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "Exception reported", throwable);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void s(String userIdentifier) {
        Log.i(TAG, "User identifier: " + userIdentifier);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
