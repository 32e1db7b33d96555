/*
 * Supplies verse pages built from every added verse book and lets a reader start from a verse or
 * from a page. createContentPage gathers each book's verse contents for the page's verse range and
 * turns them into blocks. It sorts them by start verse and then by book, and wraps them in a
 * VerseContentPage, which adds the book start or end marker. Navigation then follows the runs
 * defined by ContentPage.
 */
package io.bayan.quran.content.source;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.range.LongRange;
import io.bayan.quran.range.VerseRange;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.content.block.VerseContentBlock;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.VerseContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class VerseContentSource extends ContentSource
{
    /**
     * Finds the first verse block on the verse's page whose verse range contains the verse. It
     * returns the run starting with that block by asking for the blocks after the block before it.
     * When that block is first on the page, the previous block is null and the run starts at index
     * 0. Returns null when no block contains the verse.
     */
    public final List<ContentBlock> getNextBlocksFromVerse(Verse verse)
    {
        if (verse == null)
        {
            Logger.error("Can't get next blocks, starting verse is null!");
            return null;
        }
        ContentPage page = getContentPage(verse.getPage());
        if (page == null)
        {
            Logger.error("Can't get next blocks for the verse: %s!", verse);
            return null;
        }
        ContentBlock prevContentBlock = null;
        VerseRange verseRange;
        for (ContentBlock contentBlock : page.getBlocks())
        {
            if (contentBlock instanceof VerseContentBlock)
            {
                verseRange = ((VerseContentBlock) contentBlock).getVerseRange();
                if (verseRange.contains(verse))
                {
                    return page.getBlocksAfter(prevContentBlock);
                }
            }
            prevContentBlock = contentBlock;
        }
        return null;
    }
    
    public final List<ContentBlock> getBlocksFromPage(Page startingPage)
    {
        if (startingPage == null)
        {
            Logger.error("Can't get next blocks, page is null!");
            return null;
        }
        ContentPage contentPage = getContentPage(startingPage);
        if (contentPage == null)
        {
            Logger.error("Can't get next blocks for the page: %s!", startingPage);
            return null;
        }
        // Null asks for the page's first run.
        return contentPage.getBlocksAfter(null);
    }
    
    @Override
    protected final ContentPage createContentPage(final Page page)
    {
        List<VerseContentBlock> contentBlocks = new ArrayList<>();
        if (books != null && !books.isEmpty())
        {
            for (Book book : books)
            {
                // Special pages load no verse content, which leaves the list empty for
                // VerseContentPage to add its marker where it applies.
                if (book != null && !page.isSpecialPage())
                {
                    List<VerseContent> verseContents =
                            VerseContent.findByRange(page.getVerseRange(), (VerseBook) book);
                    List<VerseContentBlock> newItems = VerseContentBlock.fromVerseContents(verseContents, page);
                    // One book with no content for this page makes the whole page fail with null,
                    // and getContentPage does not cache that.
                    if (ListUtils.isEmpty(newItems))
                    {
                        Logger.info("There is no content for the given page: " + page.getNumber());
                        return null;
                    }
                    contentBlocks.addAll(newItems);
                }
            }
        }
        else
        {
            Logger.error("No specified books in the content source!");
            return null;
        }
        // Orders blocks by start verse, then by book id, then by character range. Null verses,
        // books or ranges sort first. Returns 0 only for overlapping ranges of the same
        // book. Special books sort before non-special books at the same start verse.
        Collections.sort(contentBlocks, new Comparator()
        {
            @Override
            public int compare(Object object1, Object object2)
            {
                VerseContentBlock contentBlock1 = (VerseContentBlock) object1;
                VerseContentBlock contentBlock2 = (VerseContentBlock) object2;
                VerseRange verseRange1 = contentBlock1.getVerseRange();
                VerseRange verseRange2 = contentBlock2.getVerseRange();
                Verse startVerse1 = verseRange1.getStartVerse();
                Verse startVerse2 = verseRange2.getStartVerse();
                
                // A null first start verse sorts first whatever the other block is.
                if (startVerse1 == null || startVerse1.isBefore(startVerse2))
                {
                    return -1;
                }
                if (startVerse1.isAfter(startVerse2))
                {
                    return 1;
                }
                VerseBook verseBook1 = contentBlock1.getBook();
                VerseBook verseBook2 = contentBlock2.getBook();
                if (verseBook1 == null)
                {
                    return -1;
                }
                else
                {
                    if (verseBook2 == null)
                    {
                        return 1;
                    }
                    // A special book always sorts before a non-special block at the same
                    // start verse.
                    if (verseBook1.isSpecial() != verseBook2.isSpecial())
                    {
                        return verseBook1.isSpecial() ? -1 : 1;
                    }
                    // Among books of the same special status, a higher id sorts later; a lower id
                    // skips this branch and falls through to -1 below.
                    if (verseBook1.getId() >= verseBook2.getId())
                    {
                        
                        if (verseBook1.getId() > verseBook2.getId())
                        {
                            return 1;
                        }
                        LongRange range1 = contentBlock1.getRange();
                        LongRange range2 = contentBlock2.getRange();
                        if (range1 == null)
                        {
                            return -1;
                        }
                        if (range2 == null)
                        {
                            return 1;
                        }
                        // For ranges of one book, 0 to 99 against 100 to 199 falls through to -1,
                        // 100 to 199 against 0 to 99 gives 1, and 0 to 150 against 100 to 199
                        // gives 0.
                        if (range1.getUpperBound() > range2.getLowerBound())
                        {
                            if (range1.getLowerBound() >= range2.getUpperBound())
                            {
                                return 1;
                            }
                            // the ranges overlap
                            return 0;
                        }
                    }
                }
                return -1;
            }
        });
        
        // Copying into a list typed as ContentBlock gives VerseContentPage the mutable
        // ContentBlock list it appends marker blocks to.
        List<ContentBlock> contentBlocks2 = new ArrayList<>();
        contentBlocks2.addAll(contentBlocks);
        return new VerseContentPage(page, contentBlocks2);
    }
}
