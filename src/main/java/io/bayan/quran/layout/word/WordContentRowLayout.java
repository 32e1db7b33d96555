/*
 * Groups one word, its content layouts and an optional padding column into a row whose bounds
 * LayoutBuilder sets, and resolves a point to the most specific part under it.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.hittest.Placement;
import io.bayan.common.util.ListUtils;

import java.util.List;

public final class WordContentRowLayout extends Placement {

    public WordLayout word;
    public List<WordContentLayout> contents;
    public PaddingLayout padding;
    Bounds bounds;

    public WordContentRowLayout(WordLayout word, List<WordContentLayout> contents, PaddingLayout paddingLayout) {
        super();
        this.word = word;
        this.contents = contents;
        this.padding = paddingLayout;
    }


    /**
     * Once the row's base test passes, padding is tried first, then the word, then the contents in
     * list order; the first non-null answer wins, and the row itself is returned when no part
     * claims the point.
     */
    @Override
    public final Placement accept(Point2 point) {
        if (super.accept(point) == null) {
            return null;
        }
        if (padding != null) {
            Placement placement = padding.accept(point);
            if (placement != null) {
                return placement;
            }
        }
        if (word != null) {
            Placement placement = word.accept(point);
            if (placement != null) {
                return placement;
            }
        }
        if (!ListUtils.isEmpty(contents)) {
            for (WordContentLayout item : contents) {
                Placement placement = item.accept(point);
                if (placement != null) {
                    return placement;
                }

            }
        }
        return this;
    }


    @Override
    public final Bounds toLayout() {
        return bounds;
    }

}
