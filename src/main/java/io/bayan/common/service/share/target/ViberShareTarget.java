/*
 * Share target for TEXT and LINKED content, capped at 1000 characters and addressed to the package
 * com.viber.voip.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;

import java.util.EnumSet;

public final class ViberShareTarget extends ShareTarget {
    public ViberShareTarget() {
        this.supportedTypes = EnumSet.of(ContentType.TEXT, ContentType.LINKED);
    }

    @Override
    public final int getMaxLength() {
        return 1000;
    }

    @Override
    public final String getPackageName() {
        return "com.viber.voip";
    }
}
