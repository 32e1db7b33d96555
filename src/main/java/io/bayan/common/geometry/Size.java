/*
 * Width and height pair with value equality and no setters; MutableSize extends it with in-place
 * changes. Values are stored as given, so negative sizes are accepted. copySize, clone and
 * toMutable all return copies that share nothing with the source.
 */
package io.bayan.common.geometry;

/**
 * Size simply specifies the size of a rectangular area.
 */
public class Size implements Cloneable {
    /**
     * Shared zero size, also returned by TextView2.measure for empty text.
     */
    public static final Size ZERO = new Size(0.0, 0.0);
    protected double width;
    protected double height;

    public Size() {
        this(0, 0);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copySize();
    }

    public Size(Size size) {
        this(size.width, size.height);
    }

    public Size(double width, double height) {
        super();
        this.width = width;
        this.height = height;
    }

    public final double getWidth() {
        return this.width;
    }

    public final double getHeight() {
        return this.height;
    }

    public Size copySize() {
        Size instance = null;
        try {
            // Object.clone keeps the runtime class, so a MutableSize copies as a MutableSize.
            instance = (Size) super.clone();
        } catch (CloneNotSupportedException unused) {
            return instance; // should never happen
        }
        instance.width = this.width;
        instance.height = this.height;
        return instance;
    }

    /**
     * Returns a MutableSize instance whose width and height values correspond to this object.
     *
     * @return New MutableSize instance.
     */
    public final MutableSize toMutable() {
        return new MutableSize(this);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: a Size and a MutableSize with the same dimensions are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Size size = (Size) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0.
        return Double.compare(size.width, width) == 0 && Double.compare(size.height, height) == 0;
    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(width);
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(height);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "(" + width + ", " + height + ")";
    }
}
