/*
 * Renders search hits as list rows, striping backgrounds by position parity and placing the surah
 * label and page number on opposite sides according to the app language's direction. Each word of
 * the search key is coloured at its first case-insensitive match inside the result text through a
 * spannable buffer. Rows are recycled, so the alignment rules on the reused layout params are
 * cleared before the new ones are added. Drop-down rows take the same path as list rows.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.teldatec.quran.R;
import com.teldatec.userdata.SearchResult;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.core.ui.ViewStyles.ColorSlot;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.common.util.MathUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;

import java.util.List;

public final class SearchResultAdapter extends ArrayAdapter< SearchResult > {

    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater    layoutInflater;
    private final Activity           activity;
    private final List< SearchResult > results;

    public SearchResultAdapter(final Activity activity, final List< SearchResult > results) {
        super(activity, R.layout.row_search_list, results);
        this.activity = activity;
        this.results = results;

        layoutInflater = this.activity.getLayoutInflater();
    }

    @SuppressLint("InflateParams")
    @Override
    public final synchronized View getView(final int position, View view, final ViewGroup parent) {
        View row = view;
        if (row == null) {
            row = layoutInflater.inflate(R.layout.row_search_list, null);
        }


        // Even positions get the tertiary slot and odd ones the quaternary slot, so position 0 and
        // 1 differ and the rows alternate.
        if (MathUtils.isEven(position)) {
            ViewStyles.setBackgroundForSlot(row,  ColorSlot.tertiarySlot);
        } else {
            ViewStyles.setBackgroundForSlot(row, ColorSlot.quaternarySlot);
        }
        // At or past the end of results nothing is filled and the method returns the view it was
        // given, which is null when nothing was recycled.
        if (position < this.results.size()) {
            final TextView bodyText = (TextView) row.findViewById(R.id.textViewBody);
            final TextView surahName = (TextView) row.findViewById(R.id.txtName);
            final TextView pageNo = (TextView) row.findViewById(R.id.textViewPage);

            final RelativeLayout.LayoutParams surahNameParams =
                    (RelativeLayout.LayoutParams) surahName.getLayoutParams();

            final RelativeLayout.LayoutParams pageNoParams =
                    (RelativeLayout.LayoutParams) pageNo.getLayoutParams();

            // A recycled row may still hold the alignment of an earlier bind; clearing all four
            // rules first stops a name from ending up aligned both left and right.
            resetRules(surahNameParams);
            resetRules(pageNoParams);

            final Language currentLang = AppBootstrap.getAppLanguage();
            // Right-to-left languages put the surah label on the right and the page on the left;
            // other languages swap them.
            if (currentLang.mRTL) {
                surahNameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                pageNoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            } else {
                surahNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                pageNoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            }

            SearchResult temp = this.results.get(position);
            // The row id is the verse content's id narrowed to int.
            row.setId((int) temp.verseContent.getId());
            final Verse verse = Verse.findById(temp.getVerseId());
            final Surah s = verse.getSurah();

            final String searchText = temp.translationKey;
            final String resultText = temp.getText();
            String pgSurahName = "";
            String pg = "";

            // With a null or empty search key none of the text views are filled and no
            // highlighting is done.
            if ((searchText == null) || (searchText.isEmpty())) {}
            else {
                // For surah 2, verse 255 this is the localized surah name followed by " 2:255",
                // then passed through the language's localize.
                pgSurahName = currentLang.localize(s.getLocalizedName() + " " + s.getNumber() + ":" + verse.getNumber());
                pg = Strings.Quran.PAGE.value() + " " + verse.getPage().getLocalizedNumber();
                bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UiUtils.getDimensionPixels(R.dimen.search_list_body_text_size));
                // The spannable buffer type is what lets getText be cast to Spannable on the next
                // line.
                bodyText.setText(resultText, BufferType.SPANNABLE);
                final Spannable wordToSpan = (Spannable) bodyText.getText();
                // The key is split on single spaces; for the word "mercy" in "The Mercy of" the
                // lowercased search gives start 4 and end 9, so only that first match is coloured.
                String [] splitwords = searchText.split(" ");

                for (String find : splitwords) {
                    final int start = resultText.toLowerCase().indexOf(find.toLowerCase());
                    final int end = start + find.length();

                    // A word that is not found gives a negative start, which setSpan rejects
                    try {
                        wordToSpan.setSpan(
                                new ForegroundColorSpan(BayanApplication.getColorById(R.color.search_word_found_result)),
                                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (IndexOutOfBoundsException e) {}
                }

                pageNo.setText(pg);
                surahName.setText(pgSurahName);
                surahName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UiUtils.getDimensionPixels(R.dimen.search_list_surah_name_text_size));
                pageNo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        UiUtils.getDimensionPixels(R.dimen.search_list_page_text_size));

                surahName.setTextColor(Color.BLACK);
                pageNo.setTextColor(BayanApplication.getColorById(R.color.quran_green));

                surahName.setTypeface(null, Typeface.BOLD);
            }
            // The filled row is returned only from this branch.
            view = row;
        }

        return view;
    }

    @Override
    public final View getDropDownView(final int position, final View view, final ViewGroup parent) {
        // Drop-down rows are built exactly like list rows.
        return getView(position, view, parent);
    }

    /**
     * A rule set with anchor 0 is removed from the params, so this clears every horizontal rule a
     * recycled row could carry.
     */
    private static void resetRules(final RelativeLayout.LayoutParams params) {
        params.addRule(RelativeLayout.LEFT_OF, 0);
        params.addRule(RelativeLayout.RIGHT_OF, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
    }
}
