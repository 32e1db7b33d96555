/*
 * Public, freely mutable pair of x and y distances with value equality. The no-argument and copy
 * constructors both pass through the two-value constructor. clone returns an independent copy
 * through copyDistance.
 */
package io.bayan.common.geometry;

public final class Distance implements Cloneable {
    public double distanceX;
    public double distanceY;

    public Distance() {
        this(0.0, 0.0);
    }

    public Distance(Distance copy) {
        this(copy.distanceX, copy.distanceY);
    }

    public Distance(double distanceX, double distanceY) {
        super();
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copyDistance();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Distance distance = (Distance) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with hashCode.
        return Double.compare(distance.distanceX, distanceX) == 0 && Double.compare(distance.distanceY, distanceY) == 0;
    }

    @Override
    public final int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(distanceX);
        // Folds each double's 64 bits into 32 by XOR of its two halves, the same value
        // Double.hashCode gives, then mixes the two results with 31.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceY);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final String toString() {
        return "Distance {mDistanceX=" + distanceX
                + ", mDistanceY=" + distanceY + "}";
    }

    private Distance copyDistance() {
        Distance newDist = null;
        try {
            // Object.clone already copies both fields; the assignments below repeat that copy.
            newDist = (Distance) super.clone();
        } catch (CloneNotSupportedException unused) {
            return newDist; // should never happen
        }
        newDist.distanceX = this.distanceX;
        newDist.distanceY = this.distanceY;
        return newDist;
    }
}
