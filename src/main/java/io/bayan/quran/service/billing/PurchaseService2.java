package io.bayan.quran.service.billing;

import io.bayan.common.callback.ListCallback;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.service.identity.Credential;
import io.bayan.quran.user.Product;

public interface PurchaseService2 {


    /**
     * Load the user's purchases.
     * @param purchases    Receives the list of purchases.
     */
    void queryPurchases(ListCallback<Purchase2> purchases);

    /**
     * Mark the purchase as completed
     * @param purchase     The purchase to be marked as complete.
     */
    void consumePurchase(Purchase2 purchase, VoidCallback callback);

    /**
     * Starts the purchase flow for the product.
     * @param purchase     Receives the resulting purchase.
     */
    void launchPurchaseFlow(Product product, ValueCallback<Purchase2> purchase);

    /**
     * Unlike queryPurchases, this is meant to cover past purchases, not only current ones.
     */
    void queryPurchaseHistory(ListCallback<Purchase2> purchases);

    /**
     * Delivers the refreshed purchase list through the same callback shape as queryPurchases.
     */
    void refreshPurchases(ListCallback<Purchase2> purchases);

    /**
     * Create a purchase request
     */
    Credential createRequest(Product productCode);
}
