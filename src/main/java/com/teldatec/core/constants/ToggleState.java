/*
 * Defines two integer constants, 1 and 2, with a private array listing them.
 */
package com.teldatec.core.constants;

public final class ToggleState
{
    public static final int FIRST  = 1;
    public static final int SECOND = 2;

    private static final int[] VALUES = {FIRST, SECOND};
}
