/*
 * Share target that accepts only LINKED content, reports an empty package name and inherits the
 * base maximum length of 0.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;

import java.util.EnumSet;

public final class LinkShareTarget extends ShareTarget {
    public LinkShareTarget() {
        this.supportedTypes = EnumSet.of(ContentType.LINKED);
    }

    @Override
    public final String getPackageName() {
        return "";
    }
}
