package io.bayan.quran.service.billing;

/** Represents the result of a in-app billing operation.
 */
public final class BillingResult {
    int responseCode;
    /** A message describing the result. */
    String message;

    public BillingResult(int response, String message) {
        responseCode = response;
        // A null, empty or whitespace-only message falls back to the bare description of the
        // response code.
        if (message == null || message.trim().length() == 0) {
            this.message = BillingUtils.getResponseDescription(response);
        }
        else {
            // The caller's message is kept and the code's description is appended, so both appear
            // in toString.
            this.message = message + " (response: " + BillingUtils.getResponseDescription(response) + ")";
        }
    }

    /** Returns true if this result represents success, false otherwise. */
    public final boolean isSuccess() {
        // Only a code of zero counts as success; every other value, including negative ones, is a
        // failure.
        return responseCode == 0;
    }
    public final boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public final String toString() {
        return "IabResult: " + message;
    }
}
