package io.bayan.common.service.share.content;

import io.bayan.common.service.share.target.ShareTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;

/**
 * Subclasses supply ordered text items; the list order is the output order, while priority only
 * decides which items survive the length limit.
 */
public abstract class ShareContent {
    public abstract EnumSet<ContentType> getContentTypes();

    /**
     * Null means this content has no footer form, and buildTextWithFooter then returns null.
     */
    public ArrayList<ContentItem> getFooterItems() {
        return null;
    }

    public ArrayList<ContentItem> getItems() {
        return null;
    }

    // Takes items in priority order while they fit; the first one that does not fit is
    // truncated (or kept if mandatory) and ends the selection. Output keeps the list order.
    private static String render(ArrayList<ContentItem> textItems, int maxLength) {
        int textLength = 0;
        ContentItem[] itemsToDisplay = new ContentItem[textItems.size()];
        // A sorted copy orders items by ascending priority; the sort is stable, so items with
        // equal priority are all kept in list order.
        ArrayList sortedItems = new ArrayList(textItems);
        Collections.sort(sortedItems);
        Iterator it = sortedItems.iterator();
        while (it.hasNext()) {
            ContentItem textItem = (ContentItem) it.next();
            // indexOf relies on equals, so an item equal to an earlier one in the list lands in
            // that earlier slot.
            int position = textItems.indexOf(textItem);
            // The strict less-than keeps the total one character below maxLength. For example,
            // with maxLength 140, a 139-character item does not fit when nothing is placed yet.
            if (textItem.formatText().length() + textLength < maxLength) {
                itemsToDisplay[position] = textItem;
                textLength += textItem.formatText().length();
                continue;
            } else if (textItem.truncatable) {
                ContentItem truncatedItem = new ContentItem(textItem);
                // The budget is maxLength minus the format's length without its two-character
                // "%s", minus 4 for the appended " ...", minus the text already placed.
                int i = (maxLength - textLength - (truncatedItem.format.length() - 2)) - 4;
                // Cuts at the last space at or before i. If there is no such space, the item is
                // not shown, unless it is mandatory, which is then shown whole.
                int cut = truncatedItem.argument.lastIndexOf(32, i);
                if (cut < 0) {
                    if (textItem instanceof MandatoryContent) {
                        itemsToDisplay[position] = textItem;
                    }
                    break;
                }
                truncatedItem.argument = truncatedItem.argument.substring(0, cut);
                if (truncatedItem.argument.endsWith(" لا إله")) {
                    truncatedItem.argument = truncatedItem.argument.substring(0, truncatedItem.argument.length() - 7);
                }
                // This value is not read afterward.
                i = textLength + truncatedItem.argument.length();
                truncatedItem.argument += " ...";
                itemsToDisplay[position] = truncatedItem;
            } else if (textItem instanceof MandatoryContent) {
                itemsToDisplay[position] = textItem;
            }
            // The first item that does not fit ends the selection, even if a later, shorter item
            // would fit.
            break;
        }
        StringBuilder result = new StringBuilder();
        for (ContentItem contentItem : itemsToDisplay) {
            if (contentItem != null) {
                result.append(contentItem.formatText());
            }
        }
        return result.toString();
    }

    public String buildText(ShareTarget target) {
        ArrayList<ContentItem> textItems = getItems();
        // A null target means no length limit.
        return textItems == null ? null : render(textItems, target != null ? target.getMaxLength() : Integer.MAX_VALUE);
    }

    public String buildTextWithFooter(ShareTarget target) {
        ArrayList<ContentItem> footerItems = getFooterItems();
        if (footerItems == null) {
            return null;
        }
        int maxLength = target != null ? target.getMaxLength() : Integer.MAX_VALUE;
        // The result is discarded, so this call only runs getItems().
        buildText(null);
        // Appends to the list returned by getFooterItems, so a list that is reused grows on every
        // call. Integer.MIN_VALUE makes this line the first item the selection considers.
        footerItems.add(new ContentItem("\n%s", "", Integer.MIN_VALUE));
        return render(footerItems, maxLength);
    }
}
