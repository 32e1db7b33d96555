/*
 * Pairs a Content with the size and enlarged flag that its LabelState superclass receives through
 * the constructor.
 */
package io.bayan.quran.layout;

import io.bayan.common.hittest.LabelState;
import io.bayan.common.geometry.Size;
import io.bayan.quran.book.Content;

public final class PageBlock extends LabelState {
    private Content layout;

    public PageBlock(Content layout, Size size, boolean enlarged) {
        super(size, enlarged);
        this.layout = layout;
    }

}
