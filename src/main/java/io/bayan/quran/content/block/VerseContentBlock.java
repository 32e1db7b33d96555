/*
 * Wraps verse-based content in blocks whose range is the content's text range and whose end verse
 * decides whether the block ends the book. fromVerseContents turns a page's verse contents into
 * blocks one for one. It marks blocks from special books complete so that the page can group them.
 * The getters cast the stored content back to VerseContent to reach its verse range and book.
 */
package io.bayan.quran.content.block;

import io.bayan.common.util.ListUtils;
import io.bayan.common.range.LongRange;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VerseContentBlock extends ContentBlock
{
    /**
     * Takes the block's range from the content's text range.
     */
    private VerseContentBlock(VerseContent content, Page page)
    {
        this(content,  content.getTextRange(), page);
    }
    
    private VerseContentBlock(VerseContent verseBookContent, LongRange range, Page page)
    {
        super(verseBookContent,  range, page);
        // The end verse decides whether the block closes the book.
        Verse verse = verseBookContent.getWordRange().getEndVerse();
        // 6236 is the id of the book's last verse
        if (verse != null && verse.getId() == 6236L)
        {
            markEndOfBook(true);
        }
    }
    
    /**
     * Returns null rather than an empty list when there is nothing to convert, which callers treat
     * as no content for the page. Otherwise each input item yields exactly one block, in input
     * order.
     */
    public static List<VerseContentBlock> fromVerseContents(List<VerseContent> verseBookContents, Page page)
    {
        if (ListUtils.isEmpty(verseBookContents))
        {
            return null;
        }
        List<VerseContentBlock> contentBlocks = new ArrayList<>();
        List<VerseContentBlock> newItems;
        for (VerseContent item : verseBookContents)
        {
            if (item.verseBook.isSpecial())
            {
                // Blocks of a special book are marked complete, which is what lets isSameAs group
                // consecutive ones when a page is walked.
                VerseContentBlock contentBlock = new VerseContentBlock(item, page);
                contentBlock.markComplete(true);
                newItems = Collections.singletonList(contentBlock);
            }
            else if (item.getTextRange().length() > 4000)
            {
                newItems = Collections.singletonList(new VerseContentBlock(item, page));
            }
            else
            {
                newItems = Collections.singletonList(new VerseContentBlock(item, page));
            }
            contentBlocks.addAll(newItems);
        }
        return contentBlocks;
    }
    
    /**
     * Relies on the content being a VerseContent, which holds for every block built through this
     * class's constructors.
     */
    public final VerseRange getVerseRange()
    {
        VerseContent verseBookContent = (VerseContent) super.getContent();
        return verseBookContent.getWordRange();
    }
    
    public final VerseBook getBook()
    {
        VerseContent verseBookContent = (VerseContent) super.getContent();
        return verseBookContent.verseBook;
    }
    
    @Override
    public final boolean equals(Object o)
    {
        if (!(o instanceof VerseContentBlock))
        {
            return false;
        }
        VerseContentBlock other = (VerseContentBlock) o;
        if (other == null)
        {
            return false;
        }
        // Equality here rests on book, content id and character range only, leaving out the page
        // and the flags that the base class compares.
        return
                getBook().equals(other.getBook())
                        && ((VerseContent) super.getContent()).getId() == ((VerseContent)other.getContent()).getId()
                        && getRange().equals(other.getRange());
    }
    
    @Override
    public final String toString()
    {
        return "VerseContentBlock {" +
                "book=" + getBook().getName() +
                ", verseRange=" + getVerseRange() +
                ", bookContent=" + content +
                '}';
    }
}
