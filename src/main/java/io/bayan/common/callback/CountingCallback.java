package io.bayan.common.callback;

/**
 * Waits for a fixed number of results and then reports once to the delegate:
 * success if all succeeded, otherwise the first error received.
 */
public final class CountingCallback implements VoidCallback {

    /**
     * Counters are unsynchronized, so results must arrive on one thread or be serialized by the
     * caller.
     */
    private int successCount;
    private int errorCount;
    private Exception firstError;

    private VoidCallback delegate;
    private int expectedCount;

    public CountingCallback(VoidCallback delegate, int expectedCount) {
        this.delegate = delegate;
        this.expectedCount = expectedCount;
    }

    @Override
    public final void onSuccess() {
        successCount++;
        if (delegate != null) {
            // With two expected results, one success and one error report only the error; the
            // delegate hears once.
            if (successCount == expectedCount) {
                delegate.onSuccess();
            } else {
                if (successCount + errorCount == expectedCount)
                    delegate.onError(firstError);
            }
        }
    }

    @Override
    public final void onError(Exception error) {
        errorCount++;
        if (firstError == null)
            firstError = error;

        // An expected count of zero or a count already passed never reaches equality, so the
        // delegate is never called.
        if (delegate != null && successCount + errorCount == expectedCount) {
            delegate.onError(firstError);
        }
    }
}
