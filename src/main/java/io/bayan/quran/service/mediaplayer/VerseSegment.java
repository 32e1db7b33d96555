/*
 * Loads a recitation's verse segments whose verseId lies within a verse range, inclusive at both
 * ends by id. Raw times are scaled by 100, and getSize reports the part number rather than a
 * count.
 */
package io.bayan.quran.service.mediaplayer;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.base.VerseSegmentEntity;
import io.bayan.quran.range.VerseRange;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VerseSegment extends VerseSegmentEntity implements Sized {


    /**
     * An open range, with either end null, gives an empty list without a query. The recitation is
     * not null-checked. The bounds compare verse ids, so the range relies on ids being ordered
     * along the text.
     */
    public static List<VerseSegment> loadForRange(Recitation recitation, VerseRange range) {
        List<VerseSegment> verseSegments;
        if (range.getEndVerse() == null || range.getStartVerse() == null)
            verseSegments = new LinkedList<VerseSegment>();
        else {
            List<Condition> conditions = new ArrayList<Condition>();

            // Despite its name, this first condition is the recitation equality. The variable is
            // then reused for the lower verse bound.
            Condition greaterThanCondition = new Condition("recitationId", QueryBuilder.ComparisonOperator.EQUAL, recitation.getId());
            conditions.add(greaterThanCondition);

            greaterThanCondition = new Condition("verseId", QueryBuilder.ComparisonOperator.GREATER_THAN_OR_EQUAL, range.getStartVerse().getId());
            conditions.add(greaterThanCondition);

            Condition lessThanCondition = new Condition("verseId", QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL, range.getEndVerse().getId());
            conditions.add(lessThanCondition);

            verseSegments = EntityStore.getInstance().findByFilters(VerseSegment.class, conditions);

        }

        return verseSegments;
    }

    public VerseSegment() {
        super();
    }

    /**
     * The part number of the recitation file this verse is in.
     */
    @Override
    public final long getSize() {
        return getPartNumber();
    }

    /**
     * Raw time times 100. A raw value of 45 gives 4500, unlike the factor of 10 in word and
     * syllable segments.
     */
    public final long getStartTime() {
        return getRawStartTime() * 100;
    }

    public final long getEndTime() {
        return getRawEndTime() * 100;
    }

    /**
     * Matches on the stored verseId, read with a default of 0. A null verse gives false.
     */
    public final boolean isForVerse(Verse verse) {
        return (verse != null && getLong("verseId", 0L) == verse.getId());
    }

}
