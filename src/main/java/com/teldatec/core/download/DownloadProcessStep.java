/*
 * Holds the state shared by every queue step: the progress fields, the listener, and the
 * DownloadRequest and ProcessTask with their listeners. Subclasses fill in the template:
 * needsDownload and isProcessOnly say what is left to do, start begins it, and createProcess wires
 * a task to its listener.
 */
package com.teldatec.core.download;

import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.core.process.task.ProcessManager;
import com.teldatec.core.process.task.ProcessTask;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadRequest;

public abstract class DownloadProcessStep {
    public float downloadStartProgress;
    public float downloadEndProgress;
    public float processStartProgress;
    public float processEndProgress;
    public float downloadProgress;
    public float processProgress;
    public String mTitle;
    ProcessTask process;
    public DownloadStepListener listener;
    public DownloadProcessStep nextStep;
    DownloadRequest request;
    DownloadListener downloadListener;
    ProcessListener processListener;

    protected abstract void download();

    protected abstract void createProcess();

    protected abstract void createDownloadListener();

    protected abstract void createProcessListener();

    protected abstract boolean needsDownload();

    protected boolean isProcessOnly() {
        return false;
    }

    public abstract void start();

    /**
     * True only when neither check holds; both are re-evaluated on each call, so the result
     * follows the current state of the stored content.
     */
    public final boolean isCompleted() {
        return !(needsDownload() || isProcessOnly());
    }

    /**
     * A step that needs processing only is queued on the shared ProcessManager. Any other step
     * reports failure to the listener.
     */
    public void resume() {
        if (isProcessOnly()) {
            // createProcess must run first because it assigns the process field that enqueue
            // receives.
            createProcess();
            ProcessManager.getInstance().enqueue(process);
            ProcessManager.getInstance().startProcessing();
        } else if (listener != null) {
            listener.onStepFailed(this);
        }
    }
}
