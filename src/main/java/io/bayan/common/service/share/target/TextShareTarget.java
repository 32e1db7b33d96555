/*
 * Share target for TEXT content only, with no practical length limit (Integer.MAX_VALUE) and an
 * empty package name.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;

import java.util.EnumSet;

public final class TextShareTarget extends ShareTarget {
    public TextShareTarget() {
        this.supportedTypes = EnumSet.of(ContentType.TEXT);
    }

    @Override
    public final int getMaxLength() {
        return Integer.MAX_VALUE;
    }

    @Override
    public final String getPackageName() {
        return "";
    }
}
