/*
 * A plain preference that only passes the XML-inflation constructor through to the framework's
 * Preference.
 */
package com.teldatec.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

class QuranPreference extends Preference {

    public QuranPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
