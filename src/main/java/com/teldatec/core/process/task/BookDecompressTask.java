/*
 * Cleans up after a book's data has been processed, then reports the outcome to listeners.
 * performWork runs on the worker thread and sets succeeded to true and insufficientSpace to false.
 * On the UI thread, onWorkFinished first deletes the book's archive folder and its temporary
 * database. It then tells listeners: onComplete with progress 100 on success, or onError with a
 * ProcessException otherwise. The cause of that exception depends on whether the book is
 * purchased, whether space ran out, and whether a purchase is in progress.
 */
package com.teldatec.core.process.task;

import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.app.PurchaseManager;
import com.teldatec.core.app.StoragePaths;
import com.teldatec.exceptions.NetworkException;
import com.teldatec.exceptions.ValidationException;
import com.teldatec.userdata.PurchaseRecord;
import io.bayan.android.util.BitmapUtils;

import io.bayan.common.util.Logger;
import io.bayan.quran.resource.Strings;

import java.io.File;
import java.io.IOException;

/**
 * Finishes the processing of a book's data, cleans up temporary files and notifies listeners
 *
 */
public final class BookDecompressTask extends ProcessTask {

    /** The information about this process */
    private final PurchaseRecord bookInfo;

    /**
     * Constructs this process
     *
     * @param bookInfo The information about this process
     */
    public BookDecompressTask(final PurchaseRecord bookInfo) {
        // The record supplies the product id used to build every path and log line, and the
        // purchased flag used to choose the error.
        this.bookInfo = bookInfo;
    }

    /**
     * Runs on the AsyncTask worker thread and only delegates, so all reporting happens later on
     * the UI thread.
     */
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
        // With these values onWorkFinished takes its success branch; the insufficientSpace check
        // matters only when succeeded is false.
        succeeded = true;
        insufficientSpace = false;
        return null;
    }

    /**
     * Updates processing progress and notify listeners
     * @param values The progress values
     */
    @Override
    public final void updateProgress(final Integer... values) {
        // The caller must pass at least one value; an empty array throws before any listener is
        // told.
        progress = values[0];
        if (listeners != null && !listeners.isEmpty()) {
            // The event is created once and reused, so every callback for this task receives the
            // same object.
            if (event == null) {
                event = new ProcessEvent(this);
            }
            for (ProcessListener listener : listeners) {
                listener.onProgress(event);
            }
        }
    }

    /**
     * Cleanup runs before any listener is notified, whatever the outcome. Deleting the archive
     * path's parent removes the whole folder the archive sits in.
     */
    @Override
    protected final void onWorkFinished() {
        // Delete the decompression path (deletes everything inside)
        BitmapUtils.delete(new File(StoragePaths.getBookArchivePath((int) bookInfo.product.getId())).getParentFile());
        // Delete DB temp
        final String tmpDBName = StoragePaths.getBookDbName((int) bookInfo.product.getId()) + ".temp";
        // The temporary database is the book database name plus ".temp", resolved inside the
        // application's database directory.
        final File tmpDB = BayanQuranApplication.getInstance().getDatabasePath(tmpDBName);
        // A missing temporary file is skipped silently, and the result of delete is ignored.
        if (tmpDB.exists()) {
            //noinspection ResultOfMethodCallIgnored
            tmpDB.delete();
        }

        if (succeeded) {
            Logger.info("BooksDBProcessAsyncTask decompressed successfully for book Id = "
                + (int) bookInfo.product.getId());
            // Progress is set to 100 only when there are listeners to notify.
            if (listeners != null && !listeners.isEmpty()) {
                progress = 100;
                if (event == null) {
                    event = new ProcessEvent(this);
                }
                // The error is cleared because the reused event may still hold an error from an
                // earlier failure.
                event.error = null;
                for (ProcessListener listener : listeners) {
                    listener.onComplete(event);
                }
            }
        } else {
            Logger.info("BooksDBProcessAsyncTask decompressed un successfully for book Id = "
                + (int) bookInfo.product.getId());
            if (listeners != null && !listeners.isEmpty()) {
                if (event == null) {
                    event = new ProcessEvent(this);
                }
                // Purchased books get an error specific to disk space or processing; other books
                // get a generic download or network error.
                if (bookInfo.purchased) {
                    if (insufficientSpace) {
                        Logger.debug("Insufficient space for decompression!");
                        final String message = Strings.System.INSUFFICIENT_DISK_SPACE_MESSAGE.value();
                        // ProcessException records the cause's class, so listeners can tell this
                        // validation failure apart from the IOException below.
                        event.error = new ProcessException(new ValidationException(message));
                        for (ProcessListener listener : listeners) {
                            listener.onError(event);
                        }
                    } else {
                        Logger.debug("Decompression error!");
                        final String message = Strings.Download.PROCESSING_ERROR_MESSAGE.value();
                        event.error = new ProcessException(new IOException(message));
                        for (ProcessListener listener : listeners) {
                            listener.onError(event);
                        }
                    }
                } else {
                    Logger.debug("An error occurred while processing not mandatory book!");
                    final PurchaseManager purchaseManager = PurchaseManager.getInstance();
                    final String message = Strings.Download.ERROR_MESSAGE.value();
                    // While a purchase is in progress, a NetworkException with the unknown-error
                    // text replaces the plain download error message.
                    if (purchaseManager.purchaseInProgress) {
                        final String unknownMessage = Strings.Common.UNKNOWN_ERROR_MESSAGE.value();
                        event.error = new ProcessException(new NetworkException(unknownMessage));
                    } else {
                        event.error = new ProcessException(new Exception(message));
                    }
                    for (ProcessListener listener : listeners) {
                        listener.onError(event);
                    }
                }
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        // Without listeners nothing is created or called.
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
     * Runs on the UI thread; the background result is ignored.
     */
    @Override
    protected final void onPostExecute(final Object ignored) {
        onWorkFinished();
    }

    @Override
    public final void onProgressUpdate(final Object[] values) {
        // The published values must form an Integer array for this cast to succeed.
        updateProgress((Integer[]) values);
    }
}
