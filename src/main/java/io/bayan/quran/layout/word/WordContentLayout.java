/*
 * Places one word content inside a row: the content is fixed at creation, while bounds stay null
 * until layoutRow or adjustOffsets assigns them.
 */
package io.bayan.quran.layout.word;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.hittest.Placement;
import io.bayan.quran.entity.WordContent;

public final class WordContentLayout extends Placement {

    public WordContent content;

    public Bounds bounds;

    /**
     * Position of the content's book in the layout source's book list.
     */
    int bookIndex;


    /**
     * The only way to build one; each call returns a new instance.
     */
    public static WordContentLayout forContent(WordContent content) {
        WordContentLayout layout = new WordContentLayout(content);
        return layout;
    }

    private WordContentLayout(WordContent content) {
        super();
        this.content = content;
    }

    @Override
    public final Bounds toLayout() {
        return bounds;
    }


}
