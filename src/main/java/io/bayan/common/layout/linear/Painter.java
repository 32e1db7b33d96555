package io.bayan.common.layout.linear;

import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.Frame;

/**
 * Frame around a GuideHost whose size and origin can be set directly.
 *
 */
public final class Painter extends Frame {

    /**
     * Last size passed to setFillType. It is Size.ZERO until then.
     */
    Size fillType;

    /**
     * The view is a GuideHost from here on, and the casts below rely on that.
     */
    public Painter(GuideHost guideHost) {
        super(guideHost);
        fillType = Size.ZERO;
    }

    public final void setFillType(Size sizeRef) {
        fillType = sizeRef;
        ((GuideHost) super.getView()).setSize(sizeRef);
    }

    public final void setPosition(Point2 pointRef) {
        ((GuideHost) super.getView()).setOrigin(pointRef);
    }

    // Screen origin taken relative to the view's own origin.
    @Override
    public final Point2 toScreenOrigin(Point2 offsetRef) {
        // Worked example: a screen origin of (120, 80) from Frame and a host origin of (20, 30)
        // give (100, 50).
        MutablePoint mutablePoint = super.toScreenOrigin(offsetRef).toMutable();

        mutablePoint.subtract(((GuideHost) super.getView()).getOrigin());

        return mutablePoint;
    }
}
