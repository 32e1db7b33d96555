/*
 * Four font styles as int constants 1 to 4, with values() listing them in that order.
 */
package io.bayan.common.graphics;

public final class FontStyle {
    public static final int NORMAL = 1;
    public static final int BOLD = 2;
    public static final int ITALIC = 3;
    public static final int BOLD_ITALIC = 4;

    private static final int[] ALL = {NORMAL, BOLD, ITALIC, BOLD_ITALIC};

    /**
     * Returns a copy of the four values in order 1 to 4.
     */
    public static int[] values() {
        // Cloned so callers cannot change the shared ALL array.
        return ALL.clone();
    }

    protected FontStyle() {
    }
}
