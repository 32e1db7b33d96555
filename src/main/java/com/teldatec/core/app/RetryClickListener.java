/*
 * Positive button of the permission rationale dialog. It asks the system again for the same
 * permission under the same request code, so the callback already stored in
 * PermissionManager.pendingCallbacks can be matched to the answer.
 */
package com.teldatec.core.app;

import android.app.Activity;
import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {

  final PermissionManager manager;
  final Activity activity;
  final String permission;
  final int requestCode;

  RetryClickListener(final PermissionManager manager, final Activity activity, final String permission, final int requestCode) {
    this.manager = manager;
    this.activity = activity;
    this.permission = permission;
    this.requestCode = requestCode;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    PermissionManager.getInstance();
    PermissionManager.requestPermissions(activity, new String[] { permission }, requestCode);
  }

}
