/*
 * Abstract picture; getAspectRatio divides width by height, so 1920 by 1080 gives about 1.78, and
 * it returns 0 when either side is zero.
 */
package io.bayan.common.graphics;

import io.bayan.common.geometry.Size;

public abstract class Picture {
    public abstract boolean exists();

    public abstract String getId();

    public abstract Size getDimensions();

    public final double getAspectRatio() {
        Size dimen = getDimensions();

        if (dimen.getHeight() == 0 || dimen.getWidth() == 0) {
            return 0;
        }

        return dimen.getWidth() / dimen.getHeight();
    }
}
