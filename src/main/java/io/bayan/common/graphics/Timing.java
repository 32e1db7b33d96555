package io.bayan.common.graphics;

/**
 * Pairs an index with a delay in milliseconds; both fields are public and mutable.
 */
public final class Timing {
    public int index;

    public long delayMillis;

    /**
     * The delay argument is stored as delayMillis.
     */
    public Timing(int index, long delay) {
        this.index = index;
        // The delay argument is stored as given.
        this.delayMillis = delay;
    }

    public static final class Kind {
        public static final int KIND_ONE = 1;
        public static final int KIND_TWO = 2;

        private static final int[] ALL = {KIND_ONE, KIND_TWO};

        /**
         * Returns a copy, so the internal list cannot be changed through the result.
         */
        public static int[] values() {
            return ALL.clone();
        }

        protected Kind() {
        }
    }
}
