/*
 * Handles the result of the purchases query that starts gift creation. onSuccess closes the
 * loading dialog and scans the purchases for a product pack bought by another account. It then
 * either shows a blocking message or launches IhdaMakerActivity for a result. onError logs the
 * failure, closes the dialog and explains authentication failures. The user, activity and gift
 * type are fixed at construction and read by both paths; each path dismisses the progress dialog,
 * so one is expected to be showing.
 */
package com.teldatec.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teldatec.controllers.activities.IhdaMakerActivity;
import com.teldatec.ui.dialogs.AlertDialogs;

import io.bayan.common.util.Logger;
import io.bayan.common.callback.ListCallback;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.service.billing.PurchaseException2;
import io.bayan.quran.user.User;

import java.util.List;

/**
 * Receives the purchase list requested by startIhdaMaker. It decides between blocking the gift and
 * opening the gift maker.
 */
final class GiftSendCallback implements ListCallback<Purchase2> {
    final User user;
    final Activity activity;
    final IhdaMakerActivity.IhdaType ihdaType;

    GiftSendCallback(User user, Activity activity, IhdaMakerActivity.IhdaType ihdaType) {
        this.user = user;
        this.activity = activity;
        this.ihdaType = ihdaType;
    }

    @Override
    public void onSuccess(List<Purchase2> purchases) {

        AlertDialogs.dismissProgressDialog();
        // Set by the loop below, where the first blocking pack ends the scan; an empty list leaves
        // it false and the maker opens. Example: for user id 42, a pack whose payload is "17"
        // blocks, while a payload of "42" does not.
        boolean shouldYouSendOnlyOneIhdaOnOnlyOneDeviceINeedItForNow = false;

        for (Purchase2 purchase : purchases) {
            // A product pack bought by an account other than the current user (the purchase's
            // developer payload is the buyer's user id)
            if (purchase.getProduct().getItemType() == ProductType.PRODUCT_PACK &&
                    !String.valueOf(user.getId()).equals(purchase.getDeveloperPayload())) {
                shouldYouSendOnlyOneIhdaOnOnlyOneDeviceINeedItForNow = true;
                break;
            }
        }

        if (shouldYouSendOnlyOneIhdaOnOnlyOneDeviceINeedItForNow) {
            // The dialog is posted to the UI thread because this callback may run on another
            // thread; its only button has an empty listener, so it simply closes.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialogs.showDialogWithButton(activity, Strings.Gift.SEND.value(),
                            Strings.Gift.LAST_GIFT_NOT_SENT_BY_OTHER_USER_MESSAGE.value(), Strings.Common.CANCEL.value(), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                }
            });
        } else {
            // The maker learns whether the gift is free through the free_ihda_type extra; starting
            // with IhdaMakerActivity.requestCode returns its result to this activity's
            // onActivityResult.
            Intent intent = new Intent(activity, IhdaMakerActivity.class);
            intent.putExtra("free_ihda_type", ihdaType.isFree());
            activity.startActivityForResult(intent, IhdaMakerActivity.requestCode);
        }
    }

    @Override
    public void onError(final Exception exception) {
        Logger.errorException(exception);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogs.dismissProgressDialog();
                // Only PurchaseException2 produces a message; any other error is logged and just
                // closes the progress dialog.
                if (exception instanceof PurchaseException2) {
                    AlertDialogs.showInfoDialog(activity, Strings.Common.ERROR_TITLE.value(),
                            Strings.System.GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE.value());
                }
            }
        });
    }
}
