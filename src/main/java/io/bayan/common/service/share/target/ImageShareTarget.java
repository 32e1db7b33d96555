/*
 * Share target that accepts only IMAGE content, reports an empty package name and inherits the
 * base maximum length of 0.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;

import java.util.EnumSet;

public final class ImageShareTarget extends ShareTarget {
    public ImageShareTarget() {
        this.supportedTypes = EnumSet.of(ContentType.IMAGE);
    }

    @Override
    public final String getPackageName() {
        return "";
    }
}
