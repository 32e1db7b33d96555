/*
 * Holds a piece of book content that spans words from a start word to an end word, tied to the
 * word book it was loaded from. The static finders query the EntityStore by word overlap or by
 * word containment, and they set the book on each result. getText, getBook, equals and hashCode
 * all read that book. getText turns the stored content into display HTML, formatted by book id.
 * mergeFrom appends another piece's content, takes that piece's end word, and resets the cached
 * word range.
 */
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
import io.bayan.common.util.HtmlUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.book.Book;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.range.WordRange;
import io.bayan.quran.entity.base.WordContentEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The annotations switch entity caching off for this class and name the start and end word
 * relations for prefetching.
 */
@CacheOptions(enabled = false)
@PrefetchRelations({@Relation(name = "startWordId", type = Word.class), @Relation(name = "endWordId", type = Word.class)})
public class WordContent extends WordContentEntity implements BookedText, Comparable {
    // Built lazily from the start and end words by getWordRange(); it stays null until that is
    // called, and equals and hashCode read it through getWordRange().
    private WordRange wordRange;
    // This field is public and takes part in equals and hashCode, so changing it while an instance
    // is a key in a hash set or map breaks lookups.
    public LongRange uniqueKey;

    static {
        // Flags of the base entity classes, switched on for this subclass.
        startWordCacheEnabled = true;
        endWordCacheEnabled = true;
    }

    // Returns 0 for equal objects, and 1 when the other is the same class with a smaller id;
    // anything else gives -1. Example: ids 7 against 3 give 1, ids 3 against 7 give -1, and a null
    // argument gives -1. A non-WordContent argument throws ClassCastException at the cast.
    @Override
    public int compareTo(final Object another) {
        int result = -1;

        WordContent other = (WordContent) another;

        if (this.equals(other)) {
            result = 0;
        } else if (other != null && getClass() == other.getClass()) {
            if (getId() > other.getId()) {
                result = 1;
            }
        }

        return result;
    }

    // Returns null when any input is null or the store returns null. Each returned item is tagged
    // with the given wordBook, because getText and equals depend on it.
    public static List<WordContent> findByRange(final WordRange wordRange, final WordBook wordBook) {

        List<WordContent> wordContentList = null;

        // wordRange itself is dereferenced before any null check, so it must not be null.
        Word startWord = wordRange.getStartWord();
        Word endWord = wordRange.getEndWord();

        if (startWord != null && endWord != null && wordBook != null) {
            // Keeps rows whose word span overlaps the requested one, by testing max(start,
            // requested start) <= min(end, requested end). For requested words 10 to 20, a row
            // spanning 15 to 30 passes (15 <= 20), while a row spanning 21 to 30 fails (21 > 20).
            List<Condition> orCondition = Collections.<Condition>singletonList(
                    new ExpressionCondition(
                            MinMaxFunction.max("startWordId", startWord.getId()),
                            QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL,
                            MinMaxFunction.min("endWordId", endWord.getId())
                    )
            );
            wordContentList = EntityStore.getInstance().findByFilters(WordContent.class, orCondition, wordBook);
            if (wordContentList != null) {
                for (WordContent wordContent : wordContentList) {
                    wordContent.wordBook = wordBook;
                }
            }
        } else {
            Logger.error("Can't get word content, some parameters are null!");
        }

        return wordContentList;
    }

    public static WordContent findByWord(final Word word, final WordBook wordBook) {

        WordContent wordContent = null;

        if (word != null && wordBook != null) {

            List<Condition> conditions = new ArrayList<>();
            // Together, the two conditions keep rows whose span contains the word. For word 12, a
            // row spanning 10 to 15 matches, and a row spanning 13 to 20 does not.
            conditions.add(new Condition("startWordId", QueryBuilder.ComparisonOperator.LESS_THAN_OR_EQUAL, word.getId()));
            conditions.add(new Condition("endWordId", QueryBuilder.ComparisonOperator.GREATER_THAN_OR_EQUAL, word.getId()));

            List<WordContent> wordContentList = EntityStore.getInstance().findByFilters(WordContent.class, conditions, wordBook);

            // Only the first match is kept, in the order the store returns them; any other
            // matching rows are dropped.
            wordContent = ListUtils.first(wordContentList);

            if (wordContent != null) {
                wordContent.wordBook = wordBook;
            }
        } else {
            Logger.error("Can't get word content, some parameters are null!");
        }

        return wordContent;
    }

    @Override
    public final String getText() {
        String displayText;

        // wordBook must be set, as both finders do, or this line throws NullPointerException.
        switch ((int) wordBook.getId()) {
            case 26:
                displayText = String.format(
                        Locale.ENGLISH,
                        "<span><b>«%s»</b> </span> %s",
                        getTitle(),
                        getContent()
                );
                break;
            case 20:
                displayText = getContent();

                // Sixteen colors, indexed 0 to 15 by the number in a color tag; a larger index
                // throws ArrayIndexOutOfBoundsException.
                String[] colorArray = new String[]{"#F4400B", "#1301B8", "#1D6914", "#257E9C", "#32BD2F", "#548DD4", "#5C7085", "#8126C0", "#817418", "#A8017B", "#AD2323", "#B4B4B4", "#BF9F3E", "#E37010", "#F4400B", "#FD5162"};

                // Captures the index and the text of a color tag. The pattern does not tie the
                // closing number to the opening one.
                Pattern pattern = Pattern.compile("<c(\\d+)>([^<]+)</c\\d+>");
                Matcher matcher = pattern.matcher(displayText);

                // The matcher keeps scanning the original string after displayText is reassigned,
                // so a repeated tag found later has nothing left to replace.
                while (matcher.find()) {
                    Integer colorIndex = Integer.valueOf(matcher.group(1));
                    // Example: index 2 picks #1D6914, so <c2>abc</c2> becomes <font
                    // color='#1D6914'>abc</font>. A tag such as <c2>abc</c3> is matched but left
                    // unchanged, because the replacement searches for a matching closing number.
                    String color = colorArray[colorIndex];
                    String text = matcher.group(2);
                    // This replaces every occurrence of the same tag and text at once, matching
                    // the text literally.
                    displayText = displayText.replaceAll(Pattern.quote("<c" + colorIndex + ">" + text + "</c" + colorIndex + ">"), Matcher.quoteReplacement("<font color='" + color + "'>" + text + "</font>"));
                }

                break;
            default:
                displayText = getContent();
        }

        // Every branch ends here, so the same line-break handling applies to the content of all
        // books.
        return HtmlUtils.nl2br(displayText);
    }

    @Override
    public final Book getBook() {
        return wordBook;
    }

    // Built from the start and end words as they are on the first call, and rebuilt only after
    // mergeFrom clears the cache.
    public final WordRange getWordRange() {
        if (wordRange == null) {
            wordRange = new WordRange(getStartWord(), getEndWord());
        }

        return wordRange;
    }

    // Compares the range from getWordRange(), and wordBook and uniqueKey null-safely.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class equality is checked first, and hashCode likewise starts from
        // super.hashCode(), which keeps the two methods in step.
        if (!super.equals(o)) return false;

        WordContent that = (WordContent) o;

        return sameValue(getWordRange(), that.getWordRange()) && sameValue(wordBook, that.wordBook) && sameValue(uniqueKey, that.uniqueKey);
    }

    // Must stay consistent with equals, and shares its null handling.
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + hashOf(getWordRange());
        result = 31 * result + hashOf(wordBook);
        result = 31 * result + hashOf(uniqueKey);
        return result;
    }

    // Two nulls count as equal, and a null never equals a non-null value.
    private static boolean sameValue(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int hashOf(final Object value) {
        return value == null ? 0 : value.hashCode();
    }

    // A null argument changes nothing. Content is appended with one space only when the other
    // piece's text is non-empty and differs, so "a" merged with "b" gives "a b", while "a" merged
    // with "a" stays "a". The end word is taken in every case. Because the range feeds equals and
    // hashCode, merging changes this instance's hash.
    public final void mergeFrom(final WordContent wordContent) {
        if (wordContent != null) {
            if (!StringUtils.isNullOrEmpty(wordContent.getContent()) && !wordContent.getContent().equals(getContent())) {
                // A null own content is replaced outright rather than concatenated, which would
                // otherwise yield "null " as a prefix.
                if (getContent() == null) {
                    setContent(wordContent.getContent());
                } else {
                    setContent(getContent() + " " + wordContent.getContent());
                }
            }
            // The cached wordRange is cleared so the next getWordRange() uses the new end.
            setEndWord(wordContent.getEndWord());
            wordRange = null;
        }
    }
}
