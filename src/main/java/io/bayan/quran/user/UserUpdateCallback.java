/*
 * Handles the server reply to a user info update. The User returned by the server is marked
 * flagged, saved locally and then passed to the caller. Errors are logged and forwarded, and a
 * null callback only skips the notification.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;

public final class UserUpdateCallback implements EntityCallback {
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
        Logger.debug("success updating user info, new user info : %s", entity);
        // The flag is set before saving, so the stored copy already carries it when the caller
        // gets the updated user.
        entity.flagged = true;
        entity.save(Entity.EMPTY);
        if (callback != null) {
            callback.onSuccess(entity);
        }
    }

    public UserUpdateCallback(final UserManager manager, final UserCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
