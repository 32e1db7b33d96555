/*
 * Host contract taking text style, spacing and a Color2 alignment from SimpleLinearView.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.Scene;

public interface ToggleHost extends Scene {
    void applyTextStyle(Picture picture);

    void applySpacing(int i);

    void applyAlignment(Color2 color);
}
