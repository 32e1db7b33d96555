/*
 * A switch preference that passes each newly created row view to ViewUtils.mirrorLayout when the
 * app language is marked right-to-left.
 */
package com.teldatec.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import io.bayan.android.util.view.ViewUtils;
import io.bayan.quran.app.AppBootstrap;

public class QuranSwitchPreference extends SwitchPreference {
    public QuranSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuranSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuranSwitchPreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // The direction is read when the view is created, so views created earlier keep their
        // layout until they are made again.
        if (AppBootstrap.getAppLanguage().mRTL) {
            ViewUtils.mirrorLayout(view);
        }
        return view;
    }
}
