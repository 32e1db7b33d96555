/*
 * Lifecycle states of a download task, from initial through downloading to completed, cancelled or
 * error.
 */
package com.teldatec.download;

public enum DownloadState {
    INITIAL,
    DOWNLOADING,
    STOPPED,
    CANCELLED,
    COMPLETED,
    PROCESSING,
    ERROR;
}
