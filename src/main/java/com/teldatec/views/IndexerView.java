/*
 * Vertical index strip that shows numbers from 1 to mCount and reports where it is touched as a
 * percentage of its height. The count comes from the first styleable attribute or from setCount.
 * Both paths run applyAttributes, which styles the strip and posts a task to fill it once the view
 * has a size. That task works out how many text rows fit, keeps the number odd, and adds evenly
 * spaced values, alternating with thumb images when values are skipped. onTouchEvent swaps the
 * pressed background and sends each touch's vertical position, clamped to 0..100, to the
 * IndexListener.
 */
package com.teldatec.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.quran.R;

import io.bayan.common.util.Logger;
import io.bayan.common.util.MathUtils;
import io.bayan.quran.app.AppBootstrap;

public class IndexerView extends LinearLayout {

    /**
     * Largest index value, which is also the last label. It defaults to 1.
     */
    private int mCount = 1;
    private final float textSize;

    public interface IndexListener {
        void onIndexSelected(int percent);
    }

    public IndexerView(Context context) {
        super(context);
        // Read before applyAttributes, because the posted fill task and addIndexItem both size
        // text with it.
        textSize = getResources().getDimension(R.dimen.indexer_text_size);

        applyAttributes(null);
    }

    public IndexerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getResources().getDimension(R.dimen.indexer_text_size);

        applyAttributes(attrs);
    }

    private IndexListener indexListener;

    public void setIndexEvents(IndexListener listener){
        indexListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only DOWN and UP change the background, so a move keeps the pressed look.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            setBackgroundResource(R.drawable.rounded_view_gray);
        }else if(event.getAction() == MotionEvent.ACTION_UP){
            setBackgroundResource(R.drawable.rounded_view);
        }

        if(indexListener != null){
            int viewHeight = getHeight();

            int realY = (int) event.getY();
            // Truncated percentage of the height: with a height of 500, y = 123 gives 24. Touches
            // above the top clamp to 0 and below the bottom to 100.
            int percent = (int)(event.getY() * 100 / viewHeight);

            if(percent < 0 || realY < 0){
                percent = 0;
            }else if(percent > 100 || realY > viewHeight){
                percent = 100;
            }

            indexListener.onIndexSelected(percent);
        }

        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * applyAttributes(null) keeps the new mCount and rebuilds the items after the next layout.
     */
    public void setCount(int count) {
        mCount = count;

        removeAllViews();
        applyAttributes(null);
    }

    private void applyAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, com.teldatec.quran.R.styleable.IndexerView, 0, 0);

            mCount = a.getInteger(0, 1);

            a.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);

        setFocusable(true);

        int padding = (int) getResources().getDimension(R.dimen.indexer_top_bottom_padding);

        setPadding(0, padding, 0, padding);

        setBackgroundResource(R.drawable.rounded_view);

        // Posted so that getWidth and getHeight hold laid-out values. Clearing children inside the
        // task keeps repeated posts, from the constructor and then setCount, from stacking items.
        post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(String.valueOf(getChildCount()));

                removeAllViews();

                // region compute indexer size
                int viewHeight = getHeight();

                TextPaint textPaint = new TextPaint();
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(textSize);
                textPaint.setTypeface(Typeface.create("SANS_SERIF", Typeface.BOLD));
                textPaint.setAntiAlias(true);

                StaticLayout textLayout = new StaticLayout("1", textPaint, getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);

                // Each row is a one-digit line height less 20%. A 50 px line gives 40 px rows, so
                // a 420 px view fits 10 rows, trimmed to 9.
                int padding = (int) (textLayout.getHeight() * 0.1);
                int singleItemHeight = textLayout.getHeight() - 2*padding;

                int itemCount = viewHeight / singleItemHeight;

                if (itemCount % 2 == 0) {
                    // keep an odd number of items
                    --itemCount;
                }
                // endregion

                if (itemCount <= 0) {
                    // no values
                    return;
                }

                // step is never below 1. With mCount 114 and 9 rows, step is about 12.67 and the
                // labels are 1, 25, 38, 50, 63, 76, 88, 101, 114. With mCount 5, every value from
                // 1 to 5 gets its own row.
                double step = Math.max(((double) mCount) / itemCount, 1);

                addIndexItem(1, true);

                for (int i = 1; i < Math.min(mCount, itemCount); i++) {
                    int curr = (int) ((i + 1) * (step));

                    // Rounding can land one short of the maximum, so that value is moved to mCount
                    // and the last label shows it. This is skipped when step is about 1, since
                    // mCount - 1 is then a real entry.
                    if (curr == mCount - 1 && !MathUtils.equalsWithin(step, 1.0, 0.005)) {
                        curr = mCount;
                    }

                    // when values are skipped, every other item is a thumb
                    if (step > 1 && i % 2 == 1) {
                        addIndexItem(curr, false);
                    } else {
                        addIndexItem(curr, true);
                    }
                }
            }
        });
    }

    private void addIndexItem(int value, boolean showText) {
        if (showText) {
            TextView valueText = new TextView(getContext());

            // The id is the item's value. Every row has weight 17, so all rows share the height
            // equally.
            valueText.setId(value);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            valueText.setTextColor(getResources().getColor(R.color.gray));
            valueText.setTypeface(Typeface.create("SANS_SERIF", Typeface.BOLD), Typeface.BOLD);
            valueText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f));

            // The number is written in the app language's digits.
            valueText.setText(AppBootstrap.getAppLanguage().localizeNumber(value));
            valueText.setGravity(Gravity.CENTER);

            addView(valueText);
        } else {
            ImageView image = new ImageView(getContext());

            image.setId(value);

            LayoutParams thumbLayoutParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);

            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setLayoutParams(thumbLayoutParam);

            image.setImageResource(R.drawable.indexer_view_thumb);

            addView(image);
        }
    }
}
