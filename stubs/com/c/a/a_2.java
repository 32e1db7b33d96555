package com.c.a;

import android.util.Log;

/**
 * Stand-in for the crash reporter (Crashlytics), which is not served on Maven Central. The app calls
 * it under its obfuscated name: a(Throwable) reports an exception, log(String) adds a log line.
 * Here both go to android.util.Log.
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
}
