/*
 * Carries a title and message for a step failure that has no QuranException, such as a malformed
 * download URL.
 */
package com.teldatec.core.download;

public final class DownloadStepException extends Exception {
    private String title;

    public DownloadStepException(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String message;
}
