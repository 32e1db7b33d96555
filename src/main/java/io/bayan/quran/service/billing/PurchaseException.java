/*
 * Checked exception for purchase failures, with an optional detail message and no cause.
 */
package io.bayan.quran.service.billing;

public final class PurchaseException extends Exception {

    public PurchaseException() {
        super();
    }

    public PurchaseException(String detailMessage) {
        super(detailMessage);
    }
}
