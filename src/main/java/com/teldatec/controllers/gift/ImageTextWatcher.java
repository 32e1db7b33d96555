/*
 * Keeps the draft's image text in step with the template's edit field: after every change the
 * whole current text is copied into the activity's draft, and the two earlier callbacks do
 * nothing.
 */
package com.teldatec.controllers.gift;

import android.text.Editable;
import android.text.TextWatcher;

final class ImageTextWatcher implements TextWatcher {
    final IhdaMakerImageFragment fragment;

    ImageTextWatcher(IhdaMakerImageFragment ihdaMakerImageFragment) {
        this.fragment = ihdaMakerImageFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        this.fragment.activity.draft.image.setTextTemplateData(editable.toString());
    }
}
