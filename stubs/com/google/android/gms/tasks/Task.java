// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks, not served): only the
// members the app calls. A task here is already complete when it is handed out.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
