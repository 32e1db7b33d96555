/*
 * Event subclass that carries a Point2 in a package-private field, readable only within this
 * package.
 */
package io.bayan.common.event2;

import io.bayan.common.event.Event;
import io.bayan.common.geometry.Point2;

public class PointEvent extends Event {
    Point2 point;

    public PointEvent(Point2 point) {
        this.point = point;
    }
}
