package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon with a text beside it (the recitation button) or over it (the verse range thumbs, whose
 * text is the verse number held as the current value).
 */
public class TextImageView extends LinearLayout
{
    private final ImageView imageView;
    private final TextView textView;
    private int currentValue;

    public TextImageView(Context context)
    {
        this(context, null);
    }

    public TextImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    /**
     * Shows the drawable of the given resource name; an unknown name clears the image.
     */
    public void setImage(String name)
    {
        int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
        if (resId != 0)
        {
            imageView.setImageResource(resId);
        } else
        {
            imageView.setImageDrawable(null);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        imageView.setScaleType(scaleType);
    }

    public void setText(String text)
    {
        textView.setText(text);
    }

    public void setTextSize(double size)
    {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) size);
    }

    public int getCurrentValue()
    {
        return currentValue;
    }

    public void setCurrentValue(int value)
    {
        currentValue = value;
        textView.setText(String.valueOf(value));
    }
}
