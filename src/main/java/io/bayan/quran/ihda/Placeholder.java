/*
 * Converts a template area given in pixels into size-independent fractions once, at construction.
 * Bounds carries the raw pixel values together with the template's pixel size into the
 * constructor. The Placeholder then keeps only the resulting fractions along with its type and
 * name strings, all final.
 */
package io.bayan.quran.ihda;

import android.graphics.RectF;

/**
 * A text area of an ihda image template. The template gives its bounds in pixels of a
 * pixelWidth x pixelHeight image; region and textSizeRatio hold them as fractions of that image,
 * so the area can be laid over the template at any size.
 */
public final class Placeholder {

    /**
     * Bounds of the area in pixels of a pixelWidth x pixelHeight template image.
     */
    public static final class Bounds {
        final float x, y, width, height;
        final int pixelWidth, pixelHeight;

        public Bounds(float x, float y, float width, float height, int pixelWidth, int pixelHeight) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.pixelWidth = pixelWidth;
            this.pixelHeight = pixelHeight;
        }
    }

    public final String type;
    public final String name;

    /**
     * The area as fractions of the template's width and height, e.g. x 100 of 1000 pixels gives 0.1.
     */
    public final RectF region;

    /**
     * The font size as a fraction of the template's height.
     */
    public final float textSizeRatio;

    public Placeholder(Bounds bounds, float fontSize, String type, String name) {
        this.type = type;
        this.name = name;
        // Each edge is divided by the matching image dimension; x 100 and width 300 on a
        // 1000-pixel-wide image give left 0.1 and right 0.4. Float division means a zero
        // pixelWidth or pixelHeight yields infinite or NaN values instead of an exception.
        this.region = new RectF(bounds.x / bounds.pixelWidth, bounds.y / bounds.pixelHeight,
                (bounds.x + bounds.width) / bounds.pixelWidth, (bounds.y + bounds.height) / bounds.pixelHeight);
        // A font size of 24 on a 1200-pixel-high template gives 0.02; multiplying by the drawn
        // height restores the size.
        this.textSizeRatio = fontSize / bounds.pixelHeight;
    }
}
