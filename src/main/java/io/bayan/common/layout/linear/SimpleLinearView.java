/*
 * Frame over a ToggleHost that stores text style, alignment and spacing and pushes each to the
 * host when set. Once a text style is set, the children bounds come from its dimensions. The
 * content size is the view's own size when both width and height are nonzero, else the superclass
 * value.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.Frame;

public final class SimpleLinearView extends Frame {
    public Picture textStyle;
    public Color2 alignment;
    private int spacing;

    public SimpleLinearView(ToggleHost host) {
        super(host);
    }

    @Override
    public final Size getChildrenBounds() {
        return this.textStyle == null ? super.getChildrenBounds() : this.textStyle.getDimensions();
    }

    @Override
    public final Size getContentSize() {
        return (getWidth() == 0.0d || getHeight() == 0.0d) ? super.getContentSize() : getSize();
    }

    public final void setTextStyle(Picture textStyle) {
        this.textStyle = textStyle;
        ((ToggleHost) super.getView()).applyTextStyle(this.textStyle);
    }

    public final void setAlignment(Color2 alignment) {
        this.alignment = alignment;
        ((ToggleHost) super.getView()).applyAlignment(this.alignment);
    }

    public final void setSpacing(int spacing) {
        this.spacing = spacing;
        ((ToggleHost) super.getView()).applySpacing(this.spacing);
    }

    public static final class Style {
        /**
         * Single-constant set; values returns a copy of the array.
         */
        public static final int ONLY_MODE = 1;
        private static final int[] VALUES = {ONLY_MODE};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Style() {
        }
    }
}
