/*
 * No-op implementation of DownloadListener, so a subclass writes only the callbacks it needs.
 * Every method does nothing, and only onError and onFinish are not final, so those two are the
 * only callbacks a subclass can override.
 */
package com.teldatec.core.process;

import com.teldatec.core.process.task.ProcessException;
import com.teldatec.exceptions.QuranException;

public class DownloadListenerAdapter implements DownloadListener {
    @Override
    public final void onDownloadProgress(int percent, String status) {
    }

    @Override
    public final void onAborted(QuranException error) {
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onProcessProgress(int percent, String status) {
    }

    @Override
    public final void onProcessFinished() {
    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public final void onProcessError(Exception exception) {
    }

    @Override
    public final void onFailure(ProcessException processException) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public final void onNoBooks() {
    }
}
