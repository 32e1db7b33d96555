/*
 * Adds a marker block to a verse page: a book end block on the cover page, or a book start block
 * on the image page.
 */
package io.bayan.quran.content.source;

import io.bayan.quran.content.block.BookEndBlock;
import io.bayan.quran.content.block.BookStartBlock;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.entity.Page;

import java.util.List;

public final class VerseContentPage extends ContentPage
{
    public VerseContentPage(Page page, List<ContentBlock> blocks)
    {
        super(page, blocks);
        // The cast requires the stored list to be a mutable list of ContentBlock, since a marker
        // is appended to it in place.
        List<ContentBlock> contentBlocks = (List<ContentBlock>) this.blocks;
        if (page.isCover())
        {
            contentBlocks.add(new BookEndBlock());
        }
        else if (page.isImagePage())
        {
            contentBlocks.add(new BookStartBlock());
        }
    }
}
