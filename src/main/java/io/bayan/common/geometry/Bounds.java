/*
 * Axis-aligned rectangle stored as an origin point plus a size, with y growing downward: top is y
 * and bottom is y plus height. Bounds itself offers only readers, geometry tests and copies. The
 * MutableContentBox subclass adds setters that write into the same origin and size objects. Copies
 * made by copyRect, clone and toMutable get their own point and size, so changing a copy never
 * moves the source. The static helpers fitAspect and centerIn build new boxes placed inside a
 * given area.
 */
package io.bayan.common.geometry;

public class Bounds implements Cloneable {
    /**
     * A plain Bounds, so it has no setters; a box of all zero values equals it only if that box is
     * also a plain Bounds, since equals checks the exact class.
     */
    public static final Bounds ZERO = new Bounds(0.0, 0.0, 0.0, 0.0);

    /**
     * Held as mutable types so the subclass can update them in place; Bounds exposes them only
     * through the read-only supertypes.
     */
    protected MutablePoint origin;
    protected MutableSize size;

    /**
     * Copies the four values of rect into fresh objects, so the new box shares neither point nor
     * size with rect.
     */
    public Bounds(Bounds rect) {
        this(rect.getOrigin(), rect.getSize());
    }

    public Bounds(Point2 origin, Size size) {
        this(origin.getX(), origin.getY(), size.getWidth(), size.getHeight());
    }

    public Bounds(double x, double y, double width, double height) {
        super();
        this.origin = new MutablePoint(x, y);
        this.size = new MutableSize(width, height);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyRect();
    }

    /**
     * Returns the internal point itself, not a copy; for a MutableContentBox, later setter calls
     * show through a reference taken here.
     */
    public Point2 getOrigin() {
        return this.origin;
    }

    public Size getSize() {
        return this.size;
    }

    public final double getX() {
        return this.origin.getX();
    }

    public final double getY() {
        return this.origin.getY();
    }

    public final double getWidth() {
        return this.size.getWidth();
    }

    public final double getHeight() {
        return this.size.getHeight();
    }

    public final Point2 getCenter() {
        // The float literal 2.0f widens to double, so origin (10, 20) with size (30, 8) gives the
        // center (25, 24).
        double xMid = this.origin.getX() + this.size.getWidth() / 2.0f;
        double yMid = this.origin.getY() + this.size.getHeight() / 2.0f;
        return new Point2(xMid, yMid);
    }

    public final double getTop() {
        return this.origin.getY();
    }

    public final double getBottom() {
        return this.origin.getY() + this.size.getHeight();
    }

    public final double getLeft() {
        return this.origin.getX();
    }

    public final double getRight() {
        return this.origin.getX() + this.size.getWidth();
    }

    /**
     * Edges count as inside: for bounds (0, 0, 10, 10), the points (0, 0) and (10, 10) are both
     * contained.
     */
    public final boolean contains(Point2 point) {
        return point.getX() >= this.origin.getX() && point.getY() >= this.origin.getY()
                && point.getX() <= this.origin.getX() + this.size.getWidth()
                && point.getY() <= this.origin.getY() + this.size.getHeight();
    }

    public final boolean containsRect(Bounds inner) {
        double innerX = inner.origin.getX();
        double innerY = inner.origin.getY();
        double innerWidth = inner.size.getWidth();
        double innerHeight = inner.size.getHeight();
        double x = this.origin.getX();
        double y = this.origin.getY();
        double width = this.size.getWidth();
        double height = this.size.getHeight();
        // Inclusive on every side, so a box contains itself.
        return innerX >= x && innerY >= y && innerX + innerWidth <= x + width
                && innerY + innerHeight <= y + height;
    }

    /**
     * Builds the overlap from the larger left and top and the smaller right and bottom. Boxes that
     * only touch, such as (0, 0, 10, 10) and (10, 0, 5, 5), give x2 equal to x1 and still count as
     * intersecting.
     */
    public final boolean intersects(Bounds that) {
        double x1 = Math.max(this.origin.getX(), that.origin.getX());
        double y1 = Math.max(this.origin.getY(), that.origin.getY());
        double x2 = Math.min(this.origin.getX() + this.size.getWidth(), that.origin.getX() + that.size.getWidth());
        double y2 = Math.min(this.origin.getY() + this.size.getHeight(), that.origin.getY() + that.size.getHeight());
        return x2 >= x1 && y2 >= y1;
    }

    public Bounds copyRect() {
        Bounds instance = null;
        try {
            // Object.clone keeps the runtime class, so a MutableContentBox copies as a
            // MutableContentBox. It copies fields shallowly, though, so origin and size are
            // replaced below to give the copy its own.
            instance = (Bounds) super.clone();
        } catch (CloneNotSupportedException unused) {
            return instance; // should never happen
        }
        instance.origin = this.origin.copyMutable();
        instance.size = this.size.copyMutable();
        return instance;
    }

    /**
     * Scales the aspect ratio to the largest box that fits inside the view, centers it, and
     * truncates all four results to whole numbers. For a 300 by 100 view and aspect 2:1, the scale
     * is min(150, 100) = 100, giving a 200 by 100 box at (50, 0).
     */
    public static MutableContentBox fitAspect(double viewWidth, double viewHeight, double aspectMajor, double aspectMinor) {
        double scaleRatio = Math.min(viewWidth / aspectMajor, viewHeight / aspectMinor);
        int newAspectHeight = (int) (aspectMinor * scaleRatio);
        int newAspectWidth = (int) (aspectMajor * scaleRatio);
        return new MutableContentBox((int) ((viewWidth - newAspectWidth) * 0.5), (int) ((viewHeight - newAspectHeight) * 0.5),
                newAspectWidth, newAspectHeight);
    }

    /**
     * The origin is relative to the ground's own top-left corner, and a figure larger than the
     * ground gives negative coordinates. A 100 by 50 ground with a 40 by 20 figure gives (30, 15,
     * 40, 20).
     */
    public static MutableContentBox centerIn(Size ground, Size figure) {
        return new MutableContentBox(
                (ground.getWidth() - figure.getWidth()) / 2.0,
                (ground.getHeight() - figure.getHeight()) / 2.0,
                figure.getWidth(),
                figure.getHeight());
    }

    /**
     * Returns a MutableContentBox instance whose x, y, width, and height values correspond to this object.
     *
     * @return New MutableContentBox instance.
     */
    public final MutableContentBox toMutable() {
        // Goes through the copying constructor, so the result shares no objects with this box.
        return new MutableContentBox(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so a Bounds and a MutableContentBox with the same
        // values are never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Bounds rectSize = (Bounds) o;
        return origin.equals(rectSize.origin) && size.equals(rectSize.size);
    }

    @Override
    public int hashCode() {
        // Combines the origin and size hashes from the same two parts that equals compares, so
        // equal boxes get equal hashes.
        int result = origin.hashCode();
        result = 31 * result + size.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "(" + origin + ", " + size + ")";
    }
}
