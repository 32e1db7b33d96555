/*
 * Callback contract for download lifecycle notifications covering start, progress, completion and
 * error; each callback receives the task's DownloadEvent.
 */
package com.teldatec.download;

import java.util.EventListener;

public interface DownloadListener extends EventListener {
    void onStart(DownloadEvent downloadEvent);

    void onProgress(DownloadEvent downloadEvent);

    void onComplete(DownloadEvent downloadEvent);

    void onError(DownloadEvent downloadEvent);
}
