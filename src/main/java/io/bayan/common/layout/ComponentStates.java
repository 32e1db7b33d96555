/*
 * Holds the integer layer modes of an item; Frame sets PRESENTING while presenting a child and
 * IDLE once it dismisses.
 */
package io.bayan.common.layout;

/** Layer mode values of an {@link Item}. */
public final class ComponentStates {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PRESENTING = 2;
    public static final int STATE_DISMISSING = 3;
    private static final int STATES[] = {
            STATE_IDLE,
            STATE_PRESENTING,
            STATE_DISMISSING
    };

    public static int[] getStates() {
        // Returns a copy, so callers cannot change the shared table.
        return STATES.clone();
    }

    protected ComponentStates() {
    }
}
