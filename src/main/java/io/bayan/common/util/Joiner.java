/*
 * Created through of, a Joiner writes each element's string form with the separator between
 * elements; a null separator is stored as empty.
 */
package io.bayan.common.util;

/**
 * Joins the elements of an Iterable with a separator.
 */
public final class Joiner {
    private final String separator;

    public static Joiner of(String separator) {
        return new Joiner(separator);
    }

    private Joiner(final String separator) {
        this.separator = separator == null ? "" : separator;
    }

    public final String join(final Iterable<?> iterable) {
        final StringBuilder builder = new StringBuilder();
        int i = 0;
        for (final Object object : iterable) {
            // The separator goes before every element but the first, so a, b, c with ", " gives
            // "a, b, c"; an empty iterable gives an empty string and a null element is written as
            // "null".
            if (i != 0) {
                builder.append(separator);
            }
            builder.append(object);
            i++;
        }
        return builder.toString();
    }
}
