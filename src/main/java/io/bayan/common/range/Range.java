package io.bayan.common.range;

import java.util.Locale;

/**
 * This class represents a generic range with a lower and an upper bound.
 */

public class Range<T> {

    protected T lower;
    protected T upper;

    public Range(T lower, T upper) {
        this.lower = lower;
        this.upper = upper;
    }

    /**
     * Retrieves the lower bound of the range.
     *
     * @return the lower bound.
     */
    public T getLower() {
        return this.lower;
    }

    /**
     * Retrieves the upper bound of the range.
     *
     * @return the upper bound.
     */
    public T getUpper() {
        return this.upper;
    }

    /**
     * Determine if the given object is a range equal to this one
     *
     * @param obj the object to match
     * @return true if the given object is a range and its bounds are equal to the bounds of this range
     */
    @Override
    public boolean equals(Object obj) {
        // Any Range with equal bounds matches, whatever the element type; null bounds throw
        // NullPointerException.
        if (obj instanceof Range<?>) {
            Range<T> range = (Range<T>) obj;
            return this.lower.equals(range.lower) && this.upper.equals(range.upper);
        }
        return false;
    }

    /**
     * There is no hashCode override, so equal ranges of this base class may hash differently.
     */
    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "[%s-%s]", lower, upper);
    }
}
