/*
 * Abstract text frame that keeps each text property in a field and pushes it to a LayoutHost peer,
 * which does the drawing and measuring. The constructor sets the default color, empty text,
 * alignment, enabled state and a one-line limit, each through its setter. Plain and HTML text
 * reach the peer only when they change, while the other setters send their value on every call.
 * Measuring asks the peer for a size at a given width, and measure also stores that size on the
 * frame.
 */
package io.bayan.common.layout.linear;

import com.google.common.base.Strings;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.util.StringUtils;

public abstract class TextView2 extends Frame {

    @Override
    public Scene getView() {
        // Routes through getTextPeer, so callers get the peer typed as LayoutHost.
        return getTextPeer();
    }

    public LayoutHost getTextPeer() {
        // The cast fails with ClassCastException if the frame's view is not a LayoutHost.
        return (LayoutHost) super.getView();
    }

    /**
     * Ten integer size levels from 1 to 10; getValues returns a clone, so the shared array cannot
     * be altered.
     */
    public static final class FontSize {
        public static final int SIZE_1 = 1;
        public static final int SIZE_2 = 2;
        public static final int SIZE_3 = 3;
        public static final int SIZE_4 = 4;
        public static final int SIZE_5 = 5;
        public static final int SIZE_6 = 6;
        public static final int SIZE_7 = 7;
        public static final int SIZE_8 = 8;
        public static final int SIZE_9 = 9;
        public static final int SIZE_10 = 10;


        private static final int[] VALUES = new int[]{SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5, SIZE_6, SIZE_7, SIZE_8, SIZE_9, SIZE_10};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected FontSize() {
        }
    }

    /**
     * Two integer font kinds; getValues lists them in order as a fresh array.
     */
    public static final class FontType {
        public static final int DEFAULT = 1;
        public static final int CUSTOM = 2;

        private static final int[] VALUES = new int[]{DEFAULT, CUSTOM};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected FontType() {
        }
    }

    protected String text;

    protected String htmlText;

    protected Color2 style;

    protected double textSize;

    protected int alignment;

    protected int maxLines;

    /**
     * Field initializers run after the Frame constructor returns and before the body of this
     * constructor, so these defaults are in place when the setters run.
     */
    protected int fontStyle = FontStyle.NORMAL;

    protected int fontType = FontType.DEFAULT;

    protected boolean fitText = true;

    public TextView2(LayoutHost host) {
        super(host);
        // Each default goes through its setter, so the peer is sent the value as well as the field
        // being set.
        setStyle(Color2.BLACK);
        setText("");
        setAlignment(ModeFlags.MODE_ONE);
        setEnabled(true);
        setMaxLines(1);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        // Skips the peer call when the text is unchanged.
        if (!StringUtils.equals(text, this.text)) {
            this.text = text;
            getTextPeer().setText2(this.text);
        }
    }

    public final String getHtmlText() {
        return htmlText;
    }

    public final void setHtmlText(String htmlText) {
        if (!StringUtils.equals(htmlText, this.htmlText)) {
            this.htmlText = htmlText;
            getTextPeer().setHtmlText(this.htmlText);
        }
    }

    /**
     * Unlike the text setters, this setter and the ones below forward their value to the peer on
     * every call, even when it is unchanged.
     */
    public final void setStyle(Color2 style) {
        this.style = style;
        getTextPeer().setTextColor2(this.style);
    }

    public final int getAlignment() {
        return alignment;
    }

    public final void setAlignment(int alignment) {
        this.alignment = alignment;
        getTextPeer().setGravity2(alignment);
    }

    public final double getTextSize() {
        return textSize;
    }

    public final void setTextSize(double textSize) {
        this.textSize = textSize;
        getTextPeer().setTextSize2(this.textSize);
    }

    public final int getFontStyle() {
        return fontStyle;
    }

    public final void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        getTextPeer().setFontStyle(this.fontStyle);
    }

    /**
     * Returns the font type, one of the {@link FontType} values.
     *
     * @return fontType - the current font type
     */
    public final int getFontType() {
        return fontType;
    }

    /**
     * Sets the font type and passes it on to the peer.
     *
     * @param fontType - DEFAULT or CUSTOM
     */
    public final void setFontType(int fontType) {
        this.fontType = fontType;
        getTextPeer().setFontType(this.fontType);
    }

    /**
     * Sets the maximum number of lines the text may use.
     *
     * @param maxLines the maximum lines to use
     */
    public final void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        getTextPeer().setMaxLines2(this.maxLines);
    }

    /**
     * Limits the text to a single line.
     */
    public final void setSingleLine() {
        //  default to one line
        setMaxLines(1);
    }

    public final void setMultiLine() {
        // Multi-line here means a cap of 100 lines, not an unlimited count.
        setMaxLines(100);
    }

    public final Size measure(double width) {
        Size bounds;
        // Null or empty text measures as Size.ZERO without asking the peer and without storing a
        // size, so the frame keeps whatever size it had.
        if (Strings.isNullOrEmpty(text)) {
            bounds = Size.ZERO;
        } else {
            // Asks the peer for the size of the text when laid out within the given width.
            bounds = getTextPeer().measureText2(width);
            //  store the bounds
            setSizeValue(bounds);
        }
        return bounds;
    }

    @Override
    public Size getChildrenBounds() {
        double viewWidth = getWidth();
        // With no width set, falls back to the superclass; otherwise measures the text at the
        // current width without storing the result.
        return viewWidth == 0 ? super.getChildrenBounds() : measureForWidth(viewWidth);
    }

    public final Size measureForWidth(double width) {
        // Unlike measure, it neither checks for empty text nor stores the size.
        Size bounds = getTextPeer().measureText2(width);
        return bounds;
    }

    @Override
    public final Size getContentSize() {
        // Reports the frame's own size once both dimensions are nonzero; if either is zero, the
        // superclass decides.
        return getWidth() == 0 || getHeight() == 0 ? super.getContentSize() : getSize();
    }

    @Override
    public final void setEnabled(boolean value) {
        // The alpha below is chosen from the inherited enabled field after the superclass call, so
        // it follows whatever that call left there.
        super.setEnabled(value);
        // dim the text while disabled
        setAlpha(enabled ? 1.0 : 0.7);
    }

    public final boolean isFitText() {
        return fitText;
    }

    public final void disableFitText(boolean fitText) {
        this.fitText = false;
        //  re-apply the current alignment
        setAlignment(alignment);
    }
}
