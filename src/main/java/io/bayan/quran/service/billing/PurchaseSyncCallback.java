/*
 * Handles a server response that carries purchases and user subscriptions. It saves the purchases
 * locally, notifies subscription changes, and reports success or an error to a VoidCallback. The
 * onSuccess body matches the anonymous callback in PurchaseService.restoreProducts.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.api.ApiException;
import io.bayan.common.api.ApiResponse;
import io.bayan.common.api.callback.EntityCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Purchase;
import io.bayan.quran.entity.UserSubscription;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseSyncCallback implements EntityCallback {
    final PurchaseService service;
    final VoidCallback callback;

    public PurchaseSyncCallback(PurchaseService service, VoidCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void onError(ApiException exception) {
        Logger.errorException((ApiException) exception);
        if (callback != null) {
            // The ApiException is logged, but the callback gets only a generic exception with a
            // fixed message.
            callback.onError(new Exception("Error while update purchases from the server!"));
        }
    }

    @Override
    public final void onSuccess(ApiResponse object) {
        ApiResponse apiResponse = (ApiResponse) object;
        List<Purchase> purchases = apiResponse.getEntityList(Purchase.class, "purchases");
        List<UserSubscription> userSubscriptions = apiResponse.getEntityList(UserSubscription.class, "userSubscriptions");
        List<Purchase> failedPurchases = new ArrayList<>();
        if (ListUtils.isNotEmpty(purchases)) {
            for (Purchase purchase : purchases) {
                // A purchase whose save returns true goes into failedPurchases, and the first save
                // returning false ends processing. For example, results true, false, true save the
                // first, try the second and never reach the third.
                if (purchase.save(Entity.EMPTY)) {
                    failedPurchases.add(purchase);
                } else {
                    List<UserSubscription> failedUserSubscriptions = new ArrayList<>();

                    if (ListUtils.isNotEmpty(userSubscriptions)) {

                        // On this path only subscriptions whose purchase is already in
                        // failedPurchases are notified, compared through Purchase.equals.
                        // Subscriptions without a purchase are left out.
                        for (UserSubscription us : userSubscriptions) {
                            Purchase p = us.getPurchase();
                            if (p != null && failedPurchases.contains(p)) {
                                failedUserSubscriptions.add(us);
                            }
                        }
                    }

                    UserSubscription.notifyChangedSubscriptions(failedUserSubscriptions);
                    if (callback != null) {
                        callback.onError(new Exception("purchase has not saved to database."));
                    }
                    return;
                }
            }
        }
        // Reached when the list is empty or every save returned true, and then all parsed
        // subscriptions are passed on.
        UserSubscription.notifyChangedSubscriptions(userSubscriptions);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
