/*
 * Share target for TEXT and LINKED content, capped at 140 characters and addressed to the package
 * com.twitter.android.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;

import java.util.EnumSet;

public final class TwitterShareTarget extends ShareTarget {
    public TwitterShareTarget() {
        this.supportedTypes = EnumSet.of(ContentType.TEXT, ContentType.LINKED);
    }

    @Override
    public final int getMaxLength() {
        return 140;
    }

    @Override
    public final String getPackageName() {
        return "com.twitter.android";
    }
}
