package io.bayan.quran.service.billing;

/** Thrown when something went wrong with in-app billing.
 */
public final class PurchaseException2 extends BillingException {
    /**
     * Used for failures in the purchase flow itself, as distinct from signature checks.
     */
    public PurchaseException2(String message) {
        super(message);
    }
}
