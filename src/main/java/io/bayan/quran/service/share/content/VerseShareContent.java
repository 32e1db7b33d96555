/*
 * Specializes the package ShareContent for content anchored on a verse. The verse text comes from
 * getVerse and is wrapped in guillemets followed by a blank line. A reference item is inserted at
 * index 1 of both lists. Subclasses supply getVerse along with the quote, title and language
 * hooks.
 */
package io.bayan.quran.service.share.content;

import io.bayan.common.Language;
import io.bayan.common.service.share.content.ContentItem;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;

import java.util.ArrayList;

public abstract class VerseShareContent extends ShareContent
{
    /**
     * Remember the inserted reference items, so repeated calls detect them by identity and do not
     * insert them twice.
     */
    private ContentItem fullReferenceItem;
    private ContentItem linkedReferenceItem;
    @Override
    protected final String getQuoteFormat()
    {
        return new StringBuilder("«%s»")
                .append("\n\n")
                .toString();
    }

    @Override
    protected final String getReferenceFormat()
    {
        return "[%s]  ";
    }

    @Override
    protected final String getVerseText()
    {
        return getVerse().getText();
    }

    @Override
    public final ArrayList<ContentItem> getItems()
    {
        // Builds or reuses the base list, then inserts the reference at index 1, right after the
        // verse text unless it is already there.
        super.getItems();

        // On the first call the list is [text, quote, title, app], so index 1 holds the quote and
        // the reference is inserted, giving [text, reference, quote, title, app]. Later calls find
        // it at index 1 and change nothing. The size check keeps get(1) within bounds.
        if (fullItems.size() < 2 || fullItems.get(1) != fullReferenceItem)
        {
            fullReferenceItem = createReferenceItem();
            fullItems.add(1, fullReferenceItem);
        }
        return fullItems;
    }

    @Override
    public final ArrayList<ContentItem> getFooterItems()
    {
        super.getFooterItems();

        // The footer list goes the same way, from [text, quote, title] to [text, reference, quote,
        // title].
        if (linkedItems.size() < 2 || linkedItems.get(1) != linkedReferenceItem)
        {
            linkedReferenceItem = createReferenceItem();
            linkedItems.add(1, linkedReferenceItem);
        }
        return linkedItems;
    }

    /**
     * Uses the surah's English name when the content language is English and its localized name
     * otherwise. It appends ":" and the localized verse number, and formats the result with "[%s]
     * ", giving something like "[name:5]  ".
     */
    private ContentItem createReferenceItem()
    {
        Verse verse = getVerse();
        Surah surah = verse.getSurah();
        surah.getNumber();
        Language language = getLanguage();
        String number = language.localizeNumber(verse.getNumber());
        String en = surah.getLocalizedName();
        String name = language.isEnglish() ? surah.getNameIn(Language.ENGLISH) : en;
        name += ":" + number;
        return new ContentItem(getReferenceFormat(), name, 4);
    }

    public abstract Verse getVerse();
}
