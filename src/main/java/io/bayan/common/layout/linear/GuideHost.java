/*
 * Scene contract for reading and setting an origin and setting a size.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.Scene;

public interface GuideHost extends Scene {
    Point2 getOrigin();

    void setSize(Size size);

    void setOrigin(Point2 point2);
}
