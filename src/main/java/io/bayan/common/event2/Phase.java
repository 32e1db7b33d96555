/*
 * Three int phase constants, numbered 1 to 3, with a getter that lists them in order.
 */
package io.bayan.common.event2;

public final class Phase {
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;

    private static final int[] VALUES = new int[]{STATE_1, STATE_2, STATE_3};

    public static int[] getValues() {
        // Returns a clone, so callers cannot alter the shared VALUES array.
        return VALUES.clone();
    }

    protected Phase() {
    }
}
