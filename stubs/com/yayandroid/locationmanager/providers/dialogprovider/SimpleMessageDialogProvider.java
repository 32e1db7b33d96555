// Stand-in for com.yayandroid.locationmanager.providers.dialogprovider.SimpleMessageDialogProvider
// (yayandroid LocationManager 2.x, not served): an OK/Cancel dialog with the given message.
package com.yayandroid.locationmanager.providers.dialogprovider;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class SimpleMessageDialogProvider extends DialogProvider {
    private final String message;

    public SimpleMessageDialogProvider(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    @Override
    public Dialog getDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getDialogListener() != null) {
                            getDialogListener().onPositiveButtonClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (getDialogListener() != null) {
                            getDialogListener().onNegativeButtonClick();
                        }
                    }
                })
                .create();
    }
}
