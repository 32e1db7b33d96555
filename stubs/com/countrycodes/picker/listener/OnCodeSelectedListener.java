// Stand-in for com.countrycodes.picker.listener.OnCodeSelectedListener (a country dial-code picker
// library of unknown origin, not served).
package com.countrycodes.picker.listener;

public interface OnCodeSelectedListener {
    /** @param dialCode the chosen country's dial code, e.g. "+966" */
    void onCodeSelected(String dialCode);
}
