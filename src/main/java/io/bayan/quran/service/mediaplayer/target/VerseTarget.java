/*
 * Marks a whole-verse recitation segment that carries no word of its own; it takes the recitation
 * found by id 23 and sets the unit to VERSE, which is what getUnit reports.
 */
package io.bayan.quran.service.mediaplayer.target;

import com.teldatec.modes.WordScope;

import io.bayan.common.range.LongRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.Sized;

public final class VerseTarget extends SegmentTarget {
    public VerseTarget(SurahTrack track, LongRange range, Surah surah, Verse verse, Sized playerInfo) {
        super(track, range, Recitation.findRecitation(23L), surah, verse, playerInfo);
        this.unit = WordScope.VERSE;
    }
}
