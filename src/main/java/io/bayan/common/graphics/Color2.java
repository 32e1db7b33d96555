/*
 * Holds an RGBA color as four public int components and supplies named constants. The shorter
 * constructors fill in missing components, so a gray or RGB color comes out opaque. Colors compare
 * by value across all four components, and withAlpha derives a new instance rather than changing
 * the receiver.
 */
package io.bayan.common.graphics;

/**
 * <p>This class represents a color by its red, green, blue and alpha components.</p>
 */
public class Color2 {
    /**
     * Every named color except TRANSPARENT goes through the three-argument constructor, so each is
     * opaque with alpha 255; TRANSPARENT alone passes an alpha of 0.
     */
    public static final Color2 WHITE = new Color2(255, 255, 255);
    public static final Color2 LIGHT_GRAY = new Color2(192, 192, 192);
    public static final Color2 GRAY = new Color2(128, 128, 128);
    public static final Color2 DARK_GRAY = new Color2(48, 48, 48);
    public static final Color2 BLACK = new Color2(0, 0, 0);
    public static final Color2 RED = new Color2(255, 0, 0);
    public static final Color2 DARK_RED = new Color2(150, 0, 0);
    public static final Color2 PINK = new Color2(255, 175, 175);
    public static final Color2 ORANGE = new Color2(255, 200, 0);
    public static final Color2 YELLOW = new Color2(255, 255, 0);
    public static final Color2 GREEN = new Color2(0, 255, 0);
    public static final Color2 MAGENTA = new Color2(255, 0, 255);
    public static final Color2 CYAN = new Color2(0, 255, 255);
    public static final Color2 BLUE = new Color2(0, 0, 255);
    public static final Color2 TRANSPARENT = new Color2(0, 0, 0, 0);

    // green
    public static final Color2 DEEP_GREEN = new Color2(0, 46, 15);
    public static final Color2 PINE_GREEN = new Color2(0, 88, 53);
    public static final Color2 MOSS_GREEN = new Color2(0, 117, 63);
    public static final Color2 LEAF_GREEN = new Color2(19, 150, 74);

    public static final Color2 STONE = new Color2(215, 219, 210);
    public static final Color2 SAND = new Color2(207, 179, 100);
    public static final Color2 IVORY = new Color2(255, 250, 240);
    public static final Color2 SNOW = new Color2(255, 254, 252);
    public static final Color2 CREAM = new Color2(251, 249, 245);

    /**
     * No constructor checks ranges; the named constants keep each component within 0 to 255.
     */
    public int red, green, blue;

    /**
     * Alpha component, 255 when opaque
     */
    public int alpha;

    public Color2(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * A single value becomes all three channels plus alpha 255, so new Color2(128) equals GRAY.
     */
    public Color2(int gray) {
        this(gray, gray, gray);
    }

    public Color2(int red, int green, int blue) {
        this(red, green, blue, 255);
    }

    public final Color2 withAlpha(int alpha) {
        return new Color2(red, green, blue, alpha);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Color2) {
            Color2 that = (Color2) obj;

            return that != null && red == that.red && green == that.green &&
                    blue == that.blue && alpha == that.alpha;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Folds alpha, red, green and blue with multiplier 31 in that order; for BLACK this gives
        // 255 * 31 * 31 * 31 = 7596705, and equal colors always share a hash.
        return ((alpha * 31 + red) * 31 + green) * 31 + blue;
    }
}
