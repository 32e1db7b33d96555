package io.bayan.common.graphics;

public final class Layout2 {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;

    private static final int[] ALL = {VALUE_ONE, VALUE_TWO, VALUE_THREE, VALUE_FOUR};

    /**
     * Returns a copy of the four values in order 1 to 4.
     */
    public static int[] values() {
        return ALL.clone();
    }

    protected Layout2() {
    }
}
