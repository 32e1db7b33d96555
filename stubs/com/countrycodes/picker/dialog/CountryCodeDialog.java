// Stand-in for com.countrycodes.picker.dialog.CountryCodeDialog (a country dial-code picker library of
// unknown origin, not served): a small support DialogFragment listing the countries known to
// libphonenumber with their dial codes; a tap hands "+<code>" to onCodeSelectedListener.
package com.countrycodes.picker.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.countrycodes.picker.listener.OnCodeSelectedListener;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryCodeDialog extends DialogFragment {
    private static final String ARG_QUERY = "query";

    public OnCodeSelectedListener onCodeSelectedListener;

    /** @param query shows only the countries whose name or dial code contains it; "" shows all */
    public static CountryCodeDialog newInstance(String query) {
        CountryCodeDialog dialog = new CountryCodeDialog();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY, "") : "";
        final List<String[]> countries = countries(query == null ? "" : query.toLowerCase(Locale.getDefault()));
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = countries.get(i)[0] + " (" + countries.get(i)[1] + ")";
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onCodeSelectedListener != null) {
                            onCodeSelectedListener.onCodeSelected(countries.get(which)[1]);
                        }
                    }
                })
                .create();
    }

    /** {display name, "+code"} of each region, sorted by name. */
    private static List<String[]> countries(String query) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String[]> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            String code = "+" + util.getCountryCodeForRegion(region);
            if (query.isEmpty() || name.toLowerCase(Locale.getDefault()).contains(query) || code.contains(query)) {
                countries.add(new String[] {name, code});
            }
        }
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[0].compareToIgnoreCase(b[0]);
            }
        });
        return countries;
    }
}
