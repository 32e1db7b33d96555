/*
 * A preference category that aligns its header title on each bind: to the right when UiUtils
 * reports a right-to-left layout, and to the left otherwise.
 */
package com.teldatec.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;

class QuranPreferenceCategory extends PreferenceCategory {
    public QuranPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public QuranPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuranPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // In edit mode (the layout editor preview) the title keeps its default alignment.
        if (!view.isInEditMode()) {
            TextView titleView = (TextView) view.findViewById(android.R.id.title);
            if (UiUtils.isRightToLeft()) {
                // CENTER_VERTICAL keeps the title vertically centered while only its horizontal
                // side flips.
                titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
    }
}
