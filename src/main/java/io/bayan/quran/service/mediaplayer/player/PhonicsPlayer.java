/*
 * Plays the phonics segments of a surah through a sliding window of verses rather than loading the
 * whole configured range at once. loadRange clips a requested window to the configured range and
 * builds word, syllable, two-word and verse targets from SegmentListBuilder output. It then
 * replaces the player's tracks with them and reapplies the per-scope play counts and the scope
 * filter. firstTrack, lastTrack, nextTrack and previousTrack load a new window when the loaded one
 * has nothing more to give, and loadSegments reopens a window around the current track after a
 * setter changes surah or range.
 */
package io.bayan.quran.service.mediaplayer.player;

import com.teldatec.modes.WordScope;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.util.ObjectUtils;
import io.bayan.common.range.LongRange;
import io.bayan.common.service.player.track.TrackMarker;
import io.bayan.common.service.player.track.Track;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.service.mediaplayer.RecitationType;
import io.bayan.quran.service.mediaplayer.SegmentListBuilder;
import io.bayan.quran.service.mediaplayer.Sized;
import io.bayan.quran.service.mediaplayer.SurahTrack;
import io.bayan.quran.service.mediaplayer.SyllableSegment;
import io.bayan.quran.service.mediaplayer.WordSegment;
import io.bayan.quran.service.mediaplayer.WordSegmentGroup;
import io.bayan.quran.service.mediaplayer.target.RecitationSegment;
import io.bayan.quran.service.mediaplayer.target.SegmentTarget;
import io.bayan.quran.service.mediaplayer.target.SyllableTarget;
import io.bayan.quran.service.mediaplayer.target.TwoWordsTarget;
import io.bayan.quran.service.mediaplayer.target.VerseTarget;
import io.bayan.quran.service.mediaplayer.target.WordRef;
import io.bayan.quran.service.mediaplayer.target.WordTarget;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

/**
 * A media player that is able to play segments from all the phonics recitations.
 */
public final class PhonicsPlayer extends AudioPlayer {

    /**
     * Scopes whose segments stay enabled; while it is null, applyTypeFilter leaves each segment's
     * enabled flag as built.
     */
    public EnumSet<WordScope> enabledTypes;

    /**
     * Verses currently loaded as tracks, already clipped to the configured range; it holds EMPTY
     * until loadRange first sets it.
     */
    private LongRange range = LongRange.EMPTY;

    /**
     * Repeat count per scope; the constructor seeds four scopes with 1, so lookups for them in
     * applyPlayTimes find a value.
     */
    private EnumMap<WordScope, Integer> trackPlayTimes = new EnumMap<>(WordScope.class);

    public PhonicsPlayer() {
        trackPlayTimes.put(WordScope.SYLLABLE, 1);
        trackPlayTimes.put(WordScope.ONE_WORD, 1);
        trackPlayTimes.put(WordScope.TWO_WORDS, 1);
        trackPlayTimes.put(WordScope.VERSE, 1);
    }

    /**
     * Stores the count and pushes it at once to the loaded tracks of that scope; windows loaded
     * later receive it from loadRange.
     */
    public final void setTrackPlayTimes(WordScope type, int times) {
        trackPlayTimes.put(type, times);
        applyPlayTimes();
    }

    /**
     * Returns -1 and logs an error for a scope that was never given a count.
     */
    public final int getTrackPlayTimes(WordScope type) {
        if (!trackPlayTimes.containsKey(type)) {
            Logger.error("Track play times is null for phonics type: " + type);
            return -1;
        }

        return trackPlayTimes.get(type);
    }

    public void applyTypeFilter() {
        if (tracks == null || enabledTypes == null) {
            return;
        }

        // Each track is cast to SegmentTarget, so the list must hold only targets of that kind, as
        // loadRange builds.
        for (Track t : tracks) {
            SegmentTarget segment = (SegmentTarget) t;
            boolean enabled = enabledTypes.contains(segment.getUnit());
            segment.setEnabled(enabled);
        }
    }

    private void applyPlayTimes() {
        if (tracks == null) {
            return;
        }

        for (Track t : tracks) {
            SegmentTarget segment = (SegmentTarget) t;
            int times = trackPlayTimes.get(segment.getUnit());
            segment.setPlayTimes(times);
        }
    }

    /**
     * Returns false, leaving tracks and range untouched, when there is no surah or the target does
     * not overlap the configured range. Otherwise it narrows the target to the configured bounds,
     * stores that as range and replaces the whole track list with the new window, returning true
     * even if no segments came back. For example, configured bounds 1..7 and target 5..15 give
     * 5..7.
     */
    private boolean loadRange(LongRange targetRange) {
        if (surah == null) {
            return false;
        }

        boolean changed = false;
        List<Track> list = new ArrayList<>();
        if (targetRange.overlaps(verseRange)) {
            long start = Math.max(getRangeStart(), targetRange.getLowerBound());
            long end = Math.min(getRangeEnd(), targetRange.getUpperBound());
            range = new LongRange(start, end);
            for (Entity object : SegmentListBuilder.getInstance().buildSegments(surah, range)) {
                if (object instanceof WordSegmentGroup) {
                    WordSegmentGroup group = (WordSegmentGroup) object;
                    // Groups with recitation id 22 become two-word targets and those with id 23
                    // become verse targets; a group with any other id gets no track.
                    if (group.getRecitation().getId() == 22L) {
                        TwoWordsTarget twoWordsTarget = buildWordGroup(group);
                        list.add(twoWordsTarget);
                    } else if (group.getRecitation().getId() == 23L) {
                        VerseTarget verseTarget = buildSyllableGroup(group);
                        list.add(verseTarget);
                    }
                } else if (object instanceof WordSegment) {
                    WordSegment segment = (WordSegment) object;
                    SurahTrack surahTrack = new SurahTrack(segment.getRecitation(), surah);
                    Surah s = surah;
                    Word w = segment.getWord();
                    Verse v = w.getVerse();
                    LongRange segmentRange = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
                    WordTarget wordTarget = new WordTarget(surahTrack, segmentRange, s, v, w, segment);
                    list.add(wordTarget);
                } else if (object instanceof SyllableSegment) {
                    SyllableSegment segment = (SyllableSegment) object;
                    SurahTrack surahTrack = new SurahTrack(segment.getRecitation(), surah);
                    Surah s = surah;
                    Word w = segment.getSyllable().getWord();
                    Verse v = segment.getSyllable().getWord().getVerse();
                    Syllable sy = segment.getSyllable();
                    LongRange segmentRange = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
                    SyllableTarget syllableTarget = new SyllableTarget(surahTrack, segmentRange, s, v, w, sy, segment);
                    list.add(syllableTarget);
                }
            }

            // The player must have up to date ranges now.
            setTracks(list);
            // The settings live on the target objects themselves, so they must be applied again to
            // the freshly built targets after setTracks.
            applyPlayTimes();
            applyTypeFilter();
            changed = true;
        }

        return changed;
    }

    /**
     * The target spans from the first segment's start to the last segment's end, so segments
     * 1000..1800 and 1800..2500 give 1000..2500. It keeps one WordRef per word so each word inside
     * can be marked, and it is tied to the first segment's word and verse.
     */
    private TwoWordsTarget buildWordGroup(WordSegmentGroup segmentGroup) {
        List<TrackMarker> items = new ArrayList<TrackMarker>();
        for (WordSegment segment : segmentGroup.segments) {
            LongRange range = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
            Word word = segment.getWord();
            WordRef wordRef = new WordRef(range, word);
            items.add(wordRef);
        }

        SurahTrack surahTrack = new SurahTrack(segmentGroup.getRecitation(), surah);
        Surah s = surah;
        Word w = segmentGroup.getFirstSegment().getWord();
        Verse v = w.getVerse();
        LongRange segmentRange = new LongRange((int) segmentGroup.getFirstSegment().getStartTime(), (int) segmentGroup.getLastSegment().getEndTime());
        TwoWordsTarget twoWordsTarget = new TwoWordsTarget(surahTrack, segmentRange, s, v, w, segmentGroup.getFirstSegment());
        twoWordsTarget.setWordRefs(items);

        return twoWordsTarget;
    }

    /**
     * Built like buildWordGroup, but as a verse target that takes the first segment's verse and no
     * single word.
     */
    private VerseTarget buildSyllableGroup(WordSegmentGroup segmentGroup) {
        List<TrackMarker> items = new ArrayList<TrackMarker>();
        for (WordSegment segment : segmentGroup.segments) {
            LongRange range = new LongRange((int) segment.getStartTime(), (int) segment.getEndTime());
            Word word = segment.getWord();
            WordRef wordRef = new WordRef(range, word);
            items.add(wordRef);
        }

        SurahTrack surahTrack = new SurahTrack(segmentGroup.getRecitation(), surah);
        Surah s = surah;
        Verse v = segmentGroup.getFirstSegment().getWord().getVerse();
        LongRange segmentRange = new LongRange((int) segmentGroup.getFirstSegment().getStartTime(), (int) segmentGroup.getLastSegment().getEndTime());
        VerseTarget verseTarget = new VerseTarget(surahTrack, segmentRange, s, v, segmentGroup.getFirstSegment());
        verseTarget.setWordRefs(items);

        return verseTarget;
    }

    /**
     * Verse repeats are stored as the VERSE scope's play count, so they also reach the verse
     * targets already loaded.
     */
    @Override
    public final void setVersePlayTimes(int times) {
        setTrackPlayTimes(WordScope.VERSE, times);
    }

    @Override
    protected final boolean accepts(Track target) {
        // Beyond what the base accepts, a phonics target of the same surah is kept when its verse
        // lies in the range, or when no range or no verse is set.
        if (super.accepts(target)) {
            return true;
        }

        if (!(target instanceof SegmentTarget)) {
            return false;
        }

        SegmentTarget segment = (SegmentTarget) target;
        if (segment.getRecitation().getRecitationType() != RecitationType.PHONICS) {
            return false;
        }

        if (!ObjectUtils.equal(surah, segment.getSurah())) {
            return false;
        }

        if (verseRange != null && segment.getVerse() != null && !verseRange.contains((int) segment.getVerse().getNumber())) {
            return false;
        }

        return true;
    }

    @Override
    public final Track firstTrack() {
        // Loads the window from the range start to ten verses past it, unless the start is already
        // loaded.
        if (!range.contains(getRangeStart())) {
            loadRange(new LongRange(getRangeStart(), getRangeStart() + 10));
        }
        return super.firstTrack();
    }

    @Override
    public final Track lastTrack() {
        // Mirrors firstTrack with a window that ends at the range end.
        if (!range.contains(getRangeEnd())) {
            loadRange(new LongRange(getRangeEnd() - 10, getRangeEnd()));
        }
        return super.lastTrack();
    }

    @Override
    public final Track nextTrack() {
        // A null from the base means the loaded window is used up. Each reload starts five verses
        // before the old upper bound and reaches ten past it, so window 1..11 becomes 6..21 and
        // the two overlap. The upper bound grows with each successful load, and the loop ends once
        // it reaches the range end or a load fails.
        while (true) {
            SegmentTarget track = (SegmentTarget) super.nextTrack();
            if (track != null) {
                return track;
            }

            if (range.getUpperBound() >= getRangeEnd()) {
                break;
            }

            if (!loadRange(new LongRange(range.getUpperBound() - 5, range.getUpperBound() + 10))) {
                break;
            }
        }
        return null;
    }

    @Override
    public final Track previousTrack() {
        // Works like nextTrack in the other direction: window 20..30 becomes 15..25, so the lower
        // bound drops by five per load until it reaches the range start or a load fails.
        while (true) {
            SegmentTarget track = (SegmentTarget) super.previousTrack();
            if (track != null) {
                return track;
            }

            if (range.getLowerBound() <= getRangeStart()) {
                break;
            }

            if (!loadRange(new LongRange(range.getLowerBound() - 5, range.getLowerBound() + 10))) {
                break;
            }
        }
        return null;
    }

    @Override
    protected final List<Track> nextTracks(int count) {
        // Calls nextTrack up to count times, so it may load new windows along the way, and stops
        // at the first null; a count of 0 gives an empty list.
        List<Track> outList = new ArrayList<Track>(count);
        for (int i = 0; i < count; i++) {
            Track next = nextTrack();
            if (next == null) {
                break;
            } else {
                outList.add(next);
            }
        }

        return outList;
    }

    /**
     * Phonics targets take their recitation from each segment, so the player itself reports none.
     */
    @Override
    public final Recitation getRecitation() {
        return null;
    }

    @Override
    public final void setRecitation(Recitation recitation) {
        // Intentionally does nothing.
    }

    @Override
    protected final boolean loadSegments() {
        // Reopens a window that begins five verses before the current track's verse, clamped to 1:
        // verse 3 gives 1..11 and verse 20 gives 15..25. With no current track it starts at the
        // range start. Any current track must be a SegmentTarget with a verse.
        int rangeStart = getRangeStart();
        if (currentTrack != null) {
            SegmentTarget segmentTarget = (SegmentTarget) currentTrack;
            rangeStart = (int) (segmentTarget.getVerse().getNumber() - 5);
            if (rangeStart <= 0) {
                rangeStart = 1;
            }
        }

        // firstTrack loads the window at the range start if no current track is kept or the load
        // above failed.
        if (!loadRange(new LongRange(rangeStart, rangeStart + 10)) || currentTrack == null) {
            firstTrack();
        }

        // Always true, so the AudioPlayer setters always send a change notification after this
        // reload.
        return true;
    }

    @Override
    protected final void onTrackLoaded(Track track, boolean success, long downloadTime) {
        super.onTrackLoaded(track, success, downloadTime);

        // Logged here with the phonics source, since AudioPlayer skips its own logging for this
        // subclass.
        if (success) {
            RecitationSegment recitationSegment = (RecitationSegment) track;
            Sized track1 = recitationSegment.getPlayerInfo();
            AnalyticsLogger.logRecitationPartDownload(recitation, surah, track1.getSize(), downloadTime, AnalyticsListSource.PHONICS_PLAYER);
        }
    }

}
