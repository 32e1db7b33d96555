/*
 * Handles the server reply to a password reset request for a given user. The reply body is not
 * read: success only tells the VoidCallback and records a RESET_PASSWORD analytics event tagged
 * with that user's id. Errors are logged and forwarded. The UserManager reference is stored but
 * not used here.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.ApiException;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;

public final class ResetPasswordCallback implements EntityCallback {
    final UserManager manager;
    final VoidCallback callback;
    final User user;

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
        // The analytics event is logged only when a callback was supplied, and only after the
        // caller has been notified; with a null callback a successful reset is silent.
        if (callback != null) {
            callback.onSuccess();
            User user = this.user;
            AnalyticsLogger.logEventParam(AnalyticsEvent.RESET_PASSWORD, AnalyticsParam.USER_ID,
                    Long.valueOf(user.getId()));
        }
    }

    public ResetPasswordCallback(final UserManager manager, final VoidCallback callback, final User user) {
        this.manager = manager;
        this.callback = callback;
        this.user = user;
    }
}
