/*
 * Plays the recitation of one word through a player holding a single word target. The constructor
 * builds segments for just that word's verse, keeps the first word segment whose word equals the
 * given one and installs it as the only track. onTrackLoaded reports each successful download to
 * analytics.
 */
package io.bayan.quran.service.mediaplayer.player;

import io.bayan.common.entity.Entity;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.base.BasePlayer;
import io.bayan.common.service.player.track.Track;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.MediaTrackDownloader;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.SegmentListBuilder;
import io.bayan.quran.service.mediaplayer.Sized;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.WordSegment;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.service.mediaplayer.target.WordTarget;

import java.util.Collections;
import java.util.List;

/**
 * A media player that plays the recitation of a single word.
 */
public final class WordPlayer extends BasePlayer {

    /**
     * Kept only for the analytics call in onTrackLoaded.
     */
    private final Surah surah;

    public WordPlayer(Word word) {
        super(new MediaTrackDownloader());

        surah = word.getVerse().getSurah();

        /* Create and add word track. */
        Surah s = surah;
        Verse v = word.getVerse();
        // Limits segment building to the word's own verse.
        LongRange range = new LongRange(v.getNumber(), v.getNumber());

        WordTarget wTarget = null;
        for (Entity object : SegmentListBuilder.getInstance().buildSegments(s, range)) {
            if (object instanceof WordSegment) {
                WordSegment segment = (WordSegment) object;
                // Only the first matching segment is used; if none matches, wTarget stays null and
                // the list holds that single null entry.
                if (word.equals(segment.getWord())) {
                    SurahTrack surahTrack = new SurahTrack(segment.getRecitation(), s);
                    Word w2 = segment.getWord();
                    Verse v2 = w2.getVerse();
                    LongRange segmentRange = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
                    wTarget = new WordTarget(surahTrack, segmentRange, s, v2, w2, segment);
                    break;
                }
            }
        }
        List<Track> list = Collections.<Track>singletonList(wTarget);
        /* END: Create and add word track. */

        // The player must have up to date ranges now.
        setTracks(list);
    }

    @Override
    protected final void onTrackLoaded(Track track, boolean success, long downloadTime) {
        super.onTrackLoaded(track, success, downloadTime);

        if (success) {
            RecitationSegment segment = (RecitationSegment) track;
            Sized track1 = segment.getPlayerInfo();
            // The recitation is looked up by id 21 rather than read from the loaded track.
            AnalyticsLogger.logRecitationPartDownload(Recitation.findRecitation(21L), surah, track1.getSize(), downloadTime, AnalyticsListSource.WORD_CONTENT);
        }
    }

}
