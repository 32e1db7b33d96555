/*
 * A single eagerly created executor for running Runnables on the Android main thread. A task
 * submitted while already on the main thread runs at once on the caller's stack. Otherwise it is
 * handed to the main looper, through the given activity or through a new Handler. Delayed posts go
 * through a Handler, except a zero delay, which takes the immediate path.
 */
package io.bayan.android.util.mainthread;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.bayan.common.thread.PooledExecutor;

public final class MainThreadExecutor extends PooledExecutor {

    private static MainThreadExecutor instance = new MainThreadExecutor();

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return instance;
    }

    public final void runOnUiThread(Activity activity, Runnable task) {
        if (!runIfMainThread(task)){
            activity.runOnUiThread(task);
        }
    }

    @Override
    public final void executeOnUi(Runnable task) {
        if (!runIfMainThread(task)) {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public final void postDelayed(Runnable task, long delayMillis) {
        if (delayMillis == 0) {
            executeOnUi(task);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
        }
    }

    /**
     * Returns true only after the task has run synchronously, so callers queue it only on false
     * and it never runs twice.
     */
    private boolean runIfMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return true;
        }

        return false;
    }

}
