/*
 * Runs one background thread that moves download tasks from a pending queue into an active list,
 * with at most maxConcurrent (4) tasks active. startDownloads starts or wakes the thread,
 * stopDownloads pauses active tasks and returns them to the front of the queue, and cancelAll
 * discards everything. The manager's own monitor guards the pending and active collections, while
 * lock guards running and is where the worker waits while stopped. Each started task gets an
 * internal listener that removes it from active on completion or error, which frees a slot for
 * takeNext.
 */
package com.teldatec.download;

import io.bayan.common.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public final class DownloadManager extends Thread {

    private static DownloadManager instance = new DownloadManager();
    public final DownloadQueue pending = new DownloadQueue();
    private final List<DownloadTask> active = new ArrayList<>();
    /**
     * Only completion and error change state here; removing the task from active under the
     * manager's monitor frees a slot that takeNext detects.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public final void onStart(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onProgress(DownloadEvent downloadEvent) {

        }

        @Override
        public final void onComplete(DownloadEvent downloadEvent) {
            synchronized (DownloadManager.this) {
                if (active.contains(downloadEvent.task)) {
                    active.remove(downloadEvent.task);
                }
            }
        }

        @Override
        public final void onError(DownloadEvent downloadEvent) {
            synchronized (DownloadManager.this) {
                if (active.contains(downloadEvent.task)) {
                    active.remove(downloadEvent.task);
                }
            }
        }
    };
    private int maxConcurrent = 4;
    /**
     * Read by the worker thread and set by callers; when it is false the worker waits on lock, and
     * takeNext returns null instead of handing out a task.
     */
    private Boolean running = false;
    private final Object lock = new Object();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * A task already queued or already running is ignored, so no task is enqueued twice.
     */
    public final synchronized void enqueue(DownloadTask task) {
        if (!pending.contains(task) && !active.contains(task)) {
            pending.offer(task);
        }
    }

    /**
     * An active task is told to cancel and dropped from active; a pending task never started, so
     * it is only removed from the queue.
     */
    public final synchronized void cancel(DownloadTask task) {
        if (task != null) {
            if (active.contains(task)) {
                task.cancel();
                active.remove(task);
            } else if (pending.contains(task)) {
                pending.remove(task);
            }
        }
    }

    public final synchronized void startDownloads() {
        // A Thread can be started only once, so later restarts flip running under lock and notify
        // the waiting worker instead of calling start again.
        if (!isAlive()) {
            // Set before the thread starts, so its first check does not wait for a wake-up that never comes.
            running = true;
            start();
        } else {
            synchronized (lock) {
                if (!running) {
                    running = true;
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Paused tasks go back to the front of pending so they resume before newly queued ones; with
     * active A then B, the queue front becomes B, A. Clearing active afterwards frees every slot.
     */
    public final synchronized void stopDownloads() {
        for (DownloadTask task : active) {
            task.pause();
            pending.addFirst(task);
        }
        active.clear();

        synchronized (lock) {
            running = false;
            Logger.debug("The manager has been stopped !!");
        }
    }

    /**
     * Unlike stopDownloads, queued tasks are discarded here rather than kept for a later restart.
     */
    public final synchronized void cancelAll() {
        for (DownloadTask task : active) {
            task.cancel();
        }

        pending.clear();
        active.clear();

        synchronized (lock) {
            running = false;
        }
    }

    @Override
    public final void run() {
        super.run();

        // Each pass waits while the manager is stopped, then blocks in takeNext until a free slot
        // and a queued task are both available.
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (lock) {
                while (!running) {
                    try {
                        // The surrounding while loop re-checks running after every wake-up, so an
                        // interruption is logged and the thread goes back to waiting while
                        // stopped.
                        lock.wait();
                    } catch (InterruptedException exception) {
                        Logger.debug("Interruption exception occurred in wait() of download manager." + (pending
                                .size() + active.size()));
                    }
                }
            }

            DownloadTask firstTask = pending.takeNext();
            // takeNext returns null when the manager stopped meanwhile; the pass then ends and the
            // next pass waits on lock.
            if (firstTask != null) {
                synchronized (this) {
                    // The task is added to active and given the listener before it starts, so a
                    // fast completion or error still finds it and removes it.
                    active.add(firstTask);
                }
                firstTask.addListener(listener);
                firstTask.start();
            }
        }
    }

    /**
     * Pending queue whose poll blocks in the same way as takeNext; it reads the manager's active
     * list, maxConcurrent and running flag.
     */
    public final class DownloadQueue extends LinkedList {
        private DownloadQueue() {
        }

        @Override
        public final Object poll() {
            return takeNext();
        }

        // Waits until a slot is free and a task is queued; returns null once the manager is stopped.
        public final DownloadTask takeNext() {
            while (true) {
                try {
                    while (true) {
                        if (active.size() < maxConcurrent) {
                            DownloadTask task;
                            synchronized (DownloadManager.this) {
                                // super.poll takes the raw head of the list; the overridden poll
                                // would recurse back into takeNext.
                                task = (DownloadTask) super.poll();
                            }
                            if (task != null) {
                                // A task taken just as the manager stopped is put back at the
                                // front, so it is neither lost nor reordered.
                                if (!running) {
                                    synchronized (DownloadManager.this) {
                                        pending.addFirst(task);
                                    }

                                    return null;
                                }

                                return task;
                            }
                        }

                        try {
                            // When there is no free slot or no queued task, it re-checks every 200
                            // ms and gives up with null once the manager is stopped.
                            Thread.sleep(200L);
                            if (!running) {
                                return null;
                            }
                        } catch (InterruptedException exception) {
                            Logger.errorException(exception);
                        }
                    }

                } catch (NoSuchElementException exception) {
                    // The exception is logged, and the outer loop resumes polling.
                    Logger.errorException(exception);
                }
            }
        }
    }
}
