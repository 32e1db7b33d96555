/*
 * Wraps dialog building in a Runnable given to runOnUiThread. Each Runnable checks isFinishing
 * again because the activity may start finishing before it runs. Text passes through font before
 * display. The progress dialog lives in one static field, which is read and written only on the
 * main thread.
 */
package com.teldatec.ui.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.teldatec.core.ui.UiUtils;

import io.bayan.android.util.NetworkUtils;
import io.bayan.quran.resource.Strings;

/**
 * The app's common dialogs. Every method runs its work on the activity's UI thread, so it can be
 * called from any thread. A null activity shows nothing. Only one progress dialog is kept at a time.
 */
public final class AlertDialogs {

    public interface ButtonCallback {
        void onPositive(DialogInterface dialog);

        void onNegative(DialogInterface dialog);
    }

    /**
     * Touched only on the main thread, through runOnUiThread or a main-looper post, so no locking
     * is needed.
     */
    private static ProgressDialog progressDialog;

    private AlertDialogs() {
    }

    /**
     * Returns true when a network is connected; otherwise tells the user so and returns false.
     */
    public static boolean checkInternetConnection(Activity activity) {
        if (NetworkUtils.isNetworkConnected(activity)) {
            return true;
        }
        // Shown through the activity's UI thread, so this method can still return false at once.
        showInfoDialog(activity, Strings.System.INTERNET_OFF_TITLE.value(), Strings.System.INTERNET_OFF_MESSAGE.value());
        return false;
    }

    /** A dialog with one OK button that only closes it. */
    public static void showInfoDialog(Activity activity, String title, String message) {
        // The dialog is not cancelable, so the OK button is the only way to close it.
        showCompletionDialog(title, message, activity, false);
    }

    /** A dialog with one OK button; it closes with back or an outside tap only when cancelable. */
    public static void showCompletionDialog(final String title, final String message, final Activity activity, final boolean cancelable) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked inside the Runnable, because the activity may begin finishing between
                // the call and the run.
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(font(title))
                        .setMessage(font(message))
                        .setCancelable(cancelable)
                        .setPositiveButton(font(Strings.Common.OK.value()), null)
                        .show();
            }
        });
    }

    /** A dialog with one button; the listener, if any, gets the button's view when it is tapped. */
    public static void showDialogWithButton(final Activity activity, final String title, final String message,
                                            final String buttonText, final View.OnClickListener listener) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(font(title))
                        .setMessage(font(message))
                        .setCancelable(false)
                        .setPositiveButton(font(buttonText), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // The which argument is the positive button's id, so the
                                    // listener receives that button's view.
                                    listener.onClick(((AlertDialog) dialog).getButton(which));
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /** A dialog with a positive and a negative button, each reported to the callback. */
    public static void showDialogWithCallbacks(final Activity activity, final String title, final String message,
                                               final String positive, final String negative, final ButtonCallback callback) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                new AlertDialog.Builder(activity)
                        .setTitle(font(title))
                        .setMessage(font(message))
                        .setCancelable(false)
                        .setPositiveButton(font(positive), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) callback.onPositive(dialog);
                            }
                        })
                        .setNegativeButton(font(negative), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) callback.onNegative(dialog);
                            }
                        })
                        .show();
            }
        });
    }

    /** Shows a spinning progress dialog in place of any that is already shown. */
    public static void showProgressDialog(final Activity activity, final String message) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The old dialog is closed first, even when the activity is finishing and no new
                // dialog follows.
                dismissNow();
                if (activity.isFinishing()) return;
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(font(message));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }

    /** Closes the progress dialog shown last, if any. */
    public static void dismissProgressDialog() {
        // On the main thread it closes at once. Elsewhere it is queued on the main looper, behind
        // any show already posted from that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissNow();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dismissNow();
                }
            });
        }
    }

    /** The text in the app's font; null stays null, so the dialog leaves that part out. */
    private static CharSequence font(String text) {
        return text == null ? null : UiUtils.withCustomFont(text);
    }

    private static void dismissNow() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Closing can throw IllegalArgumentException here.
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // The window's activity is gone already.
                }
            }
            // Cleared whether or not the dialog was showing, so a later dismiss does nothing.
            progressDialog = null;
        }
    }
}
