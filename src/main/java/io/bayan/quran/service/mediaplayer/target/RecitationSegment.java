package io.bayan.quran.service.mediaplayer.target;

import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.track.Track;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationTrack;
import io.bayan.quran.service.mediaplayer.Sized;

/**
 * Signifies a recitation segment
 */
public class RecitationSegment extends Track {
    protected Recitation recitation;
    protected Surah surah;
    protected Verse verse;
    protected Sized playerInfo;

    /**
     * @param recitation the recitation that this segment was taken from
     * @param surah      the surah that this segment is a part of
     */
    public RecitationSegment(RecitationTrack track, LongRange range, Recitation recitation, Surah surah, Verse verse, Sized playerInfo) {
        // The track goes to Segment's constructor; range is then assigned directly on the
        // inherited field rather than through a setter.
        super(track);
        // The range is kept as given, not copied, so later changes to it show through this
        // segment.
        this.range = range;
        this.recitation = recitation;
        this.surah = surah;
        this.verse = verse;
        this.playerInfo = playerInfo;
    }

    public final Recitation getRecitation() {
        return this.recitation;
    }

    public final Surah getSurah() {
        return this.surah;
    }

    public final Verse getVerse() {
        return this.verse;
    }

    public final Sized getPlayerInfo() {
        return this.playerInfo;
    }
}
