/*
 * Turns a recitation, a surah and a verse range into a list of per-verse recitation segments,
 * which the base player plays and downloads through a MediaTrackDownloader. Each setter stores its
 * value, rebuilds the list with loadSegments, and notifies listeners only when that rebuild
 * returns true. A new recitation or surah always drops the current track, while a new range keeps
 * it if accepts still admits it. Subclasses override loadSegments, accepts and onTrackLoaded to
 * reuse these same setters with other track sources.
 */
package io.bayan.quran.service.mediaplayer.player;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.ObjectUtils;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.base.BasePlayer;
import io.bayan.common.service.player.track.Track;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.MediaTrackDownloader;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.Sized;
import io.bayan.quran.service.mediaplayer.VerseSegment;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.service.mediaplayer.RecitationTrack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AudioPlayer extends BasePlayer {

    protected Recitation recitation;

    protected Surah surah;

    /**
     * Verse bounds within the surah; getRangeStart and getRangeEnd read it with fallbacks when it
     * is null.
     */
    protected LongRange verseRange;

    public AudioPlayer() {
        super(new MediaTrackDownloader());
    }

    /**
     * Unlike the no-argument constructor, which subclasses reach implicitly, this one builds the
     * track list at once; it sends no change notification.
     */
    public AudioPlayer(Recitation recitation, Surah surah, LongRange range) {
        this();
        this.recitation = recitation;
        this.surah = surah;
        this.verseRange = range;

        // Load the verses now.
        loadSegments();
    }

    public Recitation getRecitation() {
        return recitation;
    }

    public void setRecitation(Recitation recitation) {
        if (!ObjectUtils.equal(this.recitation, recitation)) {
            this.recitation = recitation;

            boolean changed = loadSegments();
            setCurrentTrack(null);
            if (changed) {
                notifyChanged();
            }
        }
    }

    public final Surah getSurah() {
        return surah;
    }

    public final void setSurah(Surah surah) {
        if (!ObjectUtils.equal(this.surah, surah)) {
            this.surah = surah;

            boolean changed = loadSegments();
            setCurrentTrack(null);
            if (changed) {
                notifyChanged();
            }
        }
    }

    /**
     * Sets surah and range with a single rebuild and at most one notification, and reloads even
     * when both values are unchanged.
     */
    public final void setSurahRange(Surah surah, LongRange range) {
        this.surah = surah;
        this.verseRange = range;

        boolean changed = loadSegments();
        if (!accepts(currentTrack)) {
            setCurrentTrack(null);
        }

        if (changed) {
            notifyChanged();
        }
    }

    public final LongRange getRange() {
        return verseRange;
    }

    public final void setVerseRange(LongRange range) {
        if (!ObjectUtils.equal(this.verseRange, range)) {
            this.verseRange = range;

            boolean changed = loadSegments();
            if (!accepts(currentTrack)) {
                setCurrentTrack(null);
            }

            if (changed) {
                notifyChanged();
            }
        }
    }

    /**
     * Returns true once a list is built, even if every verse was skipped and the list is empty. If
     * the verse lookup or the segment lookup comes back empty, it returns false without calling
     * setTracks, so the earlier track list stays in place.
     */
    protected boolean loadSegments() {
        if (recitation != null && surah != null && verseRange != null) {
            List<Track> list = new ArrayList<>();
            List<Verse> verses = Verse.findBySurah(surah, verseRange);
            if (ListUtils.isEmpty(verses)) {
                return false;
            }

            // Segments are fetched once, for the span from the first to the last found verse, and
            // are then matched to verses one by one below.
            List<VerseSegment> segments = VerseSegment.loadForRange(recitation, new VerseRange(ListUtils.first(verses), ListUtils.last(verses)));
            if (ListUtils.isEmpty(segments)) {
                return false;
            }

            for (Verse verse : verses) {
                VerseSegment segment = findSegment(segments, verse);
                // A verse with no timing segment for this recitation gets no track.
                if (segment == null) {
                    continue;
                }

                LongRange segmentRange = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
                // For surah id 2 and segment size 5 this gives 002-05.mp4; Locale.ENGLISH keeps
                // the digits ASCII whatever the default locale is.
                String fileName = String.format(Locale.ENGLISH, "%03d-%02d.%s", verse.getSurah().getId(), segment.getSize(), "mp4");
                RecitationTrack track = new RecitationTrack(recitation, fileName);
                RecitationSegment recitationSegment = new RecitationSegment(track, segmentRange, recitation, surah, verse, segment);
                list.add(recitationSegment);
            }

            // The player must have up to date ranges now.
            setTracks(list);
        } else {
            // With recitation, surah or range missing, the player is emptied and its current track
            // dropped.
            setTracks(null);
            setCurrentTrack(null);
            return false;
        }

        return true;
    }

    /**
     * Defaults to verse 1 when no range is set.
     */
    protected final int getRangeStart() {
        return verseRange != null ? verseRange.getLowerBound().intValue() : 1;
    }

    /**
     * Falls back to the surah's verse count, then to Integer.MAX_VALUE when neither range nor
     * surah is set.
     */
    protected final int getRangeEnd() {
        return verseRange != null ? verseRange.getUpperBound().intValue() : surah != null ? (int) surah.getVerseCount() : Integer.MAX_VALUE;
    }

    /**
     * Linear search that returns the first segment for the verse, or null; called once per verse,
     * so building costs verses times segments.
     */
    private static VerseSegment findSegment(List<VerseSegment> segments, Verse verse) {
        Iterator<VerseSegment> iterator = segments.iterator();
        while (iterator.hasNext()) {
            VerseSegment segment = iterator.next();
            if (segment.isForVerse(verse)) {
                return segment;
            }
        }
        return null;
    }

    @Override
    protected void onTrackLoaded(Track track, boolean success, long downloadTime) {
        super.onTrackLoaded(track, success, downloadTime);

        // The exact-class test turns this logging off for subclasses, which log their own download
        // event with another source, so each download is logged once.
        if (success && getClass().equals(AudioPlayer.class)) {
            RecitationSegment recitationSegment = (RecitationSegment) track;
            Sized track1 = recitationSegment.getPlayerInfo();
            AnalyticsLogger.logRecitationPartDownload(recitation, surah, track1.getSize(), downloadTime, AnalyticsListSource.AUDIO_PLAYER);
        }
    }

}
