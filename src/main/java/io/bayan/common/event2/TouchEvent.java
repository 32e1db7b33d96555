/*
 * Touch event built on PointEvent that adds a Distance and an Offset beside the touch point. The
 * point itself is stored by the superclass constructor.
 */
package io.bayan.common.event2;

import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;

public final class TouchEvent extends PointEvent {
    public Offset offset;
    public Distance distance;

    public TouchEvent(Point2 point, Distance distance, Offset offset) {
        super(point);
        this.distance = distance;
        this.offset = offset;
    }
}
