/*
 * Handles the outcome of a raw download. On success it renames the file to the final path and
 * reports whichever path now holds the file. On error it logs the exception and passes it on. The
 * follow-up callback may be null, in which case only the rename or the logging happens.
 */
package io.bayan.quran.media;

import com.teldatec.download.DownloadManager;

import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.Logger;

import java.io.File;

/**
 * Moves a downloaded video image from its ".temp" path into place, then hands the final path on.
 * When the rename fails the callback gets the temp path, so the downloaded file can still be used.
 */
public final class VideoDownloadCallback implements ValueCallback<String> {
    final DownloadManager manager;
    final String imagePath;
    final ValueCallback<String> callback;

    public VideoDownloadCallback(DownloadManager manager, String imagePath, ValueCallback<String> callback) {
        this.manager = manager;
        this.imagePath = imagePath;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String downloadPath) {
        // renameTo signals failure by returning false rather than throwing, which is what selects
        // the temp path below.
        boolean renamed = new File(downloadPath).renameTo(new File(imagePath));
        if (callback != null) {
            callback.onSuccess(renamed ? imagePath : downloadPath);
        }
    }

    @Override
    public final void onError(Exception exception) {
        Logger.errorException(exception);
        if (callback != null) {
            callback.onError(exception);
        }
    }
}
