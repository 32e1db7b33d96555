/*
 * Builds two cached lists of share items from abstract hooks. The full list holds the text item,
 * the quote, the title and an app-name suffix. The footer list holds the text, a truncatable quote
 * and the title. Each list is built on the first call, and later calls return that same instance,
 * so later changes to hook values are not reflected. Subclasses may edit the lists in place
 * through the protected fields.
 */
package io.bayan.quran.service.share.content;

import io.bayan.common.Language;
import io.bayan.common.service.share.content.ContentItem;
import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.MandatoryContent;
import io.bayan.quran.resource.Strings;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class ShareContent extends io.bayan.common.service.share.content.ShareContent
{
    @Override
    public final EnumSet<ContentType> getContentTypes()
    {
        return EnumSet.of(ContentType.TEXT, ContentType.LINKED);
    }

    @Override
    public ArrayList<ContentItem> getItems()
    {
        // Returns the cached list, so the hooks are called only once per instance for this list.
        if (fullItems != null)
            return fullItems;

        fullItems = new ArrayList<>();
        fullItems.add(createTextItem());
        fullItems.add(createQuoteItem());
        fullItems.add(createTitleItem());

        Language language = getLanguage();
        // Localizes the app name in the content's language, not the app's, and appends it as " -
        // name".
        String appName = Strings.App.NAME.value(language);

        fullItems.add(new ContentItem(" - %s", appName, 2));
        return fullItems;
    }

    @Override
    public ArrayList<ContentItem> getFooterItems()
    {
        if (linkedItems != null)
            return linkedItems;

        linkedItems = new ArrayList<>();
        linkedItems.add(createTextItem());

        ContentItem quoteItem = createQuoteItem();
        // Only the footer copy of the quote is marked truncatable; the full list keeps the whole
        // quote.
        quoteItem.truncatable = true;
        linkedItems.add(quoteItem);

        linkedItems.add(createTitleItem());

        return linkedItems;
    }

    private ContentItem createQuoteItem()
    {
        // Wraps the quote in straight double quotes as mandatory content.
        return new MandatoryContent("\"%s\"", getQuotedText(), 3);
    }

    protected String getQuoteFormat()
    {
        return "%s";
    }

    private ContentItem createTitleItem()
    {
        return new ContentItem("\n\n%s", getTitle(), 1);
    }

    private ContentItem createTextItem()
    {
        // Formats the verse text with getQuoteFormat, which is plain "%s" unless a subclass
        // overrides it.
        return new ContentItem(getQuoteFormat(), getVerseText(), 5);
    }

    protected String getReferenceFormat()
    {
        return "[%s]";
    }

    protected abstract Language getLanguage();

    protected abstract String getQuotedText();

    protected abstract String getVerseText();

    protected abstract String getTitle();

    /**
     * Protected so that subclasses can insert items after the base class builds the list.
     */
    protected ArrayList<ContentItem> fullItems;
    protected ArrayList<ContentItem> linkedItems;
}
