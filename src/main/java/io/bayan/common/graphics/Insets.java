package io.bayan.common.graphics;

/**
 * This class describes insets - distances
 * from the borders of a rectangular area.  Insets may be used for padding or margins.
 */
public class Insets {
    /**
     * Shared instance whose public fields can still be changed, which would alter every use of
     * ZERO.
     */
    public final static Insets ZERO = new Insets();

    /**
     * The inset from the left side.
     */
    public double left;

    /**
     * The inset from the top side.
     */
    public double top;

    /**
     * The inset from the right side.
     */
    public double right;

    /**
     * The inset from the bottom.
     */
    public double bottom;

    /**
     * Construct zero insets
     */
    public Insets() {
        this(0, 0, 0, 0);
    }

    /**
     * Construct insets by specifying equal values to all sides
     *
     * @param all value to apply to all sides
     */
    public Insets(double all) {
        // One value for every side: Insets(4) gives left, top, right and bottom all 4.
        this(all, all);
    }

    /**
     * Construct symmetrical insets by setting equal vertical and
     * horizontal size.
     *
     * @param horizontal horizontal value
     * @param vertical   vertical value
     */
    public Insets(double horizontal, double vertical) {
        // Horizontal goes to left and right, vertical to top and bottom; Insets(2, 5) gives {2, 5,
        // 2, 5}.
        this(horizontal, vertical, horizontal, vertical);
    }

    /**
     * Construct insets by specifying custom insets by every side
     *
     * @param left   value of left side
     * @param top    value of top side
     * @param right  value of right side
     * @param bottom value of bottom side
     */
    public Insets(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Total height taken by the insets, e.g. top 5 plus bottom 5 is 10.
     */
    public final double getVerticalSpan() {
        return this.top + this.bottom;
    }


    public final double getHorizontalSpan() {
        return left + right;
    }


    @Override
    public String toString() {
        return "{ left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a Padding never equals an Insets with the same values.
        if (o == null || this.getClass() != o.getClass()) return false;

        Insets insets = (Insets) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
        // hashCode's use of the raw bits.
        if (Double.compare(insets.left, left) != 0) return false;
        if (Double.compare(insets.top, top) != 0) return false;
        if (Double.compare(insets.right, right) != 0) return false;
        if (Double.compare(insets.bottom, bottom) != 0) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;

        // Each double is folded into an int by XOR of its high and low 32 bits, then combined with
        // the usual 31 multiplier, so it agrees with equals.
        long temp;

        temp = Double.doubleToLongBits(this.left);
        result = (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.top);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.right);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        temp = Double.doubleToLongBits(this.bottom);
        result = 31 * result + (int) (temp ^ (temp >>> 32));

        return result;
    }
}
