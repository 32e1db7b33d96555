package io.bayan.quran.service.billing;

/** Base exception for in-app billing errors. */
public class BillingException extends Exception {

    /**
     * Checked base class, so a caller can catch every billing error in one place.
     */
    public BillingException(String message) {
        super(message);
    }
}
