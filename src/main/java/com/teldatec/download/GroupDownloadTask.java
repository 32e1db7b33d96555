/*
 * A download task made of child tasks, tracked in pending, active and finished lists, with at most
 * maxConcurrent (1) children running at a time. Every child carries childListener. Each child
 * completion adds the child's size to completedSize, moves it to finished and starts the next
 * pending child, and the group reports completion once nothing is pending or active. A child error
 * pauses the running children, puts them back at the front of pending and reports the error as the
 * group's own.
 */
package com.teldatec.download;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupDownloadTask extends DownloadTask {
    final List<DownloadTask> activeTasks = new ArrayList<>();
    final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    final List<DownloadTask> finishedTasks = new ArrayList<>();
    private final DownloadListener childListener = new DownloadListener() {

        @Override
        public final void onStart(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onProgress(DownloadEvent downloadEvent) {
            for (DownloadListener listener : listeners) {
                // Resetting the shared event's task before each dispatch keeps every listener
                // seeing the group, even if an earlier listener changed the public field.
                event.task = GroupDownloadTask.this;
                listener.onProgress(event);
            }
        }

        // Synchronized on the listener, so concurrent child completions update completedSize and
        // the lists one at a time.
        @Override
        public final synchronized void onComplete(DownloadEvent downloadEvent) {
            // The child's bytes move into completedSize as it leaves activeTasks, so
            // getDownloadedSize still counts them once the child has finished.
            completedSize = completedSize + downloadEvent.task.getDownloadedSize();
            activeTasks.remove(downloadEvent.task);
            finishedTasks.add(downloadEvent.task);

            startNextTasks();
            // Example: with children A and B and maxConcurrent 1, A's completion starts B and
            // isFinished is false; B's completion finds both lists empty and reports the group
            // complete.
            boolean isFinished = pendingTasks.isEmpty() && activeTasks.isEmpty();
            if (isFinished) {
                state = DownloadState.COMPLETED;

                for (DownloadListener listener : listeners) {
                    event.task = GroupDownloadTask.this;
                    listener.onComplete(event);
                }
            }
        }

        @Override
        public final void onError(DownloadEvent downloadEvent) {
            state = DownloadState.ERROR;

            for (DownloadTask task : activeTasks) {
                task.pause();
                pendingTasks.addFirst(task);
            }

            activeTasks.clear();

            for (DownloadListener listener : listeners) {
                event.task = GroupDownloadTask.this;
                // The child's error is copied onto the group event, so group listeners see the
                // cause.
                event.error = downloadEvent.error;
                listener.onError(event);
            }
        }
    };
    long completedSize;
    private int maxConcurrent = 1;
    private long cachedTotalSize;

    GroupDownloadTask() {
    }

    // Returns the cached total once known; otherwise sums the child tasks, using the fallback size when nothing is known.
    @Override
    public final long getTotalSize() {
        if (cachedTotalSize > 0L) {
            return cachedTotalSize;
        } else {
            // Example: completedSize 100 plus one pending child of 300 caches and returns 400.
            // When the sum is 0 the fallback is returned and the cache stays 0, so the next call
            // sums again.
            cachedTotalSize = completedSize;

            for (DownloadTask task : pendingTasks) {
                cachedTotalSize += task.getTotalSize();
            }

            for (DownloadTask task : activeTasks) {
                cachedTotalSize += task.getTotalSize();
            }

            if (cachedTotalSize == 0L) {
                return fallbackSize;
            } else {
                return cachedTotalSize;
            }
        }
    }

    @Override
    public final long getDownloadedSize() {
        // Finished children count through completedSize and running children through their live
        // sizes; pending children add nothing.
        downloadedSize = completedSize;

        for (DownloadTask task : activeTasks) {
            downloadedSize += task.getDownloadedSize();
        }

        return downloadedSize;
    }

    @Override
    public final long getProgress() {
        long totalSize = getTotalSize();
        if (totalSize > 0L) {
            // Example: 150 bytes downloaded of a 400-byte total gives 150 * 100 / 400 = 37 after
            // integer division.
            percent = getDownloadedSize() * 100L / totalSize;
        } else {
            percent = 0L;
        }

        return percent;
    }

    /**
     * Children can be added only while the group is not downloading, and each accepted child gets
     * childListener so the group follows its lifecycle.
     */
    final boolean enqueueTask(DownloadTask task) {
        if (state == DownloadState.DOWNLOADING) {
            return false;
        } else {
            pendingTasks.add(task);
            task.addListener(childListener);

            return true;
        }
    }

    @Override
    protected void start() {
        // Starting a group that is already downloading does nothing. onStart goes out before any
        // child starts, and the state becomes DOWNLOADING only if a child actually started, so a
        // group with nothing pending keeps its previous state.
        if (state != DownloadState.DOWNLOADING) {
            lastUpdate = System.currentTimeMillis();

            for (DownloadListener listener : listeners) {
                event.task = GroupDownloadTask.this;
                listener.onStart(event);
            }

            boolean isStarted = startNextTasks();
            if (isStarted) {
                state = DownloadState.DOWNLOADING;
            }
        }
    }

    @Override
    protected final void pause() {
        // Paused children go to the front of pending, so a later start resumes them before
        // children that never started.
        state = DownloadState.STOPPED;

        for (DownloadTask task : activeTasks) {
            task.pause();
            pendingTasks.addFirst(task);
        }

        activeTasks.clear();
    }

    @Override
    protected final void cancel() {
        // Cancelling drops pending children without starting them; finished children and
        // completedSize are kept.
        state = DownloadState.CANCELLED;

        for (DownloadTask task : activeTasks) {
            task.cancel();
        }

        activeTasks.clear();
        pendingTasks.clear();
    }

    private boolean startNextTasks() {
        boolean isStarted = false;
        if (!pendingTasks.isEmpty()) {
            // Starts children until maxConcurrent are active or pending runs out; each child is
            // started before it is added to activeTasks.
            while (activeTasks.size() < maxConcurrent) {
                DownloadTask task = pendingTasks.poll();
                if (task == null) {
                    break;
                }

                task.start();
                isStarted = true;

                activeTasks.add(task);
            }

        }

        return isStarted;
    }
}
