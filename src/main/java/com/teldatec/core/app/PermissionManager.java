/*
 * Requests Android runtime permissions and reports each outcome to a BooleanCallback. Below API 23
 * the callback gets true at once. Otherwise the check runs on the UI thread: an already granted
 * permission gives true and a missing activity gives false. In the remaining case the callback is
 * stored in pendingCallbacks under a fresh request code, and either the system dialog is shown or
 * a rationale alert appears first. The alert's yes button repeats the request through
 * RetryClickListener, while its no button or a cancel resolves false through CancelClickListener.
 * dispatchPermissionResults sends grant results to analytics.
 */
package com.teldatec.core.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.callback.BooleanCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.analytics.PermissionGrantState;
import io.bayan.quran.service.analytics.PermissionType;

import java.util.HashMap;
import java.util.Map;

public final class PermissionManager {

    private static PermissionManager instance = new PermissionManager();

    /**
     * Callbacks waiting for a system answer, keyed by request code. Entries are added on the UI
     * thread, a stored value may be null, and CancelClickListener removes its own entry.
     */
    public final Map<Integer, BooleanCallback> pendingCallbacks = new HashMap<>();

    /**
     * Each request takes the current value and increments it, so the first request uses 4000, the
     * next 4001, and no code repeats within a process.
     */
    private int nextRequestCode = 4000;

    public static boolean hasAccountsPermission() {

        final Context context = BayanApplication.getInstance();
        // Checked against the application context, so no activity is needed.
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    private PermissionManager() {
    }

    public final synchronized void requestContactsPermission(final Activity activity, final BooleanCallback callback) {
        // Goes through the singleton, passing the contacts rationale title and message from
        // Strings.Permission.
        instance.requestPermission(activity, Manifest.permission.READ_CONTACTS, Strings.Permission.CONTACTS_TITLE.value(), Strings.Permission.CONTACTS_MESSAGE.value(), callback);
    }

    public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Only logs analytics; BaseActivity hands the answer to the pending callback. A permission
     * outside the three listed is logged with a null type. The permissions array must be at least
     * as long as grantResults.
     */
    public static void dispatchPermissionResults(final String[] permissions, final int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {

            final String permission = permissions[i];
            final int result = grantResults[i];

            PermissionType permissionType = null;
            switch(permission) {
                case Manifest.permission.GET_ACCOUNTS:
                    permissionType = PermissionType.GET_NATIVE_ACCOUNTS;
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    permissionType = PermissionType.READ_PHONE_NUMBER;
                    break;
                case Manifest.permission.RECEIVE_SMS:
                    permissionType = PermissionType.READ_RECEIVED_SMS;
                    break;
            }

            // Any result other than PERMISSION_GRANTED is logged as DENIED.
            final PermissionGrantState grantState = result == PackageManager.PERMISSION_GRANTED ? PermissionGrantState.GRANTED : PermissionGrantState.DENIED;

            Map<AnalyticsParam, Object> params = AnalyticsLogger.newParams();
            params.put(AnalyticsParam.PERMISSION_NAME, permissionType);
            params.put(AnalyticsParam.PERMISSION_GRANT_STATE, grantState);
            AnalyticsLogger.sendEvent(AnalyticsEvent.GRANT_PERMISSION, params);
        }
    }

    /**
     * callback may be null. Below API 23 it runs synchronously on the caller's thread; from API 23
     * on, every branch runs later on the UI thread, so results arrive there.
     */
    public final void requestPermission(final Activity activity, final String permission, final String rationaleTitle, final String rationaleMessage, final BooleanCallback callback) {

        // Before Marshmallow, just accept it and don't care
        if (Build.VERSION.SDK_INT < 23) {

            // Voila we got it
            if (callback != null) {
                callback.onResult(true);
            }

            return;
        }

        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {

                // Do we have this permission already?
                final Context context = BayanApplication.getInstance();
                final boolean haveIt = ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                if (haveIt) {

                    // Voila we already got it
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else if (activity == null) {

                    // We need it, but have no parent; can't do anything about it
                    if (callback != null) {
                        callback.onResult(false);
                    }
                } else {

                    // We need it: remember the callback and ask, showing a rationale first if needed
                    final int requestCode = nextRequestCode++;
                    // The callback is stored before any dialog appears, so the yes, no and cancel
                    // paths and the system result can all find it by requestCode.
                    pendingCallbacks.put(requestCode, callback);

                    // True when the user refused earlier without choosing not to be asked again;
                    // the explanation is then shown, and the system request waits for the yes
                    // button.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        new AlertDialog.Builder(activity)
                                .setTitle(rationaleTitle)
                                .setMessage(rationaleMessage)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling the dialog, e.g. with back or a tap outside
                                        // it, is treated the same as the no button.
                                        new CancelClickListener(PermissionManager.this, requestCode).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                })
                                .setPositiveButton(android.R.string.yes, new RetryClickListener(PermissionManager.this, activity, permission, requestCode))
                                .setNegativeButton(android.R.string.no, new CancelClickListener(PermissionManager.this, requestCode))
                                .setIcon(null).show();
                    } else {
                        // With no rationale needed, the system dialog is requested directly under
                        // the same code.
                        ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
                    }
                }
            }
        });
    }

}
