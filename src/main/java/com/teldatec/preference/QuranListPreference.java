/*
 * A list preference that mirrors its row view when the app language is marked right-to-left, and
 * keeps its summary set to the label of the chosen entry.
 */
package com.teldatec.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.quran.app.AppBootstrap;

class QuranListPreference extends ListPreference {

    public QuranListPreference(Context context) {
        super(context);
    }

    public QuranListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        if (AppBootstrap.getAppLanguage().mRTL) {
            ViewUtils.mirrorLayout(view);
        }
        return view;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // The summary is reset on every value change, so the row shows the label of the entry just
        // stored by super.setValue instead of a fixed summary.
        setSummary(this.getEntry());
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        return view;
    }
}
