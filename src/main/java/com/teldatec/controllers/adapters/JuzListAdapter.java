/*
 * Fills the rows of a juz list. Each row shows the localized juz label with its number, and the
 * starting surah name with the surah:verse where the juz's hizb begins. The background and text
 * colors depend on whether the row's position equals selectedIndex, and otherwise on whether the
 * position is even or odd. setSelectedIndex stores the position and triggers a redraw. The
 * inflater is a static field that each constructor replaces with its activity's inflater.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;

import java.util.List;

public final class JuzListAdapter extends ArrayAdapter<Juz> {
	
	private final List<Juz> juzList;
	private final Activity activity;
	private static LayoutInflater inflater = null;

	/**
	 * The selected index
	 */
	private long selectedIndex;

	/**
	 * The text size
	 */
	private int textSize;

	public JuzListAdapter(Activity activity, List<Juz> juzList) {

		super(activity, R.layout.row_part_list_part, juzList);
		this.activity = activity;
		this.juzList = juzList;
		inflater = this.activity.getLayoutInflater();

    }

	@Override
	public final long getItemId(int position) {
		// The id comes from the Juz entity, not from the list position.
		return juzList.get(position).getId();
	}

	/**
	 * getView compares this value with list positions, so pass a position. It starts at 0, so row
	 * 0 is drawn as selected until this is called. notifyDataSetChanged makes the visible rows
	 * redraw with the new colors.
	 */
	public final void setSelectedIndex(long index) {
		this.selectedIndex = index;
		this.notifyDataSetChanged();
	}

	@Override
	@SuppressLint("InflateParams")
	public final View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		// inflate the row layout when there is no view to reuse
		if (convertView == null) {

			vi = inflater.inflate(R.layout.row_part_list_part, null);

		}

		// setting the background color of selected item
		if (position == this.selectedIndex) {

			vi.setBackgroundResource(R.drawable.list_item_selected);

		}
		// setting the background color of non selected item
		else {

			// even or odd
			if (position % 2 == 0) {

				vi.setBackgroundResource(R.drawable.row_background_white);

			} else {

				vi.setBackgroundResource(R.drawable.row_background_gray);

			}
		}

		// part name
		TextView partName = (TextView) vi.findViewById(R.id.textViewName);
		// surah name
		TextView surahName = (TextView) vi.findViewById(R.id.textViewSurah);

		Juz juz = this.juzList.get(position);

		// Finally set the values in widgets
		int partNumber = (int) juz.getNumber();
		// The row's view id is replaced by the juz number, so juz 3 gets id 3.
		vi.setId(partNumber);

		Language language = AppBootstrap.getAppLanguage();
		// The JUZ string, a space and the number pass through localize together as one string.
		String partNameText = language.localize(Strings.Quran.JUZ.value() + " " + partNumber);

		partName.setText(partNameText);

		// The starting surah of this part
		Surah surah = juz.getHizb().getStartSurah();
		// Localized name of the starting surah with the starting ayah
		String surahNameText = language.localize(surah.getLocalizedName() + " " + surah.getNumber()
				+ ":" + juz.getHizb().getStartVerse().getNumber());

		surahName.setText(surahNameText);

		// set the text color
		if (position == this.selectedIndex) {
			partName.setTextColor(Color.WHITE);
			surahName.setTextColor(Color.WHITE);
		} else {
			partName.setTextColor(this.getContext().getResources()
					.getColor(R.color.dark_gray));
			surahName.setTextColor(this.getContext().getResources()
					.getColor(R.color.quran_green));
		}

		surahName.setGravity(Gravity.RIGHT);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) surahName
				.getLayoutParams();
		// The surah text keeps a right margin as wide as indexer_view_width on every row.
		lp.rightMargin = (int) activity.getResources().getDimension(
				R.dimen.indexer_view_width);

		// textSize holds one value at a time. It is first the part-name size and is then
		// overwritten with the surah size. Both sizes come from getAdjustedWidth and are applied
		// in pixels.
		this.textSize = UiUtils.getAdjustedWidth(
            R.dimen.part_list_window_width,
            R.dimen.part_list_part_name_text_size);

		partName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

		this.textSize = UiUtils.getAdjustedWidth(
			R.dimen.part_list_window_width,
			R.dimen.part_list_starting_surah_text_size);

		surahName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

		//font
		surahName.setTypeface(UiUtils.getCustomFont());
		partName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

		return vi;

	}

	@Override
	public final View getDropDownView(int position, View convertView,
                                      ViewGroup parent) {
		// Dropdown rows are built exactly like list rows, including the selected highlight.
		return this.getView(position, convertView, parent);
	}

}
