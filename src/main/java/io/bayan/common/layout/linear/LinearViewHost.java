/*
 * LayoutHost that also reports content bounds and takes alignment changes, text style and spacing
 * from FormView.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Picture;

public interface LinearViewHost extends LayoutHost {
    Size getContentBounds();

    void onAlignmentChanged();

    void applyTextStyle(Picture picture);

    void applySpacing(int i);
}
