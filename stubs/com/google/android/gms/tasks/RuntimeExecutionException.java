// Stand-in for com.google.android.gms.tasks.RuntimeExecutionException (Google Play services tasks, not
// served): thrown by getResult() of a failed task.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
