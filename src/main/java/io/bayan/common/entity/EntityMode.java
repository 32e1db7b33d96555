/*
 * Holds two integer mode constants: FIRST = 1 and SECOND = 2.
 */
package io.bayan.common.entity;

public final class EntityMode {

    public static final int
            FIRST = 1,
            SECOND = 2;

    private static final int[] VALUES =
            new int[] {FIRST, SECOND};

    protected EntityMode() {
    }
}
