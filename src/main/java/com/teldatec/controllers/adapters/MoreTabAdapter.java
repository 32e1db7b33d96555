/*
 * Shows each MoreTabItem of the More tab as a row with an icon and a title, mirrored for
 * right-to-left languages. getView inflates a new row for every position, takes the title from the
 * item's source and the icon from its controller, then rebuilds the horizontal layout rules for
 * the current app direction.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatec.controllers.menu.MoreTabItem;
import com.teldatec.quran.R;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.image.DrawableItem;

import java.util.List;

public final class MoreTabAdapter extends ArrayAdapter<MoreTabItem>
{
	private Activity activity;
	private List<MoreTabItem> tabs;

	private LayoutInflater inflater;

	public MoreTabAdapter(Activity context, List<MoreTabItem> items)
	{
		super(context, R.layout.row_more_tab_item, items);
		this.activity = context;
		this.tabs = items;

		inflater = activity.getLayoutInflater();
	}

	public final View getView(final int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused; every call inflates a fresh row.
		View row = inflater.inflate(R.layout.row_more_tab_item, null);

		TextView titleView = (TextView) row.findViewById(R.id.textViewTitle);
		ImageView iconImageView = (ImageView) row.findViewById(R.id.imageViewIcon);

		MoreTabItem tabItem = tabs.get(position);

		titleView.setText(tabItem.source.getSource().value());
		// The item's controller must be a DrawableItem or this cast throws; its drawable is
		// requested in pine green.
		iconImageView.setImageDrawable(((DrawableItem) tabItem.source.getController()).getDrawable(ColorPalette.PINE_GREEN));

		RelativeLayout.LayoutParams iconImageViewLayout = (RelativeLayout.LayoutParams) iconImageView.getLayoutParams();
		RelativeLayout.LayoutParams titleViewLayout = (RelativeLayout.LayoutParams) titleView.getLayoutParams();

		// Clears the four side rules so only the direction chosen below applies.
		resetRules(iconImageViewLayout);
		resetRules(titleViewLayout);

		// RTL puts the icon at the right edge and lets the title span from the left edge to the
		// icon, with right-aligned text; LTR mirrors both.
		if (AppBootstrap.getAppLanguage().mRTL)
		{
			iconImageViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			titleViewLayout.addRule(RelativeLayout.LEFT_OF, iconImageView.getId());
			titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		else
		{
			iconImageViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			titleViewLayout.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());
			titleViewLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}

		return row;
	}

	/**
	 * An anchor of 0 removes the rule.
	 */
	private static void resetRules(RelativeLayout.LayoutParams layoutParam)
	{
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
		layoutParam.addRule(RelativeLayout.LEFT_OF, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
	}
}
