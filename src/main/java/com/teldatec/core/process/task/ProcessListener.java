/*
 * Callbacks that tasks fire before starting, on progress, on completion and on error.
 */
package com.teldatec.core.process.task;

import java.util.EventListener;

public interface ProcessListener extends EventListener {
    void onPreStart();

    void onProgress(ProcessEvent event);

    void onComplete(ProcessEvent event);

    void onError(ProcessEvent event);
}
