/*
 * Wraps word-level content in blocks whose range spans the content's text, computed once and
 * stored on the content. fromWordContents builds one block per item for a page. The getters cast
 * the stored content back to WordContent to reach its word range and word book.
 */
package io.bayan.quran.content.block;

import io.bayan.common.util.ListUtils;
import io.bayan.common.range.LongRange;
import io.bayan.quran.range.WordRange;
import io.bayan.quran.book.Content;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.entity.WordContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WordContentBlock extends ContentBlock
{
    private WordContentBlock(WordContent wordContent, Page page)
    {
        this(wordContent, initRange(wordContent), page);
    }
    
    /**
     * Computes the range lazily and writes it into the content's uniqueKey, so later blocks for
     * the same content reuse it. Text of length 5 gives the range 0 to 4; null text gives
     * LongRange.EMPTY.
     */
    private static LongRange initRange(WordContent wordContent)
    {
        if (wordContent.uniqueKey == null)
        {
            if (wordContent.getContent() == null)
            {
                wordContent.uniqueKey = LongRange.EMPTY;
            }
            else
            {
                wordContent.uniqueKey = new LongRange(0L, wordContent.getContent().length() - 1);
            }
        }
        return wordContent.uniqueKey;
    }
    
    private WordContentBlock(Content wordContent, LongRange range, Page page)
    {
        super(wordContent, range, page);
    }
    
    /**
     * Returns null for an empty input; otherwise one block per word content, in input order.
     */
    public static List<WordContentBlock> fromWordContents(List<WordContent> wordContents, Page page)
    {
        if (ListUtils.isEmpty(wordContents))
        {
            return null;
        }
        List<WordContentBlock> contentBlocks = new ArrayList<>();
        for (WordContent item : wordContents)
        {
            contentBlocks.addAll(Collections.singletonList(new WordContentBlock(item, page)));
        }
        return contentBlocks;
    }
    
    public final WordContent getWordContent()
    {
        return (WordContent) super.getContent();
    }
    
    public final WordRange getWordRange()
    {
        WordContent wordContent = (WordContent) super.getContent();
        return wordContent.getWordRange();
    }
    
    public final WordBook getWordBook()
    {
        WordContent wordContent = (WordContent) super.getContent();
        return wordContent.wordBook;
    }
    
}
