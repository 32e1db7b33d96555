// Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks, not served): the two
// factories of completed tasks, used by the Firebase stand-ins.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    /** A finished task; listeners are called at once, on the caller's thread. */
    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                throw new RuntimeExecutionException(exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            // The listener runs before addOnCompleteListener returns; Play services posts it to
            // the main thread, so it runs later even for a finished task.
            listener.onComplete(this);
            return this;
        }
    }
}
