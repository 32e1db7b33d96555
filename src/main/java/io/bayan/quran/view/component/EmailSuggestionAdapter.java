/*
 * Supplies the rows of EmailInputView's suggestion drop-down. It keeps ArrayAdapter's default row
 * binding and alternates row backgrounds between two color slots.
 */
package io.bayan.quran.view.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldatec.core.ui.ViewStyles;
import com.teldatec.quran.R;

import io.bayan.common.util.MathUtils;

import java.util.List;

final class EmailSuggestionAdapter extends ArrayAdapter<String> {

    final EmailInputView emailInputView;

    EmailSuggestionAdapter(EmailInputView emailInputView, Context context, int layoutId, List<String> values) {
        super(context, R.layout.row_email_suggestion, values);
        this.emailInputView = emailInputView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The parity of the position picks the slot: rows 0 and 2 get tertiarySlot, and rows 1 and
        // 3 get quaternarySlot.
        ViewStyles.setBackgroundForSlot(
                view, MathUtils.isEven(position) ? ViewStyles.ColorSlot.tertiarySlot : ViewStyles.ColorSlot.quaternarySlot
        );
        return view;
    }
}
