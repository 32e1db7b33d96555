/*
 * Wraps any Android view in a BasePresenter and adds nothing of its own.
 */
package io.bayan.quran.view.component;

import android.view.View;

public final class GenericViewAdapter extends BasePresenter {
    public GenericViewAdapter(View view) {
        super(view);
    }
}
