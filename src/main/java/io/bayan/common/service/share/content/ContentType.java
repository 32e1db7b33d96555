/*
 * Lists the kinds of shareable content and a MIME type for each: TEXT and LINKED both report
 * "text/plain", and IMAGE reports "image".
 */
package io.bayan.common.service.share.content;

public enum ContentType {
    TEXT,
    IMAGE,
    LINKED;

    public final String getMimeType() {
        switch (this) {
            case TEXT:
                return "text/plain";
            case IMAGE:
                return "image";
            case LINKED:
                return "text/plain";
            default:
                return "";
        }
    }
}
