/*
 * Lists hizbs; each row shows the hizb's display name and its start as localized surah name, surah
 * number and verse number. One selected position, changed through setSelectedPosition, gets a
 * highlight background and white text. Other rows alternate white and gray backgrounds by
 * position, with black name text and green start text. Text sizes are recomputed from the
 * part-list window width on every bind, and drop-down rows render the same way.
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
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Surah;

import java.util.List;

public final class HizbAdapter extends ArrayAdapter<Hizb> {
    private final Activity activity;
    private final List<Hizb> hizbs;
    /**
     * Starts at 0, so the first hizb draws as selected until another position is set.
     */
    private int selectedPosition;
    /**
     * Scratch value reused for both text sizes within one getView call.
     */
    private int textSize;
    /**
     * Static: each new adapter replaces the shared inflater with its own activity's.
     */
    private static LayoutInflater inflater;

    public HizbAdapter(Activity activity, List<Hizb> hizbs) {
        super(activity, R.layout.row_part_list_hizb, hizbs);
        this.activity = activity;
        this.hizbs = hizbs;
        inflater = this.activity.getLayoutInflater();
    }

    @Override
    public final long getItemId(final int position) {
        // Row ids are the hizb entity ids, not positions.
        return hizbs.get(position).getId();
    }

    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // Redraws the visible rows so only the new position keeps the highlight.
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.row_part_list_hizb, null);
        }

        // Selection takes precedence over the stripe, and every branch sets a background, so
        // recycled rows never keep an old one.
        if (position == selectedPosition)
        {
            view.setBackgroundResource(R.drawable.list_item_selected);
        }
        else if (position % 2 == 0){
            view.setBackgroundResource(R.drawable.row_background_white);
        } else {
            view.setBackgroundResource(R.drawable.row_background_gray);
        }

        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        TextView textViewSurah = (TextView) view.findViewById(R.id.textViewSurah);

        final Hizb hizb = hizbs.get(position);

        // The view id is the hizb id narrowed to int.
        view.setId((int) hizb.getId());

        final Language language = AppBootstrap.getAppLanguage();

        textViewName.setText(hizb.getDisplayName());

        final Surah surah = hizb.getStartSurah();

        // For a hizb starting at surah 2, verse 75, this builds "<surah name> 2:75", and the whole
        // string goes through the app language's localize.
        textViewSurah.setText(
                language.localize(surah.getLocalizedName() + " " + surah.getNumber() + ":" + hizb.getStartVerse().getNumber()));

        if (position == selectedPosition) {
            textViewName.setTextColor(Color.WHITE);
            textViewSurah.setTextColor(Color.WHITE);
        } else {
            textViewName.setTextColor(Color.BLACK);
            textViewSurah.setTextColor(getContext().getResources().getColor(R.color.quran_green));
        }

        textViewSurah.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewSurah.getLayoutParams();
        // Sets the right margin to the indexer view width directly on the existing layout params,
        // on every bind.
        params.rightMargin = (int) activity.getResources().getDimension(R.dimen.indexer_view_width);

        // Both sizes come from getAdjustedWidth with the part-list window width and the matching
        // text-size dimension, and are applied in pixels.
        textSize = UiUtils.getAdjustedWidth(R.dimen.part_list_window_width, R.dimen.hizb_list_hizb_name_text_size);
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        textSize = UiUtils.getAdjustedWidth(R.dimen.part_list_window_width, R.dimen.hizb_list_starting_surah_text_size);
        textViewSurah.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textViewSurah.setTypeface(UiUtils.getCustomFont());
        textViewName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

        return view;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Drop-down rows are produced by the same getView.
        return getView(position, convertView, parent);
    }
}
