/*
 * Base type for download units run by DownloadManager and grouped by GroupDownloadTask. Subclasses
 * implement start, pause, cancel and size and progress reporting. This class holds the shared
 * settings, the listener list and one reusable event.
 */
package com.teldatec.download;

import com.teldatec.exceptions.QuranException;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadTask {
    /**
     * A single event instance is created per task and reused for every notification the task
     * sends.
     */
    final DownloadEvent event = new DownloadEvent(this);
    public String id;
    public int priority = DownloadPriority.PRIORITY_HIGH;
    public DownloadState state = DownloadState.INITIAL;
    public boolean resumable = false;
    public boolean notifying = false;
    public boolean cacheable = false;
    final List<DownloadListener> listeners = new ArrayList<>();
    QuranException error;
    /**
     * Defaults to 3 retries; setRetryCount ignores zero or negative values and keeps the current
     * count.
     */
    int retryCount = 3;
    int attempts = 1;
    long startedAt;
    long fallbackSize = 0L;
    boolean cancelled = false;
    long percent;
    long lastUpdate;
    long lastBytes;
    long downloadedSize;

    DownloadTask() {
    }

    public final void setRetryCount(int retry) {
        if (retry > 0) {
            this.retryCount = retry;
        }
    }

    /**
     * Zero or negative input resets the fallback to 0, so callers can clear a previously set size.
     */
    public final void setFallbackSize(long fallbackSize) {
        if (fallbackSize > 0L) {
            this.fallbackSize = fallbackSize;
        } else {
            this.fallbackSize = 0L;
        }
    }

    public final void addListener(DownloadListener listener) {
        this.listeners.add(listener);
    }

    protected abstract void start();

    public abstract long getTotalSize();

    public abstract long getDownloadedSize();

    public abstract long getProgress();

    protected abstract void pause();

    protected abstract void cancel();
}
