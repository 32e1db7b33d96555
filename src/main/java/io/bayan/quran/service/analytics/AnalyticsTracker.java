/*
 * Forwards analytics calls to Firebase Analytics and Amplitude by implementing the three hooks of
 * AnalyticsLogger. Event parameters are flattened to strings once and passed to both backends. The
 * Firebase client is created lazily and then shared.
 */
package io.bayan.quran.service.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.bayan.android.app.BayanApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Eagerly created singleton. It sends every event, user id and user property to Firebase first and
 * then to Amplitude.
 */
public final class AnalyticsTracker extends AnalyticsLogger {
    private static AnalyticsTracker sInstance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return sInstance;
    }

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * The method is synchronized so that concurrent first calls create only one instance. Creation
     * waits until first use, when BayanApplication.getInstance() supplies the context.
     */
    private synchronized FirebaseAnalytics getFirebaseAnalytics() {
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(BayanApplication.getInstance());
            }

            return firebaseAnalytics;
    }

    @Override
    protected final void trackEvent(final String name, final Map<String, Object> params) {
        Map<String, Object> jsonParams = new HashMap<>();

        Bundle firebaseParams = new Bundle();
        // Every value goes through String.valueOf, so null becomes the text null and the number 3
        // becomes the string 3. Entries with a null key are dropped for both backends.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = String.valueOf(entry.getValue());
            if (key != null) {
                firebaseParams.putString(key, value);
                jsonParams.put(key, value);
            }
        }

        getFirebaseAnalytics().logEvent(name, firebaseParams);
        com.amplitude.api.Amplitude.getInstance().logEvent(name, new JSONObject(jsonParams));
    }

    @Override
    protected final void setUserId(final String userId) {
        getFirebaseAnalytics().setUserId(userId);
        com.amplitude.api.Amplitude.getInstance().setUserId(userId);
    }

    @Override
    protected final void setUserProperty(final String name, final String value) {
        getFirebaseAnalytics().setUserProperty(name, value);
        // Amplitude receives user properties through an Identify operation rather than a direct
        // setter.
        com.amplitude.api.Identify userProperty = new com.amplitude.api.Identify().set(name,value);
        com.amplitude.api.Amplitude.getInstance().identify(userProperty);
    }
}
