/*
 * Runs queued ProcessTasks from a single manager thread, with at most maxConcurrent tasks (set to
 * one) in the processing list. Callers enqueue tasks, which are deduplicated, and then call
 * startProcessing, which starts the thread or wakes it. The run loop waits on lock until running
 * is true. It then takes the next task once a slot is free, adds it to processing, attaches the
 * internal listener and executes it. That listener removes a task from processing when it
 * completes or fails, freeing the slot that takeNext polls for every 200 ms.
 */
package com.teldatec.core.process.task;

import io.bayan.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class ProcessManager extends Thread {
    /**
     * Assigned in the static initializer when the class loads, so getInstance returns the same
     * object each time.
     */
    private static ProcessManager instance;
    /**
     * Gates both the run loop's wait and takeNext; startProcessing sets it to true.
     */
    private Boolean running;
    /**
     * With a value of 1, a new task is taken only after the previous one reports completion or
     * error and leaves processing.
     */
    private int maxConcurrent;
    private final Object lock;
    private final TaskQueue queue;
    /**
     * Synchronized because the run loop adds tasks on the manager thread, while listener callbacks
     * remove them from AsyncTask's onPostExecute thread.
     */
    private final List<ProcessTask> processing;
    private final ProcessListener listener;

    public static ProcessManager getInstance() {
        return instance;
    }

    private ProcessManager() {
        running = false;
        lock = new Object();
        maxConcurrent = 1;
        listener = new ProcessListener() {

            @Override
            public final void onPreStart() {
            }

            @Override
            public final void onProgress(final ProcessEvent event) {
            }

            @Override
            public final void onComplete(final ProcessEvent event) {
                // Removing the finished task frees its slot, letting takeNext hand out the next
                // queued task.
                if (processing != null && processing.contains(event.task)) {
                    processing.remove(event.task);
                }
                Logger.debug("Complete processing task.");
                Logger.debug("Number of waiting tasks in Queue" + queue.size());
                Logger.debug("Number of working tasks in processing list" + processing.size());
                Logger.debug("Total Number of processing tasks = " + getTaskCount());
            }

            @Override
            public final void onError(final ProcessEvent event) {
                if (processing != null && processing.contains(event.task)) {
                    processing.remove(event.task);
                }
                Logger.debug("Complete processing task.");
                Logger.debug("Number of waiting tasks in Queue" + queue.size());
                Logger.debug("Number of working tasks in processing list" + processing.size());
                Logger.debug("Total Number of processing tasks = " + getTaskCount());
            }
        };

        queue = new TaskQueue();

        processing = Collections.synchronizedList(new ArrayList<>());
    }

    private int getTaskCount() {
        return queue.size() + processing.size();
    }

    public final void enqueue(final ProcessTask task) {
        synchronized (queue) {
            // The same task object is never queued twice or queued while it runs. The check and
            // offer share the queue monitor that takeNext polls under.
            if (!queue.contains(task) && !processing.contains(task)) {
                queue.offer(task);
            }
        }
        Logger.debug("Add process task end calling");
        Logger.debug("Number of task in Queue" + queue.size());
        Logger.debug("Number of task in Processing list" + processing.size());
        Logger.debug("Total Number of tasks = " + getTaskCount());
    }

    public final synchronized void startProcessing() {
        Logger.debug("START Processing Called !!!...");
        Logger.debug("Number of task in Queue" + queue.size());
        Logger.debug("Number of task in processing list" + processing.size());
        Logger.debug("Total Number of tasks = " + getTaskCount());
        // A Thread can be started only once, so only the first call starts it; later calls just
        // wake the waiting loop.
        if (!(isAlive())) {
            // Set before the thread starts, so its first check does not wait for a wake-up that never comes.
            running = true;
            start();
        } else {
            // notifyAll under lock pairs with the wait loop in run, which then re-checks running.
            synchronized (lock) {
                if (!running) {
                    running = true;
                    lock.notifyAll();
                }
            }
        }
    }

    @Override
    public final void run() {
        // The manager was built without a Runnable, so Thread.run does nothing here.
        super.run();
        while (!(Thread.currentThread().isInterrupted())) {
            Logger.debug("Inside run method...");
            Logger.debug("Number of task in Queue" + queue.size());
            Logger.debug("Number of task in processing list" + processing.size());
            Logger.debug("Total Number of tasks = " + getTaskCount());
            Logger.debug("waiting pooling ...");
            synchronized (lock) {
                // The condition is re-checked after every wake-up or caught interruption, so the
                // loop continues only once running is true.
                while (!running) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        Logger.debug("Interruption exception occurred in wait() of process manager."
                            + getTaskCount());
                    }
                }
            }
            // Blocks by polling until a slot is free, and returns null if running is false; the
            // loop then goes back to waiting.
            final ProcessTask task = queue.takeNext();
            if (task != null) {
                // The task is added before it executes, so the next takeNext counts its slot as
                // taken.
                processing.add(task);
                Logger.debug("a new task have been pooled from the queue");
                Logger.debug("task that polled is :" + task);
                Logger.debug("Number of task in Queue" + queue.size());
                Logger.debug("Number of task in processing list" + processing.size());
                Logger.debug("Total Number of tasks = " + getTaskCount());
                Logger.debug("Now it will start processing " + task + "*********");
                // The listener is attached before execution so it is in place for the task's
                // callbacks.
                task.addListener(listener);
                task.executeTask();
            }
        }
    }

    private final class TaskQueue extends LinkedList {
        @Override
        public final Object poll() {
            // External polls go through the same slot limit; takeNext calls super.poll, so this
            // override does not recurse.
            return takeNext();
        }

        /**
         * Takes the next task once a processing slot is free, polling every 200 ms;
         * returns null when processing is not running.
         */
        public final ProcessTask takeNext() {
            while (true) {
                final ProcessTask nextTask;
                synchronized (queue) {
                    // For example, with maxConcurrent 1 and one task processing, 1 < 1 is false,
                    // so nothing is taken and the thread sleeps 200 ms.
                    nextTask = processing.size() < maxConcurrent ? (ProcessTask) super.poll() : null;
                }
                if (nextTask != null) {
                    if (running) {
                        return nextTask;
                    } else {
                        synchronized (queue) {
                            // A task taken while running is false goes back to the head, so queue
                            // order is kept.
                            queue.addFirst(nextTask);
                        }
                        return null;
                    }
                }
                try {
                    Thread.sleep(200L);
                    if (!running) {
                        return null;
                    }
                } catch (InterruptedException ex) {
                    // An interruption during sleep is logged and polling carries on.
                    Logger.errorException(ex);
                }
            }
        }
    }

    static {
        // Eager creation means the manager exists as soon as the class is first used.
        instance = new ProcessManager();
    }
}
