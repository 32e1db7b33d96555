package io.bayan.common.range;

import java.util.Locale;

/**
 * This class represents a simple long range with a lower and an upper bound.
 */

public final class LongRange extends Range<Long> {

    /**
     * Zero-length range that still contains 0, since contains() is inclusive.
     */
    public static final LongRange EMPTY = new LongRange(0, 0);

    public LongRange(long lower, long upper) {
        super(lower, upper);
    }

    /**
     * @see #getLower()
     */
    public Long getLowerBound() {
        return super.getLower();
    }

    /**
     * @see #getUpper()
     */
    public Long getUpperBound() {
        return super.getUpper();
    }

    /**
     * Returns the length of the range. This is the difference between the lower and upper bound. e.g. for (0-3), it would be 3.
     *
     * @return the length of the range
     */
    public long length() {
        // Inclusive bounds make this one less than the count of values: [0-3] has length 3 but
        // holds 4 values.
        return upper - lower;
    }

    /**
     * This tells if the given value is between (inclusive) this range's bounds.
     * When the value is equal to one of the bounds, it is included in the range.
     *
     * @param value the value to be checked.
     * @return true if this value is either within the range (inclusive) or equal to one of the bounds.
     */
    public boolean contains(final long value) {
        return value >= this.lower && value <= this.upper;
    }

    /**
     * Check if two longs ranges overlap
     *
     * @param range The range to check against
     * @return true if the 2 given ranges overlap
     */
    public boolean overlaps(final LongRange range) {
        if (range == null) {
            return false;
        }
        // The first clause catches a range that fully encloses this one, where both of its ends
        // lie outside this range and the contains() checks fail, e.g. [0-10] against [2-3].
        return (range.getLower() <= this.lower && range.getUpper() >= this.upper)
                || contains(range.getLower()) || contains(range.getUpper());
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof LongRange)) {
            return false;
        }
        final LongRange range = (LongRange) obj;
        // Compares only with LongRange, while Range.equals accepts any Range, so the two are not
        // symmetric.
        return this.lower.equals(range.lower) && this.upper.equals(range.upper);
    }

    @Override
    public int hashCode() {
        // Combines the bounds as 31*lower+upper, truncated to int; [1-2] gives 33.
        long result = 31 * lower;
        result += upper;
        return (int) result;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[%d-%d]", lower, upper);
    }
}
