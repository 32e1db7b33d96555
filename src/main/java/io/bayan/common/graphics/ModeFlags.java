/*
 * Defines three int mode constants; values() hands out a copy, so callers cannot alter the shared
 * array.
 */
package io.bayan.common.graphics;

public final class ModeFlags {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    private static final int[] ALL = {MODE_ONE, MODE_TWO, MODE_THREE};

    public static int[] values() {
        return ALL.clone();
    }

    protected ModeFlags() {
    }
}
