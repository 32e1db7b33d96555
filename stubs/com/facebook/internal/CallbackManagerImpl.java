// Stand-in for com.facebook.internal.CallbackManagerImpl (Facebook Android SDK 4.x, not served): hands
// an activity result to the callback registered for its request code.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        Validate.notNull(callback, "callback");
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no callback for the code this gives false; the SDK then falls back to static
        // callbacks registered for that code.
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /** The SDK's request codes, from its default offset 0xface. */
    public enum RequestCodeOffset {
        Login(0),
        Share(1);

        private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;
        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            return DEFAULT_CALLBACK_REQUEST_CODE_OFFSET + offset;
        }
    }
}
