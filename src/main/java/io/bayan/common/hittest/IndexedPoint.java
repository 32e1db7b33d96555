/*
 * An integer index with x and y coordinates, read through getters; FontPoint uses the index to
 * choose a font.
 */
package io.bayan.common.hittest;

public final class IndexedPoint {
    protected int mIndex;

    protected double x;
    protected double y;

    public IndexedPoint(int index, double x, double y) {
        mIndex = index;
        this.x = x;
        this.y = y;
    }

    public final int getIndex() {
        return mIndex;
    }

    public final double getX() {
        return x;
    }

    public final double getY() {
        return y;
    }
}
