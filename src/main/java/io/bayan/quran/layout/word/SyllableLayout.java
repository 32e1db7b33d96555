/*
 * Pairs a rendered syllable with the box it covers inside its word, as computed by
 * WordLayout.getSyllables; the box is set once at construction.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.hittest.Placement;
import io.bayan.quran.entity.RenderedSyllable;

public final class SyllableLayout extends Placement {
    public RenderedSyllable syllable;
    private Bounds bounds;

    public SyllableLayout(RenderedSyllable syllable, Bounds bounds) {
        super();
        this.syllable = syllable;
        this.bounds = bounds;
    }

    @Override
    public final Bounds toLayout() {
        return bounds;
    }


}
