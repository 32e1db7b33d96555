package io.bayan.common.layout;

import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;

/**
 * Gesture callbacks for a touch or pointer point; the drag calls also carry the distance moved and
 * the velocity.
 */
public interface HitTester {
    boolean onPinch(Point2 center, double scaleFactor);

    boolean onDrag(Point2 point, Distance offset, Offset movement);

    /**
     * onDragEnd ends the drag that onDrag reported, with the same distance and velocity.
     */
    boolean onDragEnd(Point2 point, Distance offset, Offset movement);

    boolean onTap(Point2 point);

    boolean onDoubleTap(Point2 point);

    boolean onLongPress(Point2 point);

    boolean onSwipe(Point2 point);

    boolean onDragStart(Point2 point);

    boolean isEnabled();
}
