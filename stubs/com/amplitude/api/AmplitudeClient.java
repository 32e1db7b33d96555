// Stand-in for com.amplitude.api.AmplitudeClient (Amplitude Android SDK, not served): only the members
// the app calls. Sends nothing anywhere; events and user data are written to the log.
package com.amplitude.api;

import android.util.Log;

import org.json.JSONObject;

public class AmplitudeClient {
    private static final String TAG = "Amplitude";
    private String userId;

    AmplitudeClient() {}

    /**
     * Only logs the event with the stored user id; the SDK queues it and uploads it.
     */
    public void logEvent(String eventType, JSONObject eventProperties) {
        Log.d(TAG, "logEvent " + eventType + " " + eventProperties + " user " + userId);
    }

    public synchronized AmplitudeClient setUserId(String userId) {
        this.userId = userId;
        Log.d(TAG, "setUserId " + userId);
        return this;
    }

    public void identify(Identify identify) {
        Log.d(TAG, "identify " + identify.userPropertiesOperations + " user " + userId);
    }
}
