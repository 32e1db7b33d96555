/*
 * Builds one ordered segment list for a verse range of a surah, mixing syllable segments, word
 * segments, groups of two consecutive words and one group per verse. Each kind is loaded from its
 * own recitation, found by a fixed id, and mergeSegments weaves them together by word id. Surahs
 * outside the checked set get an empty list, and if word or syllable segments are missing, the
 * result is null.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.range.LongRange;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton helper class to build the relevant segment lists
 */

public final class SegmentListBuilder {

    /**
     * Created eagerly when the class loads; the constructor is private, so this is the only
     * instance.
     */
    private static SegmentListBuilder INSTANCE = new SegmentListBuilder();

    public static SegmentListBuilder getInstance() {
        return INSTANCE;
    }

    private SegmentListBuilder() {

    }

    public final List<? extends Entity> buildSegments(Surah surah, LongRange verseRange) {
        List<? extends Entity> segments = null;

        // segments are only built for the fatiha or surahs whose start hizb is in the last (segmented) juz
        if (!surah.getStartHizb().getJuz().isLastJuz() && !surah.isFatiha()) return new ArrayList<>();
        // Syllables in the range drive everything else: the words loaded next are the ones those
        // syllables reference through wordId.
        List<Syllable> syllables = Syllable.findBySurahAndRange(surah, verseRange);
        List<Word> words = EntityStore.getInstance().loadByReferences(syllables, "wordId", Word.class);
        List<WordSegment> wordList = WordSegment.loadForWords(Recitation.findRecitation(21L), words);
        List<WordSegmentGroup> pairGroups = buildPairGroups(words);
        List<WordSegmentGroup> verseGroups = buildVerseGroups(words);
        List<SyllableSegment> syllableList = SyllableSegment.loadForSyllables(Recitation.findRecitation(20L), syllables);
        segments = mergeSegments(wordList, pairGroups, verseGroups, syllableList);

        return segments;
    }


    /**
     * Pairs consecutive segments in order. Five segments give the groups (1,2) and (3,4), while
     * the fifth stays in an unfinished group that is never added.
     */
    private static List<WordSegmentGroup> buildPairGroups(List<Word> words) {
        List<WordSegment> segments = WordSegment.loadForWords(Recitation.findRecitation(22L), words);

        WordSegmentGroup currentGroup = null;
        List<WordSegmentGroup> pairGroups = new ArrayList<>();

        if (!ListUtils.isEmpty(segments))
            for (WordSegment segment : segments) {
                if (currentGroup == null) {
                    currentGroup = new WordSegmentGroup();
                }
                currentGroup.addSegment(segment);
                if (currentGroup.segments.size() == 2) {
                    pairGroups.add(currentGroup);
                    currentGroup = new WordSegmentGroup();
                }
            }
        return pairGroups;
    }

    /**
     * Starts a new group whenever the verse id differs from the previous segment's. The last group
     * is always added, so an empty segment list still yields one empty group.
     */
    private static List<WordSegmentGroup> buildVerseGroups(List<Word> words) {
        List<WordSegment> segments = WordSegment.loadForWords(Recitation.findRecitation(23L), words);
        List<WordSegmentGroup> verseGroups = new ArrayList<>();

        WordSegmentGroup currentGroup = new WordSegmentGroup();
        Verse lastVerse = null;

        for (WordSegment segment : segments) {
            if (lastVerse != null) {
                // new group for each verse - no matter how many words within verse
                if (segment.getWord().getVerse().getId() != lastVerse.getId()) {
                    // add to verse groups
                    verseGroups.add(currentGroup);
                    currentGroup = new WordSegmentGroup();
                }
            }
            currentGroup.addSegment(segment);
            lastVerse = segment.getWord().getVerse();
        }
        // last group
        verseGroups.add(currentGroup);

        return verseGroups;
    }

    /**
     * For each word segment in order, it adds that word's syllable segments, then the word itself,
     * then the first pair group and the first verse group whose last segment is this word. With
     * words A, B and C in one verse and A and B paired, the order is A's syllables, A, B's
     * syllables, B, pair (A,B), C's syllables, C, then verse group (A,B,C).
     */
    private static List<? extends Entity> mergeSegments(List<WordSegment> wordSegments, List<WordSegmentGroup> wordGroups, List<WordSegmentGroup> wordVerseGroups, List<SyllableSegment> syllables) {
        List<Entity> segments = null;
        // Null, not an empty list, is returned when either list is empty; empty group lists are
        // allowed and simply add no groups.
        if (ListUtils.isEmpty(wordSegments) || ListUtils.isEmpty(syllables)) {
            Logger.error("Invalid segment list parameter, one or more segment lists are null or empty");
        } else {
            segments = new ArrayList<>();

            // add segments for each word

            for (WordSegment w : wordSegments) {
                for (SyllableSegment s : syllables) {
                    // Every syllable is scanned for each word, and the syllables keep their own
                    // order.
                    if (s.getSyllable().getWord().getId() == w.getWord().getId()) {
                        segments.add(s);
                    }
                }

                segments.add(w);

                // add word pair group
                for (WordSegmentGroup wsg : wordGroups) {
                    if (wsg.getLastSegment().getWord().getId() == w.getWord().getId()) {
                        segments.add(wsg);
                        break;
                    }
                }

                // add verse group
                for (WordSegmentGroup vsg : wordVerseGroups) {
                    if (vsg.getLastSegment().getWord().getId() == w.getWord().getId()) {
                        segments.add(vsg);
                        break;
                    }
                }
            }

        }

        return segments;

    }
}
