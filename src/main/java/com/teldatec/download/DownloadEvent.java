/*
 * Event passed to DownloadListener callbacks; the task is also the event source, and group tasks
 * overwrite the public task and error fields before passing the event on.
 */
package com.teldatec.download;

import com.teldatec.exceptions.QuranException;

import java.util.EventObject;

public final class DownloadEvent extends EventObject {
    public QuranException error = null;
    public DownloadTask task;

    public DownloadEvent(DownloadTask task) {
        this(task, null);
    }

    private DownloadEvent(DownloadTask task, QuranException error) {
        super(task);

        this.task = task;
    }

}
