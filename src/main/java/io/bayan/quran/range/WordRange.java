/*
 * Inclusive range of words on top of Range<Word>, with bounds in the inherited lower and upper
 * fields; membership compares word ids.
 */
package io.bayan.quran.range;

import io.bayan.common.range.Range;
import io.bayan.quran.entity.Word;

/**
 * An inclusive range of words, from a start word to an end word. Words are ordered by id, which
 * follows the mushaf order.
 */
public final class WordRange extends Range<Word> {

    public WordRange(Word startWord, Word endWord) {
        super(startWord, endWord);
    }

    public final Word getStartWord() {
        return lower;
    }

    public final Word getEndWord() {
        return upper;
    }

    /**
     * True when the word lies between the start and end words, both included.
     */
    public final boolean contains(Word word) {
        // A null word is never contained; ids equal to either bound count.
        return word != null && word.getId() >= lower.getId() && word.getId() <= upper.getId();
    }

    @Override
    public final int hashCode() {
        // Mixes the two bounds' own hash codes with weight 31, so swapping start and end usually
        // changes the hash.
        return 31 * lower.hashCode() + upper.hashCode();
    }
}
