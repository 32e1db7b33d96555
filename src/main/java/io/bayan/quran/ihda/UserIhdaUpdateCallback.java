/*
 * Saves the UserIhda returned after an update request, then notifies the caller. A failed request
 * is logged and passed on, with local data left as it was.
 */
package io.bayan.quran.ihda;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.entity.UserIhda;

public final class UserIhdaUpdateCallback implements EntityCallback {
  final IhdaPurchaser purchaser;
  final VoidCallback callback;

  public UserIhdaUpdateCallback(IhdaPurchaser purchaser, VoidCallback callback) {
    this.purchaser = purchaser;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(ApiResponse object) {
    ApiResponse response = object;
    // The reply must carry the updated UserIhda; saving it keeps the local copy in line with the
    // server.
    UserIhda entity = response.getEntity(UserIhda.class);
    entity.save(Entity.EMPTY);

    // Notification comes after the save, so the caller sees the new data.
    if (callback != null) {
      callback.onSuccess();
    }
  }

  @Override
  public final void onError(ApiException error) {
    ApiException exception = error;
    Logger.errorException(exception);
    if (callback != null) {
      callback.onError(exception);
    }
  }
}
