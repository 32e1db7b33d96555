/*
 * Resolves a pending permission request as refused when the rationale dialog is dismissed with its
 * negative button or cancelled.
 */
package com.teldatec.core.app;

import android.content.DialogInterface;

import io.bayan.common.callback.BooleanCallback;

final class CancelClickListener implements DialogInterface.OnClickListener {

  final PermissionManager manager;
  final int requestCode;

  CancelClickListener(final PermissionManager manager, final int requestCode) {
    this.manager = manager;
    this.requestCode = requestCode;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // remove takes the callback out of the map, so a second click, or a cancel after an answer,
    // finds nothing; the callback fires at most once.
    final BooleanCallback callback = manager.pendingCallbacks.remove(requestCode);
    if (callback != null) {
      callback.onResult(false);
    }
  }

}
