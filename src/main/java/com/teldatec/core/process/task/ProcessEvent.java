/*
 * Carries the task that a callback concerns and, on failure, the error it met.
 */
package com.teldatec.core.process.task;

import java.util.EventObject;

public final class ProcessEvent extends EventObject {

    public ProcessTask task;
    public ProcessException error;

    public ProcessEvent(final ProcessTask source) {
        super(source);
        this.task = source;
    }
}
