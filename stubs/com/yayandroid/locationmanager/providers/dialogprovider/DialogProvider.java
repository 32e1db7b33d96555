// Stand-in for com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider (yayandroid
// LocationManager 2.x, not served): makes the dialog shown before asking the user for something.
package com.yayandroid.locationmanager.providers.dialogprovider;

import android.app.Dialog;
import android.content.Context;

public abstract class DialogProvider {
    private DialogListener dialogListener;

    public abstract Dialog getDialog(Context context);

    public DialogListener getDialogListener() {
        return dialogListener;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public interface DialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }
}
