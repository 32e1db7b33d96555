/*
 * Holds a waitlist position and total, seeded from user settings with -1 when nothing is stored,
 * and updated from an API response. The response handler needs a waitlist object holding both
 * position and total; on the first missing item it reports a generic server error to the callback
 * and leaves the fields and settings unchanged. Otherwise it stores both values in the fields and
 * in settings, then reports success.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.callback.VoidCallback;

import java.util.Map;

public final class WaitlistState {

    public long waitlistPosition;
    public long waitlistTotal;

    /**
     * The position is read through the generic long getter because UserSettings has a setter for
     * it but no dedicated getter.
     */
    WaitlistState() {
        waitlistPosition = UserSettings.getInstance().getLong("waitlistPosition", -1L);
        waitlistTotal = UserSettings.getInstance().getWaitlistTotal();
    }

    /**
     * A null callback is allowed, and then failures end silently. The waitlist entry is cast to a
     * map without a type check.
     */
    public final void onWaitlistResponse(ApiResponse response, VoidCallback callback) {
        Map<String, Object> data = response.getData();
        if (!data.containsKey("waitlist")) {
            if (callback != null) {
                callback.onError(
                        ApiException.createServerError(
                                "Unexpected response, response doesn't contain 'waitlist' object",
                                "ERROR_SERVER_GENERIC"
                        )
                );
            }
            return;
        }
        Map<String, Object> waitlistObject = (Map<String, Object>) data.get("waitlist");
        if (!waitlistObject.containsKey("position")) {
            if (callback != null) {
                callback.onError(
                        ApiException.createServerError(
                            "Unexpected response, response doesn't contain 'position' value",
                            "ERROR_SERVER_GENERIC"
                        )
                );
            }
            return;
        }
        if (!waitlistObject.containsKey("total")) {
            if (callback != null) {
                callback.onError(
                        ApiException.createServerError(
                                "Unexpected response, response doesn't contain 'total' value",
                                "ERROR_SERVER_GENERIC"
                        )
                );
            }
            return;
        }
        // Casting to Number accepts any numeric type the response decoder produces; each field is
        // set before it is saved to settings.
        waitlistPosition = ((Number)waitlistObject.get("position")).longValue();
        UserSettings.getInstance().setWaitlistPosition(waitlistPosition);
        waitlistTotal = ((Number)waitlistObject.get("total")).longValue();
        UserSettings.getInstance().setWaitlistTotal(waitlistTotal);
        if (callback != null) {
            callback.onSuccess();
        }
    }

}
