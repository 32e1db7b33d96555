/*
 * A single int flag constant, 1; values returns a fresh one-element array.
 */
package io.bayan.common.text;

public final class SingleFlag {
    public static final int SINGLE = 0x1;
    private static final int[] VALUES = new int[]{SINGLE};

    protected SingleFlag() {
    }

    public static int[] values() {
        return VALUES.clone();
    }
}
