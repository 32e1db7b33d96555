package io.bayan.quran.entity;

import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.annotations.CacheOptions;
import io.bayan.common.entity.annotations.PrefetchRelations;
import io.bayan.common.entity.annotations.Relation;
import io.bayan.common.range.LongRange;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.ExpressionCondition;
import io.bayan.common.sql.MinMaxFunction;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.Logger;
import io.bayan.quran.book.Book;
import io.bayan.quran.book.Content;
import io.bayan.quran.entity.base.VerseContentEntity;
import io.bayan.quran.range.VerseRange;

import java.util.Collections;
import java.util.List;

@PrefetchRelations(value = {
        @Relation(name = "startVerseId", type = Verse.class),
        @Relation(name = "endVerseId", type = Verse.class)
})
@CacheOptions(enabled = false)
public class VerseContent extends VerseContentEntity implements Content {

    private VerseRange wordRange;
    private LongRange textRange;

    // Flags inherited from the base entities
    static {
        // Set in a static block so the flags are in place before any query runs on this class.
        startVerseCacheEnabled = true;
        endVerseCacheEnabled = true;
    }

    /**
     * Finds all verse contents that have verse range conforming to verse1 and verse2.
     *
     * @param verseRange the verse range
     * @param book       a verse book
     * @return the list
     */
    public static List<VerseContent> findByRange(
            VerseRange verseRange,
            VerseBook book) {
        return findInRange(verseRange.getStartVerse(), verseRange.getEndVerse(), book);
    }

    /**
     * Finds all verse contents that have conform to a single verse.
     *
     * @param verse the verse
     * @param book  the verse book
     * @return a list of VerseContent objects
     */
    public static List<VerseContent> findByVerse(Verse verse, VerseBook book) {
        return findInRange(verse, verse, book);
    }

    /**
     * Retrieves verse contents that conform to a range. The first verse and the last verse represent the range.
     *
     * @param startVerse the starting verse in the chosen
     * @param endVerse   the last verse of the chosen range.
     * @param verseBook  the verse book
     * @return a list of verse contents within the given range.
     */
    private static List<VerseContent> findInRange(Verse startVerse, Verse endVerse, VerseBook verseBook) {
        List<VerseContent> result = null;
        // Any null argument logs an error and returns null rather than an empty list.
        if (null == startVerse
                || null == endVerse
                || null == verseBook) {
            Logger.error("Can't get verse content, some parameters are null!");
        } else {
            // Represent the query as condition objects.
            Condition start = new ExpressionCondition(
                    MinMaxFunction.max("startVerseId", startVerse.getId()),
                    QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL,
                    MinMaxFunction.min("endVerseId", endVerse.getId())
            );

            List<Condition> filters = Collections.singletonList(start);
            result = EntityStore.getInstance().findByFilters(VerseContent.class, filters, verseBook);

            // Assign the verse book to each content
            if (null != result) {
                for (VerseContent vc : result) {
                    // The book is attached after the query so getBook returns the book these
                    // contents were loaded with.
                    vc.verseBook = verseBook;
                }
            }
        }
        return result;
    }

    /**
     * @return word range
     */
    public final VerseRange getWordRange() {
        if (null == this.wordRange) {
            this.wordRange = new VerseRange(this.getStartVerse(), this.getEndVerse());
        }
        return this.wordRange;
    }

    /**
     * The text range spans all characters of this content.
     *
     * @return a text range over the content, or an empty range if there is no content.
     */
    public final LongRange getTextRange() {
        if (null == this.textRange) {
            if (null != this.getContent()) {
                // The range is inclusive over character indices, e.g. content "abc" gives 0..2.
                this.textRange = new LongRange(0, this.getContent().length() - 1);
            } else {
                this.textRange = LongRange.EMPTY;
            }
        }
        return this.textRange;
    }

    /**
     * @return the book associated with this content
     */
    @Override
    public final Book getBook() {
        return verseBook;
    }

    @Override
    public final String getText() {
        return getContent();
    }
}
