/*
 * Abstracts running a task either on the UI thread or in the background.
 */
package io.bayan.common.thread;

public interface TaskRunner {

    void executeOnUi(Runnable runnable);

    void execute(Runnable runnable);
}
