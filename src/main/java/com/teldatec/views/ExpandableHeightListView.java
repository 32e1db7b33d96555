/*
 * A ListView that, while expanded (the default), measures itself tall enough to lay out every row
 * and writes that height into its layout params; with expansion off it measures normally.
 */
package com.teldatec.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ExpandableHeightListView extends ListView {
    private boolean expanded = true;


    public ExpandableHeightListView(Context context) {
        super(context);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightListView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When expanded, the height spec is AT_MOST Integer.MAX_VALUE >> 2, because MeasureSpec
        // keeps the mode in the top two bits and the size must fit in the remaining 30.
        if (expanded) {
            // measure with the largest possible height so all rows are laid out
            int expandSpec = View.MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the layout params makes the parent give the list its
            // full height; this needs params already set by a parent.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    /**
     * Only stored; it takes effect at the next measure pass, which this does not request.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
