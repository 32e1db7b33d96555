/*
 * Supplies word pages built from at most the first two added word books and finds the blocks that
 * cover a word. A lookup goes from the word to its verse, then to the verse's page, then through
 * the cached page to the blocks whose word range contains the word. Pages are built from each
 * book's word contents for the page, sorted by start word and book, and wrapped in a
 * WordContentPage.
 */
package io.bayan.quran.content.source;

import io.bayan.common.util.Logger;
import io.bayan.quran.range.WordRange;
import io.bayan.quran.content.block.WordContentBlock;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class WordContentSource extends ContentSource
{
    /**
     * Each link from word to verse to page is checked, and a null anywhere gives null with a
     * logged error. The cast below holds because createContentPage here builds only
     * WordContentPage instances.
     */
    public final List<WordContentBlock> getBlocksForWord(Word word)
    {
        if (word == null)
        {
            Logger.error("Can't get word content blocks, starting verse is null!");
            return null;
        }
        if (word.getVerse() == null)
        {
            Logger.error("Can't get word content blocks, word's verse is null!");
            return null;
        }
        Page page = word.getVerse().getPage();
        if (page == null)
        {
            Logger.error("Can't get word content blocks, page is null!");
            return null;
        }
        WordContentPage contentPage = (WordContentPage) getContentPage(page);
        if (contentPage == null)
        {
            Logger.error("Can't get word content blocks for the page: %s!", page);
            return null;
        }
        return contentPage.getBlocksForWord(word);
    }
    
    @Override
    protected final ContentPage createContentPage(Page page)
    {
        ContentPage contentPage = null;
        if (books != null && !books.isEmpty())
        {
            if (books.size() > 2)
            {
                Logger.warn("Can't hanlde more that two books as word content sources, only first book and second book will be used!");
            }
            List<WordContentBlock> contentBlocks = new ArrayList<>();
            // With three books this is 2, so the third is ignored; with one book it is 1.
            int numberOfItemsToUse = (books.size() > 2 ? 2 : books.size());
            for (int i = 0; i < numberOfItemsToUse; i++)
            {
                WordBook book = (WordBook) books.get(i);
                // Unlike the verse source, a book with no content is skipped instead of failing
                // the page, and a special page becomes a page with no blocks.
                if (book != null && !page.isSpecialPage())
                {
                    List<WordContent> itemWordContents = book.getWordContents(page);
                    List<WordContentBlock> newItems = WordContentBlock.fromWordContents(itemWordContents, page);
                    if (newItems != null)
                    {
                        contentBlocks.addAll(newItems);
                    }
                }
            }
            
            Collections.sort(contentBlocks, new Comparator<WordContentBlock>()
            {
                @Override
                public int compare(WordContentBlock contentBlock1, WordContentBlock contentBlock2)
                {
                    // Starts at -1 and changes only on the paths below: a later start word gives
                    // 1, and for the same start word the book ids decide, 1 for a higher id and 0
                    // for an equal one. For start word ids 7 and 9 the result stays -1, as it does
                    // when either start word is null.
                    int nCompare = -1;
                    WordRange wordRange1 = contentBlock1.getWordRange();
                    WordRange wordRange2 = contentBlock2.getWordRange();
                    Word startWord1 = wordRange1.getStartWord();
                    Word startWord2 = wordRange2.getStartWord();
                    // Holds only when both start words are non-null and the first word's id is not
                    // below the second's.
                    if (startWord1 != null &&
                            (startWord2 == null ? 1 : (startWord1.getId() < startWord2.getId() ? 1 : 0)) == 0)
                    {
                        if (!startWord1.isAfter(startWord2))
                        {
                            WordBook book1 = contentBlock1.getWordBook();
                            WordBook book2 = contentBlock2.getWordBook();
                            if (book1 != null)
                            {
                                if (book2 == null)
                                {
                                    nCompare = 1;
                                }
                                else if (book1.getId() >= book2.getId())
                                {
                                    nCompare = (book1.getId() > book2.getId()) ? 1 : 0;
                                }
                            }
                        }
                        else
                        {
                            nCompare = 1;
                        }
                    }
                    return nCompare;
                }
            });
            
            contentPage = new WordContentPage(page, contentBlocks);
        }
        else
        {
            Logger.error("No specified books in the content source!");
        }
        return contentPage;
    }
}
