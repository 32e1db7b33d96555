/*
 * On success it marks the ihda SENDING and saves it before telling the caller, ignoring the value
 * it receives. On error it logs and forwards the error, leaving the state unchanged.
 */
package io.bayan.quran.ihda;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.ShareStatus;

public final class IhdaSendingCallback implements ValueCallback {
  final IhdaPurchaser purchaser;
  final Ihda ihda;
  final VoidCallback callback;

  public IhdaSendingCallback(IhdaPurchaser purchaser, Ihda ihda, VoidCallback callback) {
    this.purchaser = purchaser;
    this.ihda = ihda;
    this.callback = callback;
  }

  @Override
  public final void onSuccess(Object object) {
    ihda.setState(ShareStatus.SENDING);
    ihda.save(Entity.EMPTY);
    if (callback != null) {
      callback.onSuccess();
    }
  }

  @Override
  public final void onError(Exception error) {
    Logger.errorException(error);
    if (callback != null) {
      callback.onError(error);
    }
  }
}
