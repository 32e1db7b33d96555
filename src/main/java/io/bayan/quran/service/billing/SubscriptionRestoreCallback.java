/*
 * Restores subscriptions from a list of store purchases. It keeps purchases whose product is a
 * subscription and gathers their distinct developer payloads, then passes both lists to
 * PurchaseService.restoreProducts with the wrapped callback. With no subscription products it
 * reports success at once, and errors are logged and forwarded.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionRestoreCallback implements ListCallback {
    final PurchaseService service;
    final VoidCallback callback;
    final User user;

    public SubscriptionRestoreCallback(PurchaseService service, VoidCallback callback, User user) {
        this.service = service;
        this.callback = callback;
        this.user = user;
    }

    @Override
    public final void onSuccess(Object object) {
        // Unchecked cast: the elements must be Purchase2, or iteration throws ClassCastException.
        List<Purchase2> purchases = (List<Purchase2>) object;
        List<Product> products = new ArrayList<>();
        List<String> payloads = new ArrayList<>();
        for (Purchase2 p : purchases) {
            Product product = p.getProduct();
            if (product != null && product.isSubscription()) {
                products.add(product);
                // Payloads are deduplicated but products are not. For example, two subscriptions
                // bought under one payload give two products and one payload.
                if (!payloads.contains(p.getDeveloperPayload())) {
                    payloads.add(p.getDeveloperPayload());
                }
            }
        }

        if (products.isEmpty()) {
            // A null callback is allowed on this path, since the call is guarded.
            if (this.callback != null) {
                this.callback.onSuccess();
            }
        } else {
            this.service.restoreProducts(products, payloads, this.user, this.callback);
        }

    }

    @Override
    public final void onError(Exception exception) {
        Logger.errorException(exception);
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }

}
