/*
 * Builds the share payload for the app itself, as text and linked content. The items are a
 * formatted line break followed by the app id as mandatory link content. The footer uses the same
 * items.
 */
package io.bayan.quran.service.share.content;

import com.teldatec.core.app.BayanQuranApplication;

import io.bayan.common.service.share.content.ContentItem;
import io.bayan.common.service.share.content.ContentType;
import io.bayan.common.service.share.content.MandatoryContent;

import java.util.ArrayList;
import java.util.EnumSet;

public class AppShare extends io.bayan.common.service.share.content.ShareContent
{
    @Override
    public final EnumSet<ContentType> getContentTypes()
    {
        return EnumSet.of(ContentType.TEXT, ContentType.LINKED);
    }

    @Override
    public final ArrayList<ContentItem> getItems()
    {
        ArrayList<ContentItem> items = new ArrayList<>();
        // Formats an empty string into "%s\n", which leaves just a line break before the link.
        items.add(new ContentItem("%s\n", "", 1));

        // Builds a new list on every call, unlike the package ShareContent, which caches its
        // lists.
        String shareLink = BayanQuranApplication.getQuranApplication().getAppId();
        items.add(new MandatoryContent("%s", shareLink, 2));
        return items;
    }

    @Override
    public final ArrayList<ContentItem> getFooterItems()
    {
        return getItems();
    }
}
