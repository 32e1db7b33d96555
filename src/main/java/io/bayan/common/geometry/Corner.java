package io.bayan.common.geometry;

import java.util.EnumSet;

/**
 * The corners of a rectangle.
 */
public enum Corner {
    /** The top-left corner of the rectangle. */
    TOP_LEFT,
    /** The top-right corner of the rectangle. */
    TOP_RIGHT,
    /** The bottom-right corner of the rectangle. */
    BOTTOM_RIGHT,
    /** The bottom-left corner of the rectangle. */
    BOTTOM_LEFT;

    /**
     * An enum set that contains the top-left and top-right corners of the rectangle, and nothing else.
     */
    public static final EnumSet<Corner> TOP_CORNERS = EnumSet.of(TOP_LEFT, TOP_RIGHT);

    /**
     * An enum set that contains the top-right and bottom-right corners of the rectangle, and nothing else.
     */
    public static final EnumSet<Corner> RIGHT_CORNERS = EnumSet.of(TOP_RIGHT, BOTTOM_RIGHT);

    /**
     * An enum set that contains the bottom-left and bottom-right corners of the rectangle, and nothing else.
     */
    public static final EnumSet<Corner> BOTTOM_CORNERS = EnumSet.of(BOTTOM_LEFT, BOTTOM_RIGHT);
    /**
     * An enum set that contains the top-left and bottom-left corners of the rectangle, and nothing else.
     */
    public static final EnumSet<Corner> LEFT_CORNERS = EnumSet.of(TOP_LEFT, BOTTOM_LEFT);
    /**
     * An enum set that contains all four corners of the rectangle.
     */
    public static final EnumSet<Corner> ALL_CORNERS = EnumSet.of(TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT);
}
