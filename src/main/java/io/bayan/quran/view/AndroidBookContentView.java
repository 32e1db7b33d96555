/*
 * Draws a prepared StaticLayout inside this ImageView, clipped to the internal content frame and
 * shifted back by a rendering offset, so a window of a larger text layout shows through the frame.
 * Callers set the two frames, the rendering offset and the layout. onDraw returns early only when
 * a frame is null, so once both frames are set, the offset and the layout must be set too.
 * Background colour changes are ignored.
 */
package io.bayan.quran.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Offset;

public class AndroidBookContentView extends ImageView {

    private Paint paint = new Paint();
    private Bounds contentFrame;
    private Bounds internalContentFrame;
    private int padding = 0;
    private Offset renderingOffset;
    private StaticLayout staticLayout;
    private int mOrder;
    private int highlightColor = Color.rgb(204, 217, 255);


    public AndroidBookContentView(Context context) {
        this(context, null);
    }

    public AndroidBookContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AndroidBookContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public Bounds getContentFrame() {
        return this.contentFrame;
    }

    public void setContentFrame(Bounds contentFrame) {
        this.contentFrame = contentFrame;
    }

    public Bounds getInternalContentFrame() {
        return this.internalContentFrame;
    }

    public void setInternalContentFrame(Bounds internalContentFrame) {
        this.internalContentFrame = internalContentFrame;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Background color changes are ignored.
    }

    public void setStaticLayout(StaticLayout layout) {
        this.staticLayout = layout;
    }

    public void setRenderingOffset(Offset renderingOffset) {
        this.renderingOffset = renderingOffset;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (getContentFrame() == null || getInternalContentFrame() == null) {
            return;
        }

        // The clip is applied before save(), so restore() undoes only the translation and the clip
        // stays in force for the rest of this draw.
        canvas.clipRect(ViewUtils.toRectF(getInternalContentFrame()));
        canvas.save();
        // Moves the layout origin to the frame corner minus the offset: with a frame x of 100 and
        // an offset x of 30, the layout starts at x 70, so the content appears scrolled 30 to the
        // left inside the frame.
        canvas.translate((float) (internalContentFrame.getX() - renderingOffset.getOffsetX()), (float) (internalContentFrame.getY() - renderingOffset.getOffsetY()));
        staticLayout.draw(canvas);
        canvas.restore();
    }
}
