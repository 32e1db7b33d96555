package io.bayan.quran.device;

import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.ApiException;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.user.User;

/**
 * Utility to save the push notification token and sync it with the server
 */
public final class PushTokenUpdater {

    private static PushTokenUpdater instance = new PushTokenUpdater();

    /**
     * Get the singleton instance of {@see PushTokenUpdater}
     */
    public static PushTokenUpdater getInstance() {
        return instance;
    }

    private PushTokenUpdater() {
    }

    /**
     * Save the incoming push notification token
     *
     * @param pushToken The push notification token
     * @param callback  The callback
     */
    public final void savePushToken(String pushToken, final VoidCallback callback) {

        // Null or empty tokens are dropped before anything is stored, so they never overwrite a
        // saved token.
        if (StringUtils.isNullOrEmpty(pushToken)) {
            return;
        }

        // Ignore if the incoming token is the same as the one in our shared pref
        if (StringUtils.equals(pushToken, AppSettings.getInstance().getPushToken())) {
            return;
        }

        // Store the push token into the shared pref
        AppSettings.getInstance().setPushToken(pushToken);

        // Only sync the token with the server when a user is logged in
        if (User.getCurrentUser() == null) {
            return;
        }

        // Send the API call update the token; the result is reported to the caller's callback
        PushTokenApi.getInstance().updatePushToken(pushToken, new EntityCallback() {

            @Override
            public void onSuccess(ApiResponse result) {

                // Notify the caller's callback, if one was given, on success.
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(ApiException error) {

                ApiException ex = error;
                Logger.errorException(ex);
                if (callback != null)
                    callback.onError(ex);
            }
        });
    }
}
