/*
 * Runs background tasks on a fixed pool of five threads, and subclasses still supply executeOnUi.
 */
package io.bayan.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PooledExecutor implements TaskRunner {

    ExecutorService pool = Executors.newFixedThreadPool(5);

    @Override
    public final void execute(Runnable runnable) {
        pool.execute(runnable);
    }
}
