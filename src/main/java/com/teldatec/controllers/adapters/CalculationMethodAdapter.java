/*
 * Builds the rows of a spinner that lists Madhhab values, showing each value's name resource text.
 * getView and getDropDownView both get their row from the static inflateItemView, which reuses or
 * inflates the row, sets the title and pins the text to the right or left edge. The closed spinner
 * row then loses its background and gets narrow padding. Dropdown rows alternate between two color
 * slots and get wider padding. CalculationMethodSpinnerAdapter also calls inflateItemView, so both
 * spinners share this row setup.
 */
package com.teldatec.controllers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.quran.R;

import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.prayer.Madhhab;

import java.util.List;

public final class CalculationMethodAdapter extends ArrayAdapter<Madhhab> {
	
	private Context mContext;
	
	public CalculationMethodAdapter(Context context, int resource, List<Madhhab> objects) {
		
		// The superclass always gets the spinner item layout, whatever the resource argument
		// holds.
		super(context, R.layout.layout_calculation_method_spinner_item, objects);
		mContext = context;
		
	}	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		Madhhab currentItem = this.getItem(position);
		View retValue = CalculationMethodAdapter.inflateItemView(getContext(), convertView, parent, currentItem.getNameResource().value());		
		// The closed spinner row is drawn with no background of its own, unlike the colored
		// dropdown rows.
		retValue.setBackground(null);
		// Only horizontal padding is set, and the cast to int drops any fraction of the scaled
		// value.
		retValue.setPadding((int)Units.scale(5D), 0, (int)Units.scale(5D), 0);
		
		return retValue;
		
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		Madhhab currentItem = this.getItem(position);
		View retValue = CalculationMethodAdapter.inflateItemView(getContext(), convertView, parent, currentItem.getNameResource().value());
		// Positions 0, 2, 4 use the tertiary slot and 1, 3, 5 use the quaternary slot, so
		// neighbouring dropdown rows alternate colors.
		ViewStyles.setBackgroundForSlot(retValue, (MathUtils.isEven(position) ? ViewStyles.ColorSlot.tertiarySlot : ViewStyles.ColorSlot.quaternarySlot));
		retValue.setPadding((int)Units.scale(15D), 0, (int)Units.scale(15D), 0);
		
		return retValue;
		
	}

	/**
	 * Expects the row layout to hold text_view_title inside a RelativeLayout, because the cast
	 * below depends on it. The parent is passed only to supply layout params, and attachToRoot is
	 * false.
	 */
	public static View inflateItemView(final Context context, View convertView, ViewGroup parent, String title) {
		
		View view = convertView;
		
		if (view == null) {
			
			LayoutInflater li = LayoutInflater.from(context);
			view = li.inflate(R.layout.layout_calculation_method_spinner_item, parent, false);
						
		}		
		
		TextView listItem = (TextView)view.findViewById(R.id.text_view_title);
		listItem.setText(title);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listItem.getLayoutParams();
		
		// Both edge rules are cleared first, since a recycled row may still carry the rule from an
		// earlier call and having both would stretch the text.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		
		if (UiUtils.isRightToLeft()) {
			
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
		} else {
			
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
			
		}
		
		return view;
		
	}
	
}
