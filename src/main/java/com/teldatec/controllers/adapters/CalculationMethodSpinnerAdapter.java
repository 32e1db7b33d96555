/*
 * Builds spinner rows for CalculationMethod values in the same way CalculationMethodAdapter builds
 * them for Madhhab values. Each row comes from CalculationMethodAdapter.inflateItemView, so the
 * two spinners share the layout, title alignment and direction handling. The closed row has no
 * background and 5-unit side padding. Dropdown rows alternate color slots by even and odd position
 * and use 15-unit padding.
 */
package com.teldatec.controllers.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldatec.core.ui.ViewStyles;
import com.teldatec.quran.R;

import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.prayer.CalculationMethod;

import java.util.List;

public final class CalculationMethodSpinnerAdapter extends ArrayAdapter<CalculationMethod> {

    private Context mContext;

    public CalculationMethodSpinnerAdapter(Context context, int resource, List<CalculationMethod> objects) {

        super(context, R.layout.layout_calculation_method_spinner_item, objects);
        mContext = context;

    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        CalculationMethod currentItem = this.getItem(position);
        // The title is the text of the method's name resource.
        View retValue = CalculationMethodAdapter.inflateItemView(getContext(), convertView, parent, currentItem.getNameResource().value());
        retValue.setBackground(null);
        retValue.setPadding((int)Units.scale(5D), 0, (int)Units.scale(5D), 0);

        return retValue;

    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {

        CalculationMethod currentItem = this.getItem(position);
        View retValue = CalculationMethodAdapter.inflateItemView(getContext(), convertView, parent, currentItem.getNameResource().value());
        // Even positions take the tertiary slot and odd positions the quaternary slot, the same
        // pattern as the Madhhab spinner.
        ViewStyles.setBackgroundForSlot(retValue, (MathUtils.isEven(position) ? ViewStyles.ColorSlot.tertiarySlot : ViewStyles.ColorSlot.quaternarySlot));
        retValue.setPadding((int)Units.scale(15D), 0, (int)Units.scale(15D), 0);

        return retValue;

    }

}
