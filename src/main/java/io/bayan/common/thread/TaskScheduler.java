/*
 * Static helpers that send tasks to the registry's TaskRunner, either at once or after a delay
 * timed by one shared Timer.
 */
package io.bayan.common.thread;

import io.bayan.common.registry.ServiceRegistry;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TaskScheduler {

    /**
     * One Timer thread serves every delayed task and only hands each task on to a runner.
     */
    private static Timer timer = new Timer("Do");

    public static void runOnBackground(Runnable runnable) {
        // The runner is looked up on every call, so it has to be registered before the first task
        // is scheduled.
        ServiceRegistry.services.getTaskRunner().execute(runnable);
    }

    public static void runBackgroundAfter(long delay, final Runnable task) {
        // A delay of 0 skips the timer, and a delay of 500 waits 500 ms and then calls
        // runOnBackground. A negative delay makes Timer.schedule throw IllegalArgumentException.
        if (delay == 0)
            runOnBackground(task);
        else
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    runOnBackground(task);
                }
            }, delay);
    }

    public static void runOnUi(Runnable runnable) {
        ServiceRegistry.services.getTaskRunner().executeOnUi(runnable);
    }

    public static void runUiAfter(long delay, final Runnable task) {
        // Works like runBackgroundAfter, but the task ends up on the UI runner.
        if (delay == 0)
            runOnUi(task);
        else
            timer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    runOnUi(task);
                }
            }, delay);
    }

}
