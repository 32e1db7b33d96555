/*
 * Takes a list of store purchases and keeps each one whose product is neither a pack nor an app.
 * It hands those products and their distinct developer payloads to
 * PurchaseService.restoreProducts. When no product qualifies it reports success directly, and
 * errors are logged and forwarded.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.List;

public final class PendingPurchaseCallback implements ListCallback {
    final PurchaseService service;
    final VoidCallback callback;
    final User user;

    public PendingPurchaseCallback(PurchaseService service, VoidCallback callback, User user) {
        this.service = service;
        this.callback = callback;
        this.user = user;
    }

    @Override
    public final void onSuccess(Object object) {
        // Unchecked cast: the delivered list must hold Purchase2 elements, or iteration fails with
        // ClassCastException.
        List<Purchase2> purchases = (List<Purchase2>) object;
        List<Product> products = new ArrayList<>();
        List<String> payloads = new ArrayList<>();
        for (Purchase2 p : purchases) {
            Product product = p.getProduct();
            if (product != null && !product.isPackOrApp()) {
                products.add(product);
                // Payloads are deduplicated but products are not. For example, two purchases under
                // one payload give two products and one payload, so the lists need not line up by
                // index.
                if (!payloads.contains(p.getDeveloperPayload())) {
                    payloads.add(p.getDeveloperPayload());
                }
            }
        }

        if (products.isEmpty()) {
            // There is no null check on this path, so the callback must be non-null when there is
            // nothing to restore.
            this.callback.onSuccess();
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
