/*
 * Handles the server reply to a user-existence check and reduces it to a single Boolean for the
 * caller's ValueCallback. The answer is read from the "userExists" entry of the response data map.
 * A reply without that entry is reported as a server error rather than as false. Transport or API
 * errors are logged and forwarded unchanged.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;

import java.util.Map;

public final class UserExistsCallback implements EntityCallback {
    final UserManager manager;
    final ValueCallback callback;

    @Override
    public final void onError(ApiException e) {
        ApiException apiException = e;
        Logger.errorException(apiException);
        if (callback != null) {
            callback.onError(apiException);
        }
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        Map<String, Object> data = response.getData();
        // A missing key becomes an ApiException built with the code ERROR_SERVER_GENERIC, so
        // callers see an error, not a default answer.
        if (!data.containsKey("userExists")) {
            if (callback != null) {
                callback.onError(ApiException.createServerError("Unexpected response, 'userExists' is null!",
                        "ERROR_SERVER_GENERIC"));
            }
        } else {
            // The stored value is cast directly to Boolean; for data {"userExists": true} the
            // caller receives Boolean.TRUE.
            boolean booleanValue = (Boolean) data.get("userExists");
            if (callback != null) {
                callback.onSuccess(Boolean.valueOf(booleanValue));
            }
        }
    }

    public UserExistsCallback(final UserManager manager, final ValueCallback<Boolean> callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
