/*
 * Inclusive range of verses on top of Range<Verse>, whose bounds are kept in the inherited lower
 * and upper fields; membership and union compare verse ids rather than the Verse objects
 * themselves.
 */
package io.bayan.quran.range;

import io.bayan.common.range.Range;
import io.bayan.quran.entity.Verse;

/**
 * An inclusive range of verses, from a start verse to an end verse. Verses are ordered by id, which
 * follows the mushaf order.
 */
public final class VerseRange extends Range<Verse> {

    public VerseRange(Verse startVerse, Verse endVerse) {
        super(startVerse, endVerse);
    }

    public final Verse getStartVerse() {
        return lower;
    }

    public final Verse getEndVerse() {
        return upper;
    }

    /**
     * True when the verse lies between the start and end verses, both included.
     */
    public final boolean contains(Verse verse) {
        // A null verse is never contained; otherwise both bounds are inclusive, so for a 5..10
        // range ids 5 and 10 count.
        return verse != null && verse.getId() >= lower.getId() && verse.getId() <= upper.getId();
    }

    /**
     * The smallest range covering this range and the other one.
     */
    public final VerseRange union(VerseRange other) {
        // Ties keep this range's bounds, and gaps are bridged: ranges 1..2 and 8..9 give 1..9, not
        // two pieces.
        Verse start = other.lower.getId() < lower.getId() ? other.lower : lower;
        Verse end = other.upper.getId() > upper.getId() ? other.upper : upper;
        return new VerseRange(start, end);
    }
}
