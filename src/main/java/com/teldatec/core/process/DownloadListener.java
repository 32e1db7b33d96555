/*
 * Callback contract through which the download manager reports download and processing progress as
 * an integer percent plus a status text, and signals start, finish, no books, and failures.
 */
package com.teldatec.core.process;

import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.QuranException;

public interface DownloadListener {
    void onDownloadProgress(int i, String str);
    void onAborted(QuranException quranException);
    void onStarted();
    void onProcessProgress(int i, String str);
    void onProcessFinished();
    void onError(Exception exception);
    void onProcessError(Exception exception);
    void onFailure(ProcessException processException);
    void onNoBooks();
    void onFinish();
}
