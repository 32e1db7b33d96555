/*
 * Marks a syllable-sized recitation segment: it passes the recitation found by id 20 to the base
 * segment, keeps the word and the syllable it covers, and sets the unit to SYLLABLE so callers of
 * getUnit can tell it apart from the other targets.
 */
package io.bayan.quran.service.mediaplayer.target;

import com.teldatec.modes.WordScope;

import io.bayan.common.range.LongRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.Sized;

public final class SyllableTarget extends SegmentTarget {
    private Word word;
    public Syllable syllable;

    public SyllableTarget(SurahTrack track, LongRange range, Surah surah, Verse verse, Word word, Syllable syllable, Sized playerInfo) {
        super(track, range, Recitation.findRecitation(20L), surah, verse, playerInfo);
        this.word = word;
        this.syllable = syllable;
        this.unit = WordScope.SYLLABLE;
    }
}
