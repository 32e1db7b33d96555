/*
 * Two-dimensional point with value equality and readers for each axis. Point2 itself has no
 * setters; MutablePoint extends it with in-place changes. toMutable and copyPoint give copies that
 * share nothing with the source. Subclasses read the protected posX and posY directly.
 */
package io.bayan.common.geometry;

public class Point2 implements Cloneable {
    /**
     * Shared point at (0, 0); as a plain Point2 it offers no setters.
     */
    public static final Point2 ORIGIN = new Point2(0, 0);
    protected double posX;
    protected double posY;

    public Point2() {
        this(0.0, 0.0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyPoint();
    }

    public Point2(Point2 copy) {
        this(copy.posX, copy.posY);
    }

    public Point2(double x, double y) {
        super();
        this.posX = x;
        this.posY = y;
    }

    public final double getX() {
        return this.posX;
    }

    public final double getY() {
        return this.posY;
    }

    /**
     * Sum of the absolute differences on each axis, or NaN for a null argument: (1, 2) to (4, -2)
     * gives 3 + 4 = 7.
     */
    public final double manhattanDistance(Point2 point) {
        return point == null ? Double.NaN : Math.abs(this.posX - point.posX)
                + Math.abs(this.posY - point.posY);
    }

    public Point2 copyPoint() {
        Point2 instance = null;
        try {
            // Object.clone keeps the runtime class, so a MutablePoint copies as a MutablePoint;
            // MutablePoint's casts depend on that.
            instance = (Point2) super.clone();
        } catch (CloneNotSupportedException unused) {
            return instance; // should never happen
        }
        instance.posX = this.posX;
        instance.posY = this.posY;
        return instance;
    }

    /**
     * Returns a MutablePoint instance whose x and y values correspond to this object.
     *
     * @return New MutablePoint instance.
     */
    public final MutablePoint toMutable() {
        return new MutablePoint(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: a Point2 and a MutablePoint at the same coordinates are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Point2 point = (Point2) o;
        // Double.compare makes NaN coordinates equal and tells 0.0 from -0.0, consistent with
        // hashCode.
        return Double.compare(point.posX, posX) == 0 && Double.compare(point.posY, posY) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(posX);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(posY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "(" + posX + ", " + posY + ")";
    }

}
