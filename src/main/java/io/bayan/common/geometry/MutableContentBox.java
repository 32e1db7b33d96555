/*
 * Editable rectangle built on Bounds. Every setter and transform writes into the origin and size
 * objects the box already owns, so references taken earlier through getOrigin, getSize or the
 * getMutable accessors see each change. union, translate and inset change this box and return it,
 * so calls can be chained.
 */
package io.bayan.common.geometry;

public final class MutableContentBox extends Bounds {

    public MutableContentBox(double x, double y, double width, double height) {
        super(x, y, width, height);
    }

    public MutableContentBox(Bounds rect) {
        super(rect);
    }

    public MutableContentBox() {
        super(0.0, 0.0, 0.0, 0.0);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The cast holds because copyRect clones through Object.clone, which keeps the runtime
        // class.
        return (MutableContentBox) super.copyRect();
    }

    @Override
    public final Point2 getOrigin() {
        return this.origin;
    }

    @Override
    public final Size getSize() {
        return this.size;
    }

    /**
     * Returns the live point, so changing it moves this box.
     */
    public final MutablePoint getMutableOrigin() {
        return this.origin;
    }


    public final void setOrigin(Point2 newOrigin) {
        this.origin.set(newOrigin);
    }

    public final MutableSize getMutableSize() {
        return this.size;
    }

    public final void setSize(Size newSize) {
        this.size.set(newSize);
    }

    public final void setSize(double width, double height) {
        this.size.setWidth(width);
        this.size.setHeight(height);
    }

    public final void setOriginX(double x) {
        this.origin.setX(x);
    }

    public final void setOriginY(double y) {
        this.origin.setY(y);
    }

    public final void setWidth(double width) {
        this.size.setWidth(width);
    }

    public final void setHeight(double height) {
        this.size.setHeight(height);
    }

    /**
     * Uses the current width and height, so set the size first; a 20 by 10 box centered at (50,
     * 50) gets origin (40, 45).
     */
    public final void centerAt(Point2 center) {
        setOriginX(center.getX() - (getWidth() / 2.0));
        setOriginY(center.getY() - (getHeight() / 2.0));
    }

    /**
     * Copies values only, so this box shares no objects with other.
     */
    public final void set(Bounds other) {
        this.origin.set(other.getOrigin());
        this.size.set(other.getSize());
    }

    /**
     * Grows this box in place to the smallest rectangle covering both; (0, 0, 10, 10) united with
     * (5, 5, 10, 10) becomes (0, 0, 15, 15).
     */
    public final MutableContentBox union(Bounds contentBox) {
        double x1 = Math.min(getX(), contentBox.getX());
        double y1 = Math.min(getY(), contentBox.getY());
        double x2 = Math.max(getX() + getWidth(), contentBox.getX() + contentBox.getWidth());
        double y2 = Math.max(getY() + getHeight(), contentBox.getY() + contentBox.getHeight());
        this.origin.setX(x1);
        this.origin.setY(y1);
        this.size.setWidth(x2 - x1);
        this.size.setHeight(y2 - y1);
        return this;
    }

    /**
     * Moves the origin only; width and height stay the same.
     */
    public final MutableContentBox translate(Distance delta) {
        this.origin.translate(delta.distanceX, delta.distanceY);
        return this;
    }

    public final MutableContentBox inset(double delta) {
        return inset(delta, delta);
    }

    /**
     * Positive deltas shrink the box on both sides and negative ones grow it; (0, 0, 100, 50)
     * inset by (10, 5) becomes (10, 5, 80, 40). No clamp is applied, so a delta over half the size
     * leaves a negative width or height.
     */
    public final MutableContentBox inset(double deltaX, double deltaY) {
        this.origin.setX(this.origin.getX() + deltaX);
        this.origin.setY(this.origin.getY() + deltaY);
        this.size.setWidth(this.size.getWidth() - (2.0f * deltaX));
        this.size.setHeight(this.size.getHeight() - (2.0f * deltaY));
        return this;
    }
}
