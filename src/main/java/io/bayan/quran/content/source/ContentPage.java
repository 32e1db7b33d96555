/*
 * Holds the ordered blocks of one page and walks them in runs. A run starts at a chosen block and
 * keeps taking neighbours as long as isSameAs links each adjacent pair. Sources call
 * getBlocksAfter and getBlocksBefore, or their first and last variants, and move to the adjacent
 * page when these return null. The reference id is the page number.
 */
package io.bayan.quran.content.source;

import io.bayan.common.entity.ReferenceNamed;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.entity.Page;

import java.util.ArrayList;
import java.util.List;

public class ContentPage implements ReferenceNamed
{
    protected Page page;
    protected List<? extends ContentBlock> blocks = new ArrayList<>();
    
    public ContentPage(Page page, List<? extends ContentBlock> blocks)
    {
        this.page = page;
        // The given list is stored without copying; subclasses may add to it.
        this.blocks = blocks;
    }
    
    @Override
    public final long getId()
    {
        return page.getNumber();
    }
    
    public final Page getPage()
    {
        return page;
    }
    
    public final List<? extends ContentBlock> getBlocks()
    {
        return blocks;
    }
    
    public final List<ContentBlock> getFirstBlocks()
    {
        return getBlocksAfter(null);
    }
    
    /**
     * Looks the block up with equals, then returns the run that begins right after it; a null
     * block starts the run at index 0. Take blocks A, B and C, where only A and B are complete and
     * from one book. Then null yields A and B, while A yields B alone.
     */
    public final List<ContentBlock> getBlocksAfter(ContentBlock contentBlock)
    {
        if (ListUtils.isEmpty(blocks))
        {
            Logger.error("There are no content blocks in this page!");
            return null;
        }
        int indexOfContentBlock = blocks.indexOf(contentBlock);
        int startIndex = (indexOfContentBlock + 1);
        // A non-null block that is not on this page is an error, but null means start of page.
        if (indexOfContentBlock == -1)
        {
            if (contentBlock != null)
            {
                Logger.error("The given 'contentBlock' isn't found inside me!");
                return null;
            }
            else
            {
                startIndex = 0;
            }
        }
        // Nothing follows the last block, so null tells the caller to move to the next page.
        if (indexOfContentBlock != blocks.size() - 1)
        {
            List<ContentBlock> nextContentBlocks = new ArrayList<>();
            ContentBlock current;
            for (int i = startIndex; i < blocks.size(); i++)
            {
                current = blocks.get(i);
                nextContentBlocks.add(current);
                if (i < blocks.size() - 1 && !current.isSameAs(blocks.get(i + 1)))
                {
                    // since next block isn't same, exit loop!
                    break;
                }
            }
            return nextContentBlocks;
        }
        else
        {
            Logger.debug("The given 'contentBlock' is the last block");
            return null;
        }
    }
    
    public final List<ContentBlock> getLastBlocks()
    {
        return getBlocksBefore(null);
    }
    
    /**
     * Mirrors getBlocksAfter: the run ends right before the given block and grows backwards while
     * each earlier neighbour isSameAs the later one. A null block makes the run end at the last
     * index. Each block is inserted at position 0, so the result keeps page order.
     */
    public final List<ContentBlock> getBlocksBefore(ContentBlock contentBlock)
    {
        if (ListUtils.isEmpty(blocks))
        {
            Logger.error("There are no content blocks in this page!");
            return null;
        }
        int indexOfContentBlock = blocks.indexOf(contentBlock);
        int prevIndex = (indexOfContentBlock - 1);
        if (indexOfContentBlock == -1)
        {
            if (contentBlock != null)
            {
                Logger.error("The given 'contentBlock' isn't found inside me!");
                return null;
            }
            else
            {
                prevIndex = (blocks.size() - 1);
            }
        }
        // A block at index 0 has nothing before it, so null sends the caller to the previous page.
        if (indexOfContentBlock != 0)
        {
            List<ContentBlock> prevContentBlocks = new ArrayList<>();
            ContentBlock current;
            for (int i = prevIndex; i >= 0; i--)
            {
                current = blocks.get(i);
                prevContentBlocks.add(0, current);
                if (i > 0 && !blocks.get(i -1).isSameAs(current))
                {
                    // since previous block isn't same, exit loop!
                    break;
                }
            }
            return prevContentBlocks;
        }
        else
        {
            Logger.debug("The given 'contentBlock' is the first block");
            return null;
        }
    }
}
