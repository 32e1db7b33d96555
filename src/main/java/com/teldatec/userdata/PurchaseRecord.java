/*
 * Pairs a product with its purchase receipt and whether it was bought.
 */
package com.teldatec.userdata;

import io.bayan.quran.user.Product;

public final class PurchaseRecord {
    public Product product;
    public String receipt;
    public boolean purchased;

    public PurchaseRecord(final Product product, final String receipt, final boolean purchased) {
        this.product = product;
        this.receipt = receipt;
        this.purchased = purchased;
    }
}
