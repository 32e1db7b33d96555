/*
 * Keeps a list of books and a small cache of built pages. It turns a block into its next or
 * previous run of blocks, crossing to the adjacent page when the current page has no more. Pages
 * come from getContentPage, which looks in the cache and otherwise asks the subclass's
 * createContentPage to build one from the current books. Changing the book list empties the cache,
 * because every cached page was built from the old list.
 */
package io.bayan.quran.content.source;

import io.bayan.common.util.Logger;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.Page;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentSource
{
    protected List<Book> books = new ArrayList<>();
    protected List<ContentPage> pages = new ArrayList<>();
    
    /**
     * Null and duplicate books are refused with false; a successful add drops all cached pages so
     * they are rebuilt with the new book.
     */
    public final boolean addBook(Book book)
    {
         if (book != null && !books.contains(book))
         {
             books.add(book);
             pages.clear();
             return true;
         }
         return false;
    }
    
    public final boolean removeBook(Book book)
    {
        if (book != null && books.contains(book))
        {
            books.remove(book);
            pages.clear();
            return true;
        }
        return false;
    }
    
    public final void clear()
    {
        books.clear();
        pages.clear();
    }
    
    public final boolean containsBook(Book book)
    {
        return books.contains(book);
    }
    
    public final List<Book> getBooks()
    {
        return books;
    }
    
    /**
     * The block must be non-null, since its page is read first. The page returns null for its last
     * block, for a block it does not hold and for an empty page. Each of these moves on to the
     * first run of the next page, and at the final page the result stays null.
     */
    public final List<ContentBlock> getNextBlocks(ContentBlock contentBlock)
    {
        ContentPage contentPage = getContentPage(contentBlock.getPage());
        if (contentPage == null)
        {
            Logger.error("There is no content page for content block in content source!");
            return null;
        }

        List<ContentBlock> nextContentBlocks = contentPage.getBlocksAfter(contentBlock);
        if (nextContentBlocks == null)
        {
            Page nextPage = contentPage.getPage().getNextPage();
            if (nextPage == null)
            {
                Logger.info("We reached the end of the book");
            }
            else
            {
                contentPage = getContentPage(nextPage);
                // Returns null if the next page can't be built, because getContentPage returns null
                // on failure.
                nextContentBlocks = contentPage == null ? null : contentPage.getFirstBlocks();
            }
        }
        return nextContentBlocks;
    }
    
    /**
     * Same walk as getNextBlocks in the other direction, landing on the last run of the previous
     * page.
     */
    public final List<ContentBlock> getPreviousBlocks(ContentBlock contentBlock)
    {
        ContentPage contentPage = getContentPage(contentBlock.getPage());
        if (contentPage == null)
        {
            Logger.error("There is no content page for content block in content source!");
            return null;
        }
        List<ContentBlock> prevContentBlocks = contentPage.getBlocksBefore(contentBlock);
        if (prevContentBlocks == null)
        {
            Page prevPage = contentPage.getPage().getPreviousPage();
            if (prevPage == null)
            {
                Logger.info("We reached the start of the book");
            }
            else
            {
                contentPage = getContentPage(prevPage);
                // Like the next-page case, this returns null when the previous page can't be built.
                prevContentBlocks = contentPage == null ? null : contentPage.getLastBlocks();
            }
        }
        return prevContentBlocks;
    }
    
    /**
     * Builds a page from the current books; returning null signals failure, and a failed page is
     * not cached.
     */
    protected abstract ContentPage createContentPage(Page page);
    
    /**
     * Lookup and insertion both run while holding this object's lock, so concurrent callers see
     * one cached instance per page. The inner synchronized block takes the same lock again, which
     * Java allows for the thread that already holds it.
     */
    protected final ContentPage getContentPage(Page page)
    {
        ContentPage contentPage = null;
        synchronized (this)
        {
            for (ContentPage pageX : pages)
            {
                if (pageX.getPage().equals(page))
                {
                    contentPage = pageX;
                    break;
                }
            }
            if (contentPage == null)
            {
                contentPage = createContentPage(page);
                if (contentPage == null)
                {
                    Logger.error("Can't get content for the page: %d!", page.getNumber());
                }
                else
                {
                    // keep at most 10 cached pages, ordered by page number
                    synchronized (this)
                    {
                        // An empty cache simply takes the page; otherwise the new page is compared
                        // only with the first cached one. With pages 5 to 14 cached, page 15 drops
                        // page 5 and is appended, while page 3 drops page 14 and goes in front.
                        if (pages.isEmpty())
                        {
                            pages.add(contentPage);
                        }
                        else if (page.getNumber() > pages.get(0).getPage().getNumber())
                        {
                            // the given page is AFTER the first cached one
                            if (pages.size() >= 10)
                            {
                                pages.remove(0);
                            }
                            pages.add(contentPage);
                        }
                        else
                        {
                            // the given page is BEFORE the first cached one
                            if (pages.size() >= 10)
                            {
                                pages.remove((pages.size() - 1));
                            }
                            pages.add(0, contentPage);
                        }
                    }
                }
            }
        }
        return contentPage;
    }
}
