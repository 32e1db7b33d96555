/*
 * Frame base class that maps each main-axis query onto x or y by orientation: vertical uses y,
 * height, top and bottom, and any other orientation uses x, width, left and right. Subclasses call
 * these helpers to read positions, sizes, item margins and content insets. They also use them to
 * move or resize children along the main axis without touching the cross axis.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;

public class OrientedLayout extends Frame {
    protected ViewBounds orientation;

    public OrientedLayout(ViewBounds orientation) {
        this.orientation = orientation;
    }

    public OrientedLayout(Scene host, ViewBounds orientation) {
        super(host);
        this.orientation = orientation;
    }

    public final void setOrientation(ViewBounds orientation) {
        this.orientation = orientation;
    }

    /**
     * Returns the item's main-axis position (y when vertical, x otherwise), not a size.
     */
    protected final double getOuterSize(Item item) {
        return isVertical() ? item.getY() : item.getX();
    }

    protected final void placeAt(Item item, double coordinate) {
        // Immediate move: duration 0 and no callback.
        animateTo(item, coordinate, false, null);
    }

    protected final void animateTo(Item item, double coordinate, boolean animation, VoidCallback callback) {
        // The cross coordinate is kept from the current origin; only the main coordinate changes.
        MutablePoint loc = item.getOrigin().toMutable();
        if (isVertical()) {
            loc.setY(coordinate);
        } else {
            loc.setX(coordinate);
        }
        // Animated moves take 500 ms; otherwise the duration is 0.
        item.animateOrigin(loc, animation ? 500L : 0L, callback);
    }

    protected final double getFrameSize(Item item) {
        return isVertical() ? item.getHeight() : item.getWidth();
    }

    /**
     * Sets the main-axis size: height when vertical, width otherwise.
     */
    protected final void setItemPosition(Item child, double size) {
        if (isVertical()) {
            child.setHeight(size);
        } else {
            child.setWidth(size);
        }
    }

    protected final double getMarginStart(Item item) {
        Insets margins = item.getMargins();
        return isVertical() ? margins.top : margins.left;
    }

    protected final double getMarginEnd(Item item) {
        Insets margins = item.getMargins();
        return isVertical() ? margins.bottom : margins.right;
    }

    /**
     * Leading and trailing content insets of this layout, unlike the per-item margins above.
     */
    protected final double getStartMargin() {
        Insets contentInsets = getContentInsets();
        return isVertical() ? contentInsets.top : contentInsets.left;
    }

    protected final double getEndMargin() {
        Insets contentInsets = getContentInsets();
        return isVertical() ? contentInsets.bottom : contentInsets.right;
    }

    protected final boolean isVertical() {
        return this.orientation == ViewBounds.VERTICAL;
    }
}
