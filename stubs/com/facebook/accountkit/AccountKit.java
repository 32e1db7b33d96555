// Stand-in for com.facebook.accountkit.AccountKit (Facebook Account Kit, not served): only the members
// the app calls. The stand-in keeps no Account Kit session, so there is never a current access token.
package com.facebook.accountkit;

import android.content.Context;

public final class AccountKit {
    private static volatile boolean initialized = false;

    private AccountKit() {}

    public static void initialize(Context applicationContext, InitializeCallback initializeCallback) {
        initialized = true;
        if (initializeCallback != null) {
            initializeCallback.onInitialized();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static void logOut() {
        // the stand-in keeps no Account Kit session
    }

    public interface InitializeCallback {
        void onInitialized();
    }
}
