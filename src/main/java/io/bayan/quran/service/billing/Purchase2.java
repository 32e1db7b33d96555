/*
 * Read-only accessors describing one in-app purchase: its product, store identifiers and purchase
 * time.
 */
package io.bayan.quran.service.billing;

import io.bayan.quran.user.Product;

/**
 * Represents an in-app billing purchase.
 */
public interface Purchase2 {

    Product getProduct();
    String getSku();
    String getOrderId();
    String getDeveloperPayload();
    long getPurchaseTime();
}
