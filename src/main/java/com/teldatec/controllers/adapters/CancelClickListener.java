/*
 * Negative-button handler for the adapter's delete confirmation dialog: it only cancels the
 * dialog, so no files or rows are touched.
 */
package com.teldatec.controllers.adapters;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

    final RecitationAdapter adapter;

    CancelClickListener(final RecitationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
