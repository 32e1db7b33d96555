package io.bayan.quran.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Simply the same as {@link android.widget.FrameLayout FrameLayout}, but now with Rounded Corners!!
 *
 * @see #setCornerRadius(double)
 */
public class RoundedCornerFrameLayout extends FrameLayout {

    /**
     * Radius in pixels. The setter does not redraw, so a new value shows at the next draw.
     */
    private double cornerRadius;

    public RoundedCornerFrameLayout(Context context) {
        this(context, null, 0);
    }

    public RoundedCornerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
     * Clips background and children alike to a rounded rectangle the size of the canvas. A radius
     * of 0 gives a plain rectangle.
     */
    @Override
    public void draw(Canvas canvas) {
        final int save = canvas.save();
        Path path = new Path();
        float rx = (float) cornerRadius, ry = (float) cornerRadius;
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), rx, ry, Path.Direction.CW);
        canvas.clipPath(path);
        super.draw(canvas);
        // Restoring to the saved count removes the clip before anything else draws on this canvas.
        canvas.restoreToCount(save);
    }
}
