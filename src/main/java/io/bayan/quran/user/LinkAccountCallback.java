/*
 * Handles the server reply to a request that links a user account. On success, the User from the
 * response is marked flagged, saved locally and passed to the caller. On failure, the ApiException
 * is logged and forwarded. A null callback just skips the notification.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;

public final class LinkAccountCallback implements EntityCallback {
    final UserManager manager;
    final UserCallback callback;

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
        User entity = response.getEntity(User.class);
        Logger.debug("success link user account, new user : %s", entity);
        // The flag is set before saving, so the stored copy of the linked user already carries it
        // when the caller receives it.
        entity.flagged = true;
        entity.save(Entity.EMPTY);
        if (callback != null) {
            callback.onSuccess(entity);
        }
    }

    public LinkAccountCallback(final UserManager manager, final UserCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
