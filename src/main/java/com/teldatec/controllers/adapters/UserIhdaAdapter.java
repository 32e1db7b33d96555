/*
 * Shows gift recipients as rows, each with a contact label, a note line, a progress bar and a
 * remove control. The label is the entry's message when set, otherwise the first non-empty of
 * email, phone number (normalised through UserKey.parse) and Facebook id. The entry's state then
 * decides whether the progress bar shows, the label turns gray or the "user has gift" note
 * appears. Tapping remove hands the entry to the SelectionListener, and tapping the row shows a
 * toast of the label and note; rows with no label are hidden.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatec.quran.R;

import io.bayan.common.service.auth.UserKey;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.ihda.IhdaEntry;
import io.bayan.quran.resource.Strings;
import io.bayan.common.util.MathUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.core.ui.ViewStyles.ColorSlot;

import java.util.List;

public final class UserIhdaAdapter extends ArrayAdapter< IhdaEntry > {

    private static LayoutInflater layoutInflater;
    private final Activity        activity;
    /**
     * Public and read on every getCount and getView, so assigning another list changes what the
     * adapter shows.
     */
    public List< IhdaEntry >      userIhdas;
    /**
     * May be null, in which case taps on remove do nothing.
     */
    private SelectionListener     listener;

    public UserIhdaAdapter(final Activity activity, final List< IhdaEntry > userIhdas,
            final SelectionListener listener) {
        super(activity, R.layout.row_send_ihda_user_ihda, userIhdas);
        this.activity = activity;
        layoutInflater = this.activity.getLayoutInflater();
        this.userIhdas = userIhdas;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        // Counts this field rather than the list given to the superclass, so the two agree only
        // while they are the same list.
        return ListUtils.size(this.userIhdas);
    }

    @Override
    public final long getItemId(final int position) {
        // Ids are positions, so an entry's id changes when entries before it are removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {

        View res = view;

        if (res == null) {
            res = layoutInflater.inflate(R.layout.row_send_ihda_user_ihda, null);
        }

        final IhdaEntry ihda = this.userIhdas.get(position);
        final TextView communicationText = (TextView) res.findViewById(R.id.text_view_send_ihda_communication);

        TextView hasIhdaText = (TextView) res.findViewById(R.id.text_view_send_ihda_user_has_ihda);
        final ProgressBar progress = (ProgressBar) res.findViewById(R.id.progress_bar_send_ihda);
        final TextView removeButton = (TextView) res.findViewById(R.id.text_view_remove_ihda_user);
        String message = "";

        // A non-null message is used as is, even when empty, and the row is then hidden below.
        if (ihda.message != null) {
            message = ihda.message;
        } else {
            final UserIhda userIhda = ihda.userIhda;
            // Email comes first, then phone number, then Facebook id; the first non-empty one is
            // used.
            if (!StringUtils.isNullOrEmpty(userIhda.getEmailAddress())) {
                message = userIhda.getEmailAddress();
            } else if (!StringUtils.isNullOrEmpty(userIhda.getPhoneNumber())) {
                message = userIhda.getPhoneNumber();

                // When parsing gives null the raw phone number is shown; otherwise its parsed
                // string form is.
                final UserKey uk = UserKey.parse(message);
                if (uk != null) {
                    message = uk.toString();
                }
            } else if (!StringUtils.isNullOrEmpty(userIhda.getFacebookId())) {
                // A Facebook id of 123 is shown as "123@facebook".
                message = userIhda.getFacebookId() + "@facebook";
            }
        }

        communicationText.setText(message);
        communicationText.setVisibility(View.VISIBLE);
        // Black bold is set before the state switch because a recycled row may still be gray from
        // a VALIDATING or UNDETERMINED entry.
        communicationText.setTextColor(this.getColor(R.color.black));
        communicationText.setTypeface(communicationText.getTypeface(), Typeface.BOLD);

        // Note and progress start hidden and the note text is cleared, so a recycled row shows
        // neither unless this entry's state turns them on, and the toast cannot pick up an old
        // note.
        hasIhdaText.setVisibility(View.GONE);
        hasIhdaText.setText("");
        progress.setVisibility(View.GONE);

        if (StringUtils.isNullOrEmpty(message)) {
            Logger.error("Neither emailAddress nor phoneNumber have values!");
            res.setVisibility(View.GONE);
        } else {
            res.setVisibility(View.VISIBLE);
            // VALID leaves the plain label, INVALID shows the "user has gift" note, VALIDATING
            // shows the progress bar with a gray label, and UNDETERMINED grays the label only.
            switch (ihda.state) {
                case VALID: {
                    progress.setVisibility(View.GONE);
                    hasIhdaText.setVisibility(View.GONE);
                    break;
                }
                case INVALID: {
                    progress.setVisibility(View.GONE);
                    hasIhdaText.setVisibility(View.VISIBLE);
                    hasIhdaText.setText(Strings.Gift.USER_HAS_GIFT.value());
                    break;
                }
                case VALIDATING: {
                    progress.setVisibility(View.VISIBLE);
                    communicationText.setTextColor(this.getColor(R.color.gray));
                    hasIhdaText.setVisibility(View.GONE);
                    break;
                }
                case UNDETERMINED: {
                    progress.setVisibility(View.GONE);
                    communicationText.setTextColor(this.getColor(R.color.gray));
                    hasIhdaText.setVisibility(View.GONE);
                    break;
                }
                default: {
                }
            }

            // Even positions get the tertiary slot and odd ones the quaternary slot, giving
            // alternating rows.
            if (MathUtils.isEven(position)) {
                ViewStyles.setBackgroundForSlot(res,  ColorSlot.tertiarySlot);
            } else {
                ViewStyles.setBackgroundForSlot(res, ColorSlot.quaternarySlot);
            }

            // Fresh listeners on each bind capture this row's entry, replacing those set for the
            // entry a recycled row showed before.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    if (UserIhdaAdapter.this.listener != null) {
                        UserIhdaAdapter.this.listener.onSelect(ihda);
                    }
                }
            });

            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View v) {
                    // The toast is built from the views when tapped: the label, plus a newline and
                    // the note when the note is not empty.
                    final String communication = communicationText.getText().toString();
                    String msg = communication;
                    final String info = hasIhdaText.getText().toString();
                    if (!StringUtils.isNullOrEmpty(info)) {
                        msg = communication + '\n' + info;
                    }

                    Toast.makeText(UserIhdaAdapter.this.activity, msg, Toast.LENGTH_SHORT).show();
                }
            });

        }
        return res;
    }

    private int getColor(final int id) {
        return this.activity.getResources().getColor(id);
    }

    /**
     * Told which entry's remove control was tapped.
     */
    public interface SelectionListener {
        public void onSelect(IhdaEntry entry);
    }
}
