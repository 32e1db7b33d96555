/*
 * Pair of x and y offsets with value equality. Outside this package it is read-only, since its
 * fields are protected in a final class and only getters are public. clone returns an independent
 * copy through copyOffset.
 */
package io.bayan.common.geometry;

public final class Offset implements Cloneable {
    protected double offsetX;
    protected double offsetY;

    public Offset() {
        this(0.0, 0.0);
    }

    public Offset(double offsetX, double offsetY) {
        super();
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copyOffset();
    }

    public final double getOffsetX() {
        return this.offsetX;
    }

    public final double getOffsetY() {
        return this.offsetY;
    }

    private Offset copyOffset() {
        Offset newOffset = null;
        try {
            // Object.clone has already copied both fields here; the assignments below set the same
            // values again.
            newOffset = (Offset) super.clone();
        } catch (CloneNotSupportedException unused) {
            return newOffset; // should never happen
        }
        newOffset.offsetX = this.offsetX;
        newOffset.offsetY = this.offsetY;
        return newOffset;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Offset distance = (Offset) o;
        // Double.compare makes NaN equal to itself and tells 0.0 from -0.0, matching the bit-based
        // hashCode.
        return Double.compare(distance.offsetX, offsetX) == 0 && Double.compare(distance.offsetY, offsetY) == 0;
    }

    @Override
    public final int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(offsetX);
        // XOR of the high and low halves of each double's bits, combined with 31, so equal offsets
        // hash alike.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(offsetY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        // Offsets (1, 2) print as "{ x=1.0, y=2.0}".
        return "{ x=" + offsetX
                + ", y=" + offsetY + "}";
    }
}
