/*
 * Circular progress image built from two mask bitmaps loaded by name. initialize loads the empty
 * and filled masks, paints a background bitmap of the empty mask's size in emptyColor, and
 * allocates a progress bitmap of the same size. setPercentage draws a pie wedge in fillColor into
 * the progress bitmap and masks both background and wedge with maskBitmap. It then stacks them
 * into a new bitmap, can add a centre square as a stop mark, and shows the result. Every bitmap
 * takes the empty mask's size.
 */
package com.teldatec.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.teldatec.core.images.BitmapLoader;
import com.teldatec.quran.R;

import io.bayan.android.app.BayanApplication;

public class ProgressIndicator extends ImageView {

    private Bitmap emptyBitmap, filledBitmap, backgroundBitmap, progressBitmap;
    private int percentage;
    private boolean needsStop;
    /**
     * initialize reads this once to paint the background. A later setEmptyColor changes only the
     * stop square.
     */
    private int emptyColor = BayanApplication.getColorById(R.color.gray);
    private int fillColor = Color.BLUE;
    private final Paint paint = new Paint();

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ProgressIndicator(Context context) {
        super(context);
        initialize();
    }

    // setters / getters
    public void setEmptyColor(int clr){
        emptyColor = clr;
    }

    public void setFillColor(int clr){
        fillColor = clr;
    }

    public void setNeedsStop(boolean stop){
        needsStop = stop;
    }

    /**
     * Returns the sweep angle in degrees exactly as it was passed to setPercentage.
     */
    public int getPercentageInDegree(){
        return percentage;
    }

    private void initialize(){
        needsStop = false;

        emptyBitmap = BitmapLoader.getExternalBitmap("vector_progress_empty");
        filledBitmap = BitmapLoader.getExternalBitmap("vector_progress_filled");

        backgroundBitmap = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(backgroundBitmap);
        c.drawColor(emptyColor);

        progressBitmap = Bitmap.createBitmap(emptyBitmap.getWidth(), emptyBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        paint.setFilterBitmap(false);
    }

    /**
     * percent is a sweep in degrees, not a percentage: 90 fills a quarter and 360 the whole ring.
     * The arc starts at -90, which is 12 o'clock, and Android draws angles clockwise.
     */
    public final void setPercentage( int percent){
        percentage = percent;

        // canvas for the progress arc
        Canvas canvas = new Canvas(progressBitmap);
        // Clearing first lets a smaller value shrink the wedge instead of drawing over the old
        // one.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // draw progress
        paint.setColor(fillColor);
        // useCenter true joins the arc to the centre, so the shape is a filled pie slice.
        canvas.drawArc(new RectF(0, 0, progressBitmap.getWidth(), progressBitmap.getHeight()), -90, percentage, true, paint);

        Bitmap maskedBackgroundBitmap = maskBitmap(backgroundBitmap, emptyBitmap);
        Bitmap maskedProgressBitmap = maskBitmap(progressBitmap, filledBitmap);

        Bitmap res  = Bitmap.createBitmap(progressBitmap.getWidth(), progressBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas comboCanvas = new Canvas(res) ;

        comboCanvas.drawBitmap(maskedBackgroundBitmap, 0, 0, paint) ;
        comboCanvas.drawBitmap(maskedProgressBitmap, 0, 0, paint) ;

        if(needsStop){
            paint.setColor(emptyColor);
            paint.setStyle(Paint.Style.FILL);
            // Square over the middle third: on a 90x90 bitmap it spans 30 to 60 on both axes.
            comboCanvas.drawRect(new Rect(progressBitmap.getWidth()/3, progressBitmap.getHeight()/3, progressBitmap.getWidth()*2/3, progressBitmap.getHeight()*2/3), paint);
        }

        setImageBitmap(res);
    }

    /**
     * DST_IN keeps the drawn pixels only where the mask is opaque, scaled by the mask's alpha. The
     * xfermode is reset afterwards because setPercentage draws with the same shared paint.
     */
    private Bitmap maskBitmap(Bitmap bitmap, Bitmap mask){
        Bitmap result=Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(result);

        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0f, 0f, paint);
        paint.setXfermode(null);

        return result;
    }
}
