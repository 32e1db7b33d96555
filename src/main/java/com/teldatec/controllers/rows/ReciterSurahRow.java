/*
 * Shows one surah, or a single complete-Quran entry, in a recitation download list with its size
 * and a selection checkbox. The constructor fixes the surah number, the total and downloaded
 * megabytes and the complete-Quran flag. getView inflates or reuses a row view and redraws it from
 * those values and from the selection flag that callers change through setSelected. Rows whose
 * downloaded size matches the total are greyed out, lose the checkbox and are made unclickable.
 */
package com.teldatec.controllers.rows;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teldatec.controllers.adapters.ReciterSurahAdapter;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.resource.Strings;

public final class ReciterSurahRow implements RowItem {
    private long surahNumber;
    private double downloadedMb;
    private double sizeMb;
    private boolean completeQuran;
    private boolean selected;
    /**
     * Scratch field reused in getView for two text sizes in pixels, first the name size and then
     * the size-label size.
     */
    private int textSize;

    public final int rowIndex;

    public ReciterSurahRow(int rowIndex, long surahIndex, double mb,
            double downloadedMb, boolean completeQuranOption) {
        this.rowIndex = rowIndex;
        this.completeQuran = completeQuranOption;
        this.surahNumber = surahIndex;
        this.sizeMb = mb;
        this.downloadedMb = downloadedMb;
    }

    @Override
    public final int getViewType() {
        return ReciterSurahAdapter.ViewType.TYPE_HEADER - 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(LayoutInflater inflater, View convertView) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_reciter_surah_list, null);
        }
        // Backgrounds alternate by row position: even indexes such as 0 get white and odd ones
        // such as 1 get gray.
        if (this.rowIndex % 2 == 0) {
            view.setBackgroundResource(R.drawable.row_background_white);
        } else {
            view.setBackgroundResource(R.drawable.row_background_gray);
        }

        TextView textViewSurahName = (TextView) view
                .findViewById(R.id.textViewSurahName);
        TextView textViewSurahSize = (TextView) view
                .findViewById(R.id.textViewSurahSize);
        AppCompatCheckBox imageViewCheck = (AppCompatCheckBox) view
                .findViewById(R.id.imageViewCheck);

        // The checkbox ignores taps, so it only shows the stored selection flag.
        imageViewCheck.setClickable(false);
        if (this.selected) {
            imageViewCheck.setChecked(true);
        } else {
            imageViewCheck.setChecked(false);
        }

        if (this.completeQuran) {
            textViewSurahName.setText(Strings.Recitation.COMPLETE_QURAN
                    .value());
        } else {
            // surahNumber is looked up as a surah id; the label joins the surah number, a dot and
            // space, and the localized name, and the app language's localize runs on the result.
            Surah surah = Surah.findSurahById(this.surahNumber);
            String name = AppBootstrap.getAppLanguage().localize(surah.getNumber()
                    + ". " + surah.getLocalizedName());
            textViewSurahName.setText(name);
        }

        // round to 2 decimal places
        double roundedSize = Math.round(this.sizeMb * 100.0) / 100.0;

        // Typeface, colors and padding are reset here, and the checkbox visibility and tag just
        // below, because a reused view may still carry the downloaded styling applied later.
        textViewSurahSize.setTypeface(null);
        // The size is shown already rounded: for example, 12.345 becomes 1234.5, rounds to 1235
        // and prints as 12.35 MB.
        textViewSurahSize.setText(roundedSize + " MB");
        textViewSurahName.setTextColor(Color.BLACK);
        textViewSurahSize.setTextColor(view.getContext().getResources()
                .getColor(R.color.quran_green));
        textViewSurahSize.setPadding(0, 0, 0, 0);

        // Both text sizes are scaled from dimension resources against the recitation list window
        // width and applied in pixels.
        this.textSize = UiUtils
                .getAdjustedWidth(
                        R.dimen.recitation_list_window_width,
                        R.dimen.reciter_surah_fragment_surah_name_text_size);
        textViewSurahName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        this.textSize = UiUtils
                .getAdjustedWidth(
                        R.dimen.recitation_list_window_width,
                        R.dimen.reciter_surah_fragment_surah_size_text_size);
        textViewSurahSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);

        textViewSurahName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

        imageViewCheck.setVisibility(View.VISIBLE);
        // The tag is true here and set to false once the row is drawn as downloaded.
        view.setTag(true);

        // A surah counts as downloaded when both sizes, rounded to two decimals, differ by less
        // than 0.01; for example, 12.345 and 12.349 both round to 12.35.
        if (Math.abs(roundedSize - Math.round(this.downloadedMb * 100.0) / 100.0) < 0.01) {
            // surah is downloaded
            textViewSurahSize.setText(Strings.Download.DOWNLOADED.value());
            textViewSurahSize.setTypeface(UiUtils.getCustomFont());
            textViewSurahSize.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            textViewSurahSize.setTextColor(Color.GRAY);
            textViewSurahSize
                    .setPadding(
                            0,
                            0,
                            UiUtils.getDimensionPixels(R.dimen.reciter_surah_fragment_downloaded_padding),
                            0);
            imageViewCheck.setVisibility(View.GONE);
            textViewSurahName.setTextColor(Color.GRAY);
            // Downloaded rows cannot be clicked or focused.
            view.setClickable(false);
            view.setFocusable(false);
            view.setTag(false);
        }

        return view;
    }

    /**
     * Only stores the flag; the checkbox shows it on the next getView.
     */
    @Override
    public final void setSelected(boolean isSelected) {
        this.selected = isSelected;

    }

    @Override
    public final boolean isSelected() {
        return this.selected;
    }

}
