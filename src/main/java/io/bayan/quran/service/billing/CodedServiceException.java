/*
 * Checked exception that wraps a BillingResult built from a response code and message. The
 * exception message is taken from that result's message field, and an optional cause is chained.
 */
package io.bayan.quran.service.billing;

public final class CodedServiceException extends Exception {
    /**
     * Package-visible, so code in this package can read the code and message behind the failure.
     */
    BillingResult error;

    private CodedServiceException(BillingResult error) {
        this(error, null);
    }

    public CodedServiceException(int responseCode, String message) {
        this(new BillingResult(responseCode, message));
    }

    private CodedServiceException(BillingResult error, Exception cause) {
        super(error.message, cause);
        this.error = error;
    }

    public CodedServiceException(int responseCode, String message, Exception cause) {
        this(new BillingResult(responseCode, message), cause);
    }

}
