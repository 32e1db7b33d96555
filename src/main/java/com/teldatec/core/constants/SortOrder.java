/*
 * Defines three integer constants numbered from 1 and a private array listing them in order.
 */
package com.teldatec.core.constants;

public final class SortOrder
{
    public static final int FIRST  = 1;
    public static final int SECOND = 2;
    public static final int THIRD  = 3;

    private static final int[] VALUES = {FIRST, SECOND, THIRD};
}
