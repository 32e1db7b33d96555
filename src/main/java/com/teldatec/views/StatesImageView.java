/*
 * Keeps a value clamped to 1..maxValue and shows it as its text. The view's own click listener
 * steps the value forward and then forwards the click to any listener set through
 * setOnClickListener; the long-click listener resets the value. Both go through setCurrentValue,
 * which clamps the value, redraws it and tells the change listener.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import io.bayan.quran.service.analytics.GestureType;

/**
 * A repeat-count button: a tap steps the value 1, 2 .. max and back to 1, a long press resets it
 * to 1. The value is shown as "×N"; listeners hear every change with the gesture, or null when
 * the value was set in code.
 */
public class StatesImageView extends TextView
{
    public interface OnValueChangeListener
    {
        void onValueChanged(StatesImageView view, GestureType event);
    }

    private static final int DEFAULT_MAX_VALUE = 5;

    private int currentValue = 1;
    private int maxValue = DEFAULT_MAX_VALUE;
    private OnValueChangeListener valueChangeListener;
    private OnClickListener externalClickListener;

    public StatesImageView(Context context)
    {
        this(context, null);
    }

    public StatesImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public StatesImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // super is used because this class's own setOnClickListener only stores the external
        // listener.
        super.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example with a maximum of 5: 4 becomes 5, and 5 wraps to 1.
                setCurrentValue(currentValue >= maxValue ? 1 : currentValue + 1, GestureType.TAP);
                if (externalClickListener != null)
                {
                    externalClickListener.onClick(v);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                setCurrentValue(1, GestureType.LONG_PRESS);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        showValue();
    }

    @Override
    public void setOnClickListener(OnClickListener listener)
    {
        externalClickListener = listener;
    }

    public void setValueChangeListener(OnValueChangeListener listener)
    {
        valueChangeListener = listener;
    }

    public int getCurrentValue()
    {
        return currentValue;
    }

    public int getMaxValue()
    {
        return maxValue;
    }

    public void setCurrentValue(int value, GestureType event)
    {
        // Clamps rather than rejects: 0 or a negative value gives 1, and 9 gives 5 at the default
        // maximum. The listener is told even when the value did not change.
        currentValue = Math.max(1, Math.min(value, maxValue));
        showValue();
        if (valueChangeListener != null)
        {
            valueChangeListener.onValueChanged(this, event);
        }
    }

    private void showValue()
    {
        setText("\u00D7" + currentValue);
    }
}
