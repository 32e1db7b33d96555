/*
 * Represents one line of word layouts with its alignment and bounds, used as a hit-test placement.
 * Each added item gets a back-reference to the line. NORMAL and UPPER_SYMBOL words are also
 * tracked in a second list, which LayoutBlock reads for font points.
 */
package io.bayan.quran.layout2;

import io.bayan.common.hittest.Placement;
import io.bayan.common.geometry.Bounds;
import io.bayan.quran.entity.TextAlignment;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.layout.word.WordLayout;

import java.util.LinkedList;
import java.util.List;

public final class LineItem extends Placement {
    List<WordLayout> lineItems = new LinkedList<>();

    TextAlignment justification;
    public List<WordLayout> items = new LinkedList<>();
    Bounds bounds;

    public LineItem() {
        // Lines default to justified text.
        this(null, TextAlignment.JUSTIFY);
    }

    public LineItem(TextAlignment justification) {
        this(null, justification);
    }

    private LineItem(List<WordLayout> items, TextAlignment justification) {
        this.justification = justification;
    }

    public final void addItem(WordLayout layout) {
        items.add(layout);
        WordType type = layout.getType();
        if(type == WordType.NORMAL || type == WordType.UPPER_SYMBOL)
            lineItems.add(layout);
        // Gives the word a back-reference to this line.
        layout.segment = this;
    }

    @Override
    public final Bounds toLayout() {
        return bounds;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LineItem lineItem = (LineItem) o;

        // Equality and hash use only justification and bounds, not the items; with bounds unset,
        // both throw NullPointerException.
        if (justification != lineItem.justification) return false;
        return bounds.equals(lineItem.bounds);

    }

    @Override
    public final int hashCode() {
        return (justification.hashCode() * 31) + bounds.hashCode();
    }

    public final double getTotalWidth() {
        // Sums the word scores of every item, not only those in lineItems; an empty line gives 0.
        double totalWidth = 0;
        for (WordLayout item : items) {
            totalWidth += item.getWord().getScore();
        }
        return totalWidth;
    }
}
