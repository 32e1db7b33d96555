package io.bayan.quran.service.mediaplayer.target;

import com.teldatec.modes.WordScope;

import io.bayan.common.range.LongRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.Sized;

/**
 * Base class for recitation segments that target a unit of audio such as a syllable, word, two words or
 * verse.
 */
public abstract class SegmentTarget extends RecitationSegment {
    /**
     * Left null by this constructor; each concrete subclass assigns it in its own constructor
     * after super returns, so getUnit is null until then.
     */
    protected WordScope unit;

    public SegmentTarget(SurahTrack track, LongRange range, Recitation recitation, Surah surah, Verse verse, Sized playerInfo) {
        super(track, range, recitation, surah, verse, playerInfo);
    }

    public final WordScope getUnit() {
        return this.unit;
    }
}
