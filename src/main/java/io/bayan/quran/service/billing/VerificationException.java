package io.bayan.quran.service.billing;

/** Thrown when signature verification fails. */
public final class VerificationException extends BillingException {
    /**
     * Kept separate so callers can tell a bad signature from other billing errors.
     */
    public VerificationException(String message) {
        super(message);
    }
}
