/*
 * Base for hit-test items that expose their bounds through toLayout.
 */
package io.bayan.common.hittest;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;

public abstract class Placement {
    public abstract Bounds toLayout();

    public Placement accept(Point2 point) {
        // A null layout or a point outside it yields null; toLayout is evaluated twice.
        return toLayout() == null || !toLayout().contains(point) ? null : this;
    }
}
