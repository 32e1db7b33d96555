/*
 * Marks the book's opening position on the image page, with no content.
 */
package io.bayan.quran.content.block;

import io.bayan.quran.entity.Page;

public final class BookStartBlock extends ContentBlock {
    
    public BookStartBlock() {
        super(null, null, Page.IMAGE_PAGE);
    }
    
}
