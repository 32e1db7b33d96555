/*
 * Size subtype whose width and height can be overwritten in place; Bounds and MutableContentBox
 * hold their sizes as this type. No setter checks for negative values.
 */
package io.bayan.common.geometry;

public final class MutableSize extends Size {
    public MutableSize() {
        super();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (MutableSize) super.copySize();
    }

    public MutableSize(Size size) {
        super(size);
    }

    public MutableSize(double width, double height) {
        super(width, height);
    }

    public final void setWidth(double newWidth) {
        this.width = newWidth;
    }

    public final void setHeight(double newHeight) {
        this.height = newHeight;
    }

    public final void set(Size newSize) {
        this.width = newSize.width;
        this.height = newSize.height;
    }

    public final MutableSize copyMutable() {
        // copySize uses Object.clone, so the copy is a MutableSize and the cast holds.
        return (MutableSize) super.copySize();
    }
}
