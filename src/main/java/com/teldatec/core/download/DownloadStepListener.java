/*
 * Receives a step's reports; the progress callbacks pass the step itself right after its
 * downloadProgress or processProgress field is updated.
 */
package com.teldatec.core.download;

import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.QuranException;

public interface DownloadStepListener {
    void onProcessProgress(DownloadProcessStep step);

    void onProcessError(ProcessException processError);

    void onStepCompleted(DownloadProcessStep step);

    void onStepFailed(DownloadProcessStep step);

    void showErrorMessage(String message);

    void onDownloadProgress(DownloadProcessStep step);

    void onDownloadError(DownloadStepException exception);

    void onDownloadError(QuranException exception);
}
