package io.bayan.quran.device;

import io.bayan.common.api.HttpMethod;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.util.MapUtils;
import io.bayan.quran.network.ApiBase;

import java.util.Map;

/**
 * The API to update the push notification token for the current device
 */
public final class PushTokenApi extends ApiBase {

    /**
     * Created eagerly when the class loads, so getInstance() never returns null.
     */
    private static PushTokenApi instance = new PushTokenApi();

    /**
     * Get the singleton instance of {@see PushTokenApi}
     */
    public static PushTokenApi getInstance() {
        return instance;
    }

    private PushTokenApi() {
    }

    /**
     * Store or update the push notification token for the current device
     */
    public final void updatePushToken(String pushToken, EntityCallback callback) {
        // Sent as a PUT to this path, so repeated calls replace the stored token rather than
        // adding another.
        String path = "/devices/pushNotificationToken";
        // The token goes as a single parameter; the meaning of the false flag is up to
        // MapUtils.buildMap.
        Map<String, Object> params = MapUtils.buildMap(false, "pushNotificationToken", pushToken);
        send(path, params, HttpMethod.PUT, callback);
    }

}
