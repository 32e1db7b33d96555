/*
 * Builds share items for one verse directly on the common ShareContent, without using the
 * package's ShareContent hooks. The full list has the verse in guillemets, a surah reference and a
 * "shared via" note. The footer list has a truncatable verse and the reference. Each list is built
 * lazily once and then returned as the same instance.
 */
package io.bayan.quran.service.share.content;

import io.bayan.common.Language;
import io.bayan.common.service.share.content.ContentItem;
import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.MandatoryContent;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.resource.Strings;

import java.util.ArrayList;
import java.util.EnumSet;

public class VerseShare extends io.bayan.common.service.share.content.ShareContent
{
    public VerseShare(Verse verse)
    {
        this.verse = verse;
    }

    @Override
    public final EnumSet<ContentType> getContentTypes()
    {
        return EnumSet.of(ContentType.TEXT, ContentType.LINKED);
    }

    @Override
    public final ArrayList<ContentItem> getItems()
    {
        if (fullItems != null)
            return fullItems;

        fullItems = new ArrayList<>();
        fullItems.add(createVerseTextItem());
        fullItems.add(createSurahItem());

        // Uses the no-argument value, whereas the surah reference uses the app language for its
        // digits.
        String sourceStr = Strings.Share.SHARED_VIA_APP_NOTE.value();
        fullItems.add(new ContentItem(" - %s", sourceStr, 2));
        return fullItems;
    }

    @Override
    public final ArrayList<ContentItem> getFooterItems()
    {
        if (linkedItems != null)
            return linkedItems;

        linkedItems = new ArrayList<>();

        // Marks only the footer verse truncatable, so a full share keeps the complete verse text.
        ContentItem verseItem = createVerseTextItem();
        verseItem.truncatable = true;
        linkedItems.add(verseItem);

        linkedItems.add(createSurahItem());
        return linkedItems;
    }

    /**
     * Joins the surah's localized name and the verse number localized to the app language with
     * ":". Verse 7 therefore yields the name followed by ":" and 7 in that language's digits. The
     * result is placed after two newlines and the localized surah word.
     */
    private ContentItem createSurahItem()
    {
        Surah surah = verse.getSurah();
        long verseNumber = verse.getNumber();
        Language language = AppBootstrap.getAppLanguage();
        String number = language.localize(String.valueOf(verseNumber));
        String name = surah.getLocalizedName();
        name += ":" + number;

        String sourceStr = "\n\n"
                + Strings.Quran.SURAH.value()
                + " %s";

        return new ContentItem(sourceStr, name, 1);
    }

    private ContentItem createVerseTextItem()
    {
        String text = verse.getText();
        // Wraps the verse in guillemets as mandatory content, so it is kept when other items are
        // dropped.
        return new MandatoryContent("«%s»", text, 3);
    }

    public Verse verse;

    private ArrayList<ContentItem> fullItems;
    private ArrayList<ContentItem> linkedItems;
}
