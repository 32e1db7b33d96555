package com.teldatec.core.process.task;

import com.teldatec.core.app.PrefsHelper;

import io.bayan.common.util.Logger;

/**
 * Marks a mushaf database file as processed and notifies listeners
 *
 */
public final class MushafDatabaseTask extends ProcessTask {

    /** The file name */
    private String fileName;
    /** The mushaf id of this process */
    private final int mushafId;

    /**
     * Constructs this process
     *
     * @param mushafId The mushaf id of this process
     * @param fileName The file name
     */
    public MushafDatabaseTask(final int mushafId, final String fileName) {
        this.mushafId = mushafId;
        this.fileName = fileName;
    }

    @Override
    protected final Object doInBackground(final Object[] values) {
        return performWork();
    }

    /**
     * Does work in a background thread
     * @return Ignored here
     */
    @Override
    protected final Void performWork() {
        // Always succeeds, so onWorkFinished stores true under fileName.
        succeeded = true;
        return null;
    }

    /**
     * Updates processing progress and notify listeners
     * @param values The progress values
     */
    @Override
    public final void updateProgress(final Integer... values) {
        // Only values[0] is read, and an empty array throws ArrayIndexOutOfBoundsException.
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

    @Override
    protected final void onWorkFinished() {
        // fileName is the preference key, and the flag is written whether or not listeners are
        // registered.
        if (succeeded) {
            Logger.debug("MushafDatabaseProcessAsyncTask processed successfully!");
            // Mark the file as processed
            PrefsHelper.putBoolean(fileName, true);
            if (listeners != null && !listeners.isEmpty()) {
                // Progress is set to 100 only when listeners exist.
                progress = 100;
                if (event == null) {
                    event = new ProcessEvent(this);
                }
                event.error = null;
                for (ProcessListener listener : listeners) {
                    listener.onComplete(event);
                }
            }
        } else {
            // Mark the file as not processed
            PrefsHelper.putBoolean(fileName, false);
        }
    }

    @Override
    protected final void onPreExecute() {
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

    @Override
    protected final void onPostExecute(final Object ignored) {
        // Runs on the UI thread after doInBackground returns.
        onWorkFinished();
    }

    @Override
    public final void onProgressUpdate(final Object[] values) {
        updateProgress((Integer[]) values);
    }
}
