/*
 * Wraps a failure cause and records its class so listeners can branch on it.
 */
package com.teldatec.core.process.task;

public final class ProcessException extends Exception {
    public Class errorClass;

    public ProcessException(final Throwable cause) {
        super(cause);
        this.errorClass = cause.getClass();
    }
}
