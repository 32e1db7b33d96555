package com.teldatec.controllers.gift;

import android.text.Editable;

import io.bayan.android.text.TextChangeAdapter;

/**
 * Copies the edited text into the owning fragment's draft after every change.
 */
final class ImageTextWatcher extends TextChangeAdapter {
    final IhdaMakerImageFragment fragment;

    ImageTextWatcher(IhdaMakerImageFragment ihdaMakerImageFragment) {
        this.fragment = ihdaMakerImageFragment;
    }

    @Override
    public final void onAfterTextChanged(Editable editable) {
        // Assumes the fragment's activity was set in onCreateView before this watcher was
        // attached, which that method guarantees.
        this.fragment.activity.draft.content.setTemplateText(editable.toString());
    }
}
