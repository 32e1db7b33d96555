/*
 * A View subclass with no behaviour of its own; it forwards the three standard constructors so it
 * can be created in code or inflated from XML.
 */
package io.bayan.android.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {
    public LineView(Context context) {
        super(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
