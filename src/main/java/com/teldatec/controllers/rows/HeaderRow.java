/*
 * Shows a section title as a list row that can never be selected. It inflates the header layout
 * when no recycled view is given and styles the title as white bold custom-font text on the
 * primary color.
 */
package com.teldatec.controllers.rows;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldatec.controllers.adapters.ReciterSurahAdapter;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

public final class HeaderRow implements RowItem {
    private final String mName;

    public HeaderRow(String name) {
        this.mName = name;
    }

    @Override
    public final int getViewType() {
        // The view type is one less than the adapter's TYPE_ITEM constant.
        return ReciterSurahAdapter.ViewType.TYPE_ITEM - 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;
        // A recycled view is reused, and all the title styling below runs on every call, so a
        // reused view always ends up looking the same.
        if (view == null) {
            view = inflater.inflate(R.layout.row_header, null);
        }
        TextView titleView = (TextView) view.findViewById(R.id.textViewTitle);
        titleView.setText(mName);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundResource(R.color.colorPrimary);
        titleView.setTextSize(16);
        titleView.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
        return view;
    }

    /**
     * Headers ignore selection; the flag is not stored and isSelected reports false.
     */
    @Override
    public final void setSelected(boolean isSelected) {
        // nothing
    }

    @Override
    public final boolean isSelected() {
        return false;
    }
}
