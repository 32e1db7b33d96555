/*
 * Point2 subtype whose coordinates can be overwritten or shifted in place. add, subtract and the
 * translate methods change this point and return it for chaining, while set and the setters return
 * nothing. copyMutable gives an independent copy.
 */
package io.bayan.common.geometry;

public final class MutablePoint extends Point2 {

    public MutablePoint() {
        super();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (MutablePoint) super.copyPoint();
    }

    public MutablePoint(Point2 p) {
        super(p);
    }

    public MutablePoint(double x, double y) {
        super(x, y);
    }

    public final void setX(double newX) {
        this.posX = newX;
    }

    public final void setY(double newY) {
        this.posY = newY;
    }

    public final void set(Point2 point) {
        this.posX = point.posX;
        this.posY = point.posY;
    }

    /**
     * Adds component by component: (1, 2) plus (3, 4) becomes (4, 6).
     */
    public final MutablePoint add(Point2 point) {
        this.posX += point.posX;
        this.posY += point.posY;
        return this;
    }

    public final MutablePoint subtract(Point2 point) {
        this.posX -= point.posX;
        this.posY -= point.posY;
        return this;
    }

    public final MutablePoint translate(double deltaX, double deltaY) {
        this.posX += deltaX;
        this.posY += deltaY;
        return this;
    }

    public final MutablePoint translateX(double deltaX) {
        this.posX += deltaX;
        return this;
    }

    public final MutablePoint translateY(double deltaY) {
        this.posY += deltaY;
        return this;
    }

    public final MutablePoint copyMutable() {
        // The cast is valid because copyPoint clones through Object.clone, which keeps the runtime
        // class MutablePoint.
        return (MutablePoint) super.copyPoint();
    }
}
