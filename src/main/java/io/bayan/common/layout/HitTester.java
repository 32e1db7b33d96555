package io.bayan.common.layout;

import io.bayan.common.layout.geometry.Area;
import io.bayan.common.layout.geometry.Mode;
import io.bayan.common.layout.geometry.Point2;

/**
 * Position queries for a touch or pointer point; the Area and Mode checks answer within an area in
 * the given view mode.
 */
public interface HitTester {
    boolean isNear(Point2 position, double distance);

    boolean contains(Point2 point, Area area, Mode viewMode);

    /**
     * containsAll is a stricter form of contains over the same area and mode.
     */
    boolean containsAll(Point2 point, Area area, Mode viewMode);

    boolean isInside(Point2 point);

    boolean isOver(Point2 point);

    boolean isTouched(Point2 point);

    boolean isPressed(Point2 point);

    boolean isDragging(Point2 point);

    boolean isEnabled();
}
