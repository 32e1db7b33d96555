/*
 * Handles the server reply to a user fetch. The User from the response is saved locally before it
 * is handed to the UserCallback, and errors are logged and forwarded.
 */
package io.bayan.quran.user;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;

public final class UserFetchCallback implements EntityCallback {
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
        // Saving happens before the callback fires, so the caller can rely on the local store
        // already holding the fetched user.
        entity.save(Entity.EMPTY);
        if (callback != null) {
            callback.onSuccess(entity);
        }
    }

    public UserFetchCallback(final UserManager manager, final UserCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }
}
