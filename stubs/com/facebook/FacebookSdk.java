// Stand-in for com.facebook.FacebookSdk (Facebook Android SDK 4.x, not served): only the members the
// app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized = false;

    private FacebookSdk() {}

    /**
     * The context is ignored, so null passes here; the SDK's sdkInitialize throws on a null
     * context and reads the app's settings from it.
     */
    public static synchronized void sdkInitialize(Context applicationContext) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
