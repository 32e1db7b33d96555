/*
 * An ImageView that keeps a checked flag in its view tag and calls an optional listener each time
 * the flag is set.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CheckedImageView extends ImageView {

    public CheckedImageView(Context context) {
        super(context);
    }

    public CheckedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChecked(boolean checked) {
        // Any other setTag call on this view replaces the flag; the listener is called even when
        // the value is unchanged.
        setTag(checked);

        if(checkChangeListener != null)
            checkChangeListener.onCheckChanged(this);
    }

    public final boolean isChecked() {
        // Reads as checked when no tag has been set.
        return (getTag() != null) ? (boolean)getTag() : true;

    }

    public interface CheckChangeListener {
        public void onCheckChanged(CheckedImageView image);
    }

    private CheckChangeListener checkChangeListener;

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }
}
