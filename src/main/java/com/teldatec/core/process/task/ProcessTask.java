/*
 * Base for background tasks built on AsyncTask. onPreExecute sends listeners onPreStart, and
 * doInBackground calls performWork. Published progress goes to updateProgress. onPostExecute calls
 * onWorkFinished, which sends onComplete with progress 100 when succeeded is true. Subclasses
 * override performWork and onWorkFinished, and every callback shares one ProcessEvent that is
 * created lazily.
 */
package com.teldatec.core.process.task;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public abstract class ProcessTask extends AsyncTask {

    /**
     * Shared with subclasses, which loop over it; addListener recreates the list if it is null.
     */
    List<ProcessListener> listeners = new ArrayList<>();
    ProcessEvent event;
    /**
     * Set by performWork and read by subclasses to choose their error message.
     */
    boolean insufficientSpace;
    /** The progress value, set to 100 on completion */
    public int progress;
    /** <code>true</code> if the work succeeded */
    public boolean succeeded;

    @Override
    protected Object doInBackground(final Object[] values) {
        return performWork();
    }

    @Override
    public void onProgressUpdate(final Object[] values) {
        updateProgress((Integer[]) values);
    }

    @Override
    protected void onPostExecute(final Object result) {
        onWorkFinished();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public final void executeTask() {
        // From Honeycomb on, the task runs on the shared thread pool instead of the default serial
        // executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            execute(new Void[0]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listeners == null || listeners.isEmpty()) {
            return;
        }
        if (event == null) {
            event = new ProcessEvent(this);
        }
        for (ProcessListener listener : listeners) {
            listener.onPreStart();
        }
    }

    /**
     * Does work in a background thread
     * @return Ignored here
     */
    protected Void performWork() {
        succeeded = true;
        insufficientSpace = false;
        return null;
    }

    /**
     * Updates processing progress and notify listeners
     * @param values The progress values
     */
    public void updateProgress(Integer... values) {
        // Requires at least one value; the first one becomes the progress.
        progress = values[0];
        if (listeners != null && !listeners.isEmpty()) {
            if (event == null) {
                event = new ProcessEvent(this);
            }
            for (ProcessListener listener : listeners) {
                listener.onProgress(event);
            }
        }
    }

    protected void onWorkFinished() {
        // The base class reports nothing to listeners when the work did not succeed.
        if (succeeded && listeners != null && !listeners.isEmpty()) {
            progress = 100;
            if (event == null) {
                event = new ProcessEvent(this);
            }
            // Clears any error left on the reused event.
            event.error = null;
            for (ProcessListener listener : listeners) {
                listener.onComplete(event);
            }
        }
    }

    /**
     * Adds a new listener
     *
     * @param listener The new {@link ProcessListener ProcessListener}
     */
    public final void addListener(final ProcessListener listener) {
        // Recreated if null so that adding a listener always succeeds.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }
}
