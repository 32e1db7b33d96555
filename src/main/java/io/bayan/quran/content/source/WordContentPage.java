/*
 * Holds a page's word blocks and picks out those covering a given word.
 */
package io.bayan.quran.content.source;

import io.bayan.quran.range.WordRange;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.content.block.WordContentBlock;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Word;

import java.util.ArrayList;
import java.util.List;

public final class WordContentPage extends ContentPage
{
    public WordContentPage(Page page, List<WordContentBlock> blocks)
    {
        super(page, blocks);
    }
    
    /**
     * Scans every block and keeps, in page order, each one whose word range contains the word. It
     * returns an empty list when none match. Every block on the page must be a WordContentBlock
     * for the cast to hold.
     */
    public final List<WordContentBlock> getBlocksForWord(Word word)
    {
        WordRange wordRange;
        List<WordContentBlock> outputBlocks = new ArrayList<>();
        for (ContentBlock contentBlock : blocks)
        {
            WordContentBlock wcb = (WordContentBlock) contentBlock;
            wordRange = wcb.getWordRange();
            if (wordRange.contains(word))
            {
                outputBlocks.add(wcb);
            }
        }
        return outputBlocks;
    }
}
