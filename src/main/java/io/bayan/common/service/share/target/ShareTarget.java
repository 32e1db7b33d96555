/*
 * Base for share destinations: subclasses fill supportedTypes in their constructors, name a
 * package and may override the length limit, which defaults to 0.
 */
package io.bayan.common.service.share.target;

import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.ShareContent;

import java.util.EnumSet;

public abstract class ShareTarget {
    protected EnumSet<ContentType> supportedTypes;

    public int getMaxLength() {
        return 0;
    }

    public abstract String getPackageName();

    public final boolean supports(ShareContent shareable) {
        // Returns true as soon as any of the content's types is supported, so content with no
        // types is never supported.
        for (ContentType contentType : shareable.getContentTypes()) {
            if (this.supportedTypes.contains(contentType)) {
                return true;
            }
        }
        return false;
    }
}
