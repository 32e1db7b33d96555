/*
 * Marks the book's closing position on the cover page, flagged as last.
 */
package io.bayan.quran.content.block;

import io.bayan.quran.entity.Page;

public final class BookEndBlock extends ContentBlock {
    
    public BookEndBlock() {
        super(null, null, Page.COVER_PAGE);
        markLast(true);
    }
    
}
