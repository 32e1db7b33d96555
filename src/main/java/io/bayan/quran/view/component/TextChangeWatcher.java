/*
 * Adapts Android's three-callback TextWatcher to a single abstract callback. The before and during
 * callbacks are final and empty, and afterTextChanged hands the edited text to
 * onTextChanged(Editable).
 */
package io.bayan.quran.view.component;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the text after each change.
 */
abstract class TextChangeWatcher implements TextWatcher {

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        onTextChanged(editable);
    }

    public abstract void onTextChanged(Editable editable);
}
