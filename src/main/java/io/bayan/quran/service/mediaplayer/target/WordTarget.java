/*
 * Marks a single-word recitation segment: the base segment gets the recitation found by id 21, the
 * word is kept in a public field, and the unit is set to ONE_WORD for callers of getUnit.
 */
package io.bayan.quran.service.mediaplayer.target;

import com.teldatec.modes.WordScope;

import io.bayan.common.range.LongRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.Sized;

public final class WordTarget extends SegmentTarget {
    public Word word;

    public WordTarget(SurahTrack track, LongRange range, Surah surah, Verse verse, Word word, Sized playerInfo) {
        super(track, range, Recitation.findRecitation(21L), surah, verse, playerInfo);
        this.word = word;
        this.unit = WordScope.ONE_WORD;
    }
}
