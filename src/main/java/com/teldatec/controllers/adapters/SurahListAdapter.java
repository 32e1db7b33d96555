/*
 * Lists surah descriptors with one selected row: that row gets the selected drawable and white
 * text, while others alternate white and gray backgrounds with black names and a green second
 * line. The second line shows the juz string followed by the descriptor's size, both localized for
 * the app language. setSelectedIndex stores the position and asks the list to rebind, so getView
 * redraws the highlight. Text sizes are recomputed on every bind from width-adjusted dimensions.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatec.quran.R;
import com.teldatec.userdata.ResourceDescriptor;
import com.teldatec.core.ui.UiUtils;

import io.bayan.common.Language;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;

import java.util.List;

public final class SurahListAdapter extends ArrayAdapter< ResourceDescriptor > {

    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater                 layoutInflater;
    private final Activity                        activity;
    private final List< ResourceDescriptor > surahs;
    /**
     * Starts at 0, so the first row shows as selected until setSelectedIndex is called.
     */
    private int                                   selectedIndex;
    /**
     * Only carries a computed size from one line to the next inside getView.
     */
    private int                                   textSize;

    public SurahListAdapter(final Activity activity, final List< ResourceDescriptor > surahs) {
        super(activity, R.layout.row_surah_list, surahs);
        this.activity = activity;
        this.surahs = surahs;

        layoutInflater = this.activity.getLayoutInflater();
    }

    @Override
    public final long getItemId(final int position) {
        // The id is the descriptor's id, so it stays with the surah rather than with the
        // position.
        return this.surahs.get(position).id;
    }

    /**
     * notifyDataSetChanged makes visible rows rebind, so the old row loses the highlight and the
     * new one gains it; an index outside the list, such as -1, shows no selection.
     */
    public final void setSelectedIndex(final int position) {
        this.selectedIndex = position;
        this.notifyDataSetChanged();
    }


    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.row_surah_list, null);
        }


        // Selection is checked first so it wins over striping; with selectedIndex 4 that even row
        // gets the selected drawable, not white.
        if (position == this.selectedIndex) {
            view.setBackgroundResource(R.drawable.list_item_selected);
        } else if (position % 2 == 0) {
            view.setBackgroundResource(R.drawable.row_background_white);
        } else {
            view.setBackgroundResource(R.drawable.row_background_gray);
        }

        final TextView surahName = (TextView) view.findViewById(R.id.textViewName);
        final TextView juzName = (TextView) view.findViewById(R.id.textViewJuz);
        // The row view takes the same id as getItemId.
        view.setId(this.surahs.get(position).id);
        final Language currentLang = AppBootstrap.getAppLanguage();
        surahName.setText(currentLang.localize(this.surahs.get(position).name));
        juzName.setText(currentLang.localize(Strings.Quran.JUZ.value() + " "
                + this.surahs.get(position).size));
        final LinearLayout.LayoutParams mParams =
                (LinearLayout.LayoutParams) juzName.getLayoutParams();
        // Room for the indexer view width is kept on the left in right-to-left layouts and on the
        // right otherwise.
        if (UiUtils.isRightToLeft()) {
            mParams.leftMargin = (int) this.activity.getResources().getDimension(R.dimen.indexer_view_width);
        } else {
            mParams.rightMargin = (int) this.activity.getResources().getDimension(R.dimen.indexer_view_width);
        }

        if (position == this.selectedIndex) {
            surahName.setTextColor(Color.WHITE);
            juzName.setTextColor(Color.WHITE);
        } else {
            surahName.setTextColor(Color.BLACK);
            juzName.setTextColor(this.getContext().getResources().getColor(R.color.quran_green));
        }
        // Each size comes from UiUtils.getAdjustedWidth with the list window width dimension and
        // the base text size dimension.
        this.textSize = UiUtils.getAdjustedWidth(R.dimen.surah_list_window_width,
                R.dimen.surah_list_surah_name_text_size);
        surahName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        this.textSize = UiUtils.getAdjustedWidth(R.dimen.surah_list_window_width,
                R.dimen.surah_list_juz_name_text_size);
        juzName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        surahName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
        juzName.setTypeface(UiUtils.getCustomFont());
        return view;
    }

    @Override
    public final View getDropDownView(final int position, final View view, final ViewGroup parent) {
        // Drop-down rows are built exactly like list rows.
        return getView(position, view, parent);
    }
}
