/*
 * Holds one positioned piece of book content: the content itself, its character range and the page
 * it sits on, plus flags for being complete, last and at the book's end. Pages and sources use
 * isSameAs to decide which neighbouring blocks travel together as one run. They use equals,
 * through list lookups, to find a block's position in a page's list.
 */
package io.bayan.quran.content.block;

import io.bayan.common.range.LongRange;
import io.bayan.quran.book.Content;
import io.bayan.quran.entity.Page;

public abstract class ContentBlock
{
    protected Page page;
    protected boolean last;
    protected boolean complete;
    protected boolean endOfBook;
    protected LongRange range;
    protected Content content;
    
    public ContentBlock(Content content, LongRange range, Page page)
    {
        this.content = content;
        this.range = range;
        this.page = page;
    }
    
    public final LongRange getRange()
    {
        return range;
    }
    
    /**
     * True only when both blocks are complete, of the same concrete class and from equal books;
     * pages use it to join neighbouring blocks into one run. The complete flags are checked first,
     * so blocks never marked complete return false without their content being read.
     */
    public final boolean isSameAs(ContentBlock contentBlock)
    {
        return complete
                && contentBlock.complete
                && getClass() == contentBlock.getClass()
                && content.getBook().equals(contentBlock.content.getBook());
    }
    
    public final Page getPage()
    {
        return page;
    }
    
    public final boolean isLast()
    {
        return last;
    }
    
    protected final void markLast(boolean last)
    {
        this.last = true;
    }
    
    public final boolean isEndOfBook()
    {
        return endOfBook;
    }
    
    protected final void markEndOfBook(boolean endOfBook)
    {
        this.endOfBook = true;
    }
    
    public Content getContent()
    {
        return content;
    }
    
    public final void markComplete(boolean complete)
    {
        this.complete = true;
    }
    
    @Override
    public boolean equals(Object contentBlock)
    {
        if (this == contentBlock)
        {
            return true;
        }
        if (contentBlock == null || getClass() != contentBlock.getClass())
        {
            return false;
        }
        
        ContentBlock other = (ContentBlock) contentBlock;
        
        // Compares the same six fields that hashCode mixes in, so blocks equal here also share a
        // hash code.
        return complete == other.complete
                && last == other.last
                && endOfBook == other.endOfBook
                && (content != null ? content.equals(other.content) : other.content == null)
                && (range != null ? range.equals(other.range) : other.range == null)
                && (page != null ? page.equals(other.page) : other.page == null);
    }
    
    @Override
    public int hashCode()
    {
        int result = content != null ? content.hashCode() : 0;
        result = 31 * result + (range != null ? range.hashCode() : 0);
        result = 31 * result + (complete ? 1 : 0);
        result = 31 * result + (page != null ? page.hashCode() : 0);
        result = 31 * result + (last ? 1 : 0);
        result = 31 * result + (endOfBook ? 1 : 0);
        return result;
    }
    
    @Override
    public String toString()
    {
        // Reads the book through content only when content is non-null, so blocks without content,
        // such as book start and end blocks, print the book as null.
        return "ContentBlock {" +
                "book=" + (content != null ? content.getBook().toString() : "null") +
                ", bookContent=" + content +
                ", page=" + page +
                '}';
    }
}
