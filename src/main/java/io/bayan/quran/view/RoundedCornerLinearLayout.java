package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Simply the same as {@link android.widget.LinearLayout LinearLayout}, but now with Rounded Corners!!
 *
 * @see #setCornerRadius(double)
 */
public class RoundedCornerLinearLayout extends LinearLayout {
    private double cornerRadius;

    public RoundedCornerLinearLayout(Context context) {
        this(context, null, 0);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return The radius of the corners
     */
    public double getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Sets the radius of the corners of this view
     *
     * @param cornerRadius The radius of the corners
     */
    public void setCornerRadius(double cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Clips background and children to a rounded rectangle the size of the canvas. Restoring to
     * the saved count removes the clip afterward.
     */
    @Override
    public void draw(Canvas canvas) {
        final int save = canvas.save();
        Path path = new Path();
        float rx = (float) cornerRadius, ry = (float) cornerRadius;
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), rx, ry, Path.Direction.CW);
        // INTERSECT keeps any clip already on the canvas, so the rounded path is intersected
        // with the parent's clip.
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
