/*
 * Pairs a word with a range on a track as a track marker; the no-argument constructor leaves both
 * range and word unset until they are assigned.
 */
package io.bayan.quran.service.mediaplayer.target;

import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.track.TrackMarker;
import io.bayan.quran.entity.Word;

public final class WordRef extends TrackMarker {
    public Word word;

    public WordRef(){}

    public WordRef(LongRange range, Word word) {
        setRange(range);
        this.word = word;
    }

    @Override
    public final String toString() {
        return String.format("%s %s", this.range, this.word);
    }
}
