/*
 * Two int flag constants, 1 and 2; values returns a fresh copy on each call.
 */
package io.bayan.common.text;

public final class FlagSet {
    public static final int FIRST = 0x1;
    public static final int SECOND = 0x2;
    private static final int[] VALUES = new int[]{FIRST, SECOND};

    protected FlagSet() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
