/*
 * Pairs a verse content view with a position; the empty constructor leaves view null and position
 * 0.
 */
package com.teldatec.userdata;

import com.teldatec.views.VerseContentView;

public final class VerseViewSlot {
    public VerseContentView view;
    public int position;

    public VerseViewSlot() {
    }

    public VerseViewSlot(final VerseContentView view, final int position) {
        this.view = view;
        this.position = position;
    }
}
