/*
 * A fragment of share text: a format pattern filled with one argument, ranked by priority and
 * optionally truncatable. Items order by priority and are equal field by field, so ShareContent
 * can sort them and find each one's original position with indexOf.
 */
package io.bayan.common.service.share.content;

public class ContentItem implements Comparable {
    /**
     * Package-private so ShareContent's renderer can shorten the argument on a copy.
     */
    String argument;
    String format;
    private int priority;
    /**
     * The public constructors start this at false, so it becomes true only through a direct field
     * write; the copy constructor carries it over.
     */
    public boolean truncatable;

    public ContentItem(ContentItem other) {
        this(other.format, other.argument, other.priority, other.truncatable);
    }

    public ContentItem(String format, String argument, int priority) {
        this(format, argument, priority, false);
    }

    private ContentItem(String format, String argument, int priority, boolean truncatable) {
        this.format = format;
        this.argument = argument;
        this.priority = priority;
        this.truncatable = truncatable;
    }

    /**
     * The pattern is expected to hold one %s, e.g. "\n%s" with "x" gives a newline followed by
     * "x".
     */
    public final String formatText() {
        return String.format(this.format, new Object[]{this.argument});
    }

    @Override
    public int compareTo(Object other) {
        if (other instanceof ContentItem) {
            // Ordered by ascending priority, including priorities far apart such as MIN_VALUE and 1.
            return Integer.compare(this.priority, ((ContentItem) other).priority);
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        // Requires the exact same class, so a MandatoryContent never equals a plain ContentItem
        // with the same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ContentItem that = (ContentItem) o;
        if (this.priority != that.priority) {
            return false;
        }
        if (this.truncatable != that.truncatable) {
            return false;
        }
        if (this.format != null) {
            if (!this.format.equals(that.format)) {
                return false;
            }
        } else if (that.format != null) {
            return false;
        }
        if (this.argument != null) {
            z = this.argument.equals(that.argument);
        } else if (that.argument != null) {
            z = false;
        }
        return z;
    }

    @Override
    public int hashCode() {
        int i;
        // Combines format, argument, priority and truncatable with the usual factor 31, matching
        // the fields that equals checks.
        int hashCode = ((this.format != null ? this.format.hashCode() : 0) * 31) + (this.argument != null ? this.argument.hashCode() : 0);
        int i3 = ((hashCode * 31) + this.priority) * 31;
        if (this.truncatable) {
            i = 1;
        } else {
            i = 0;
        }
        return i3 + i;
    }
}
