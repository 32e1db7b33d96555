/*
 * ContentItem whose type alone makes ShareContent's renderer keep it even past the length limit.
 */
package io.bayan.common.service.share.content;

public final class MandatoryContent extends ContentItem {
    public MandatoryContent(String format, String argument, int priority) {
        super(format, argument, priority);
    }
}
