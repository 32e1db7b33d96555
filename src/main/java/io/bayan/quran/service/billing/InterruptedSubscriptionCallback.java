/*
 * Callback for a subscription registration restarted after an interruption. On success it logs the
 * product id at debug level, and on failure it logs the exception. Neither outcome is forwarded to
 * any caller.
 */
package io.bayan.quran.service.billing;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.quran.user.Product;

final class InterruptedSubscriptionCallback implements VoidCallback {
    final PurchaseService service;
    final Product product;

    InterruptedSubscriptionCallback(PurchaseService service, Product product) {
        this.service = service;
        this.product = product;
    }

    @Override
    public final void onSuccess() {
        Logger.debug("Success completing interrupted subscription purchasing transaction for product id %d", product.getId());
    }

    @Override
    public final void onError(Exception exception) {
        Logger.errorException(exception);
    }
}
