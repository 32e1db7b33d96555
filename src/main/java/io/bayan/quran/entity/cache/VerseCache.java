package io.bayan.quran.entity.cache;

import io.bayan.common.util.MapUtils;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Verse;

import java.util.Map;

/**
 * Caches page items.
 *
 * @param <T> The type of page items.
 */
public abstract class VerseCache<T> {

    /**
     * The identifier of the page being cached.
     */
    protected long pageId;

    /**
     * Page items for each verse.
     */
    protected Map<Verse, T> itemsByVerse;

    /**
     * Constructs and loads items of a page.
     *
     * @param page A page.
     */
    public VerseCache(Page page) {
        // loadItems is overridable and runs here, before subclass constructors and field
        // initializers. Implementations must not rely on their own fields being initialised yet.
        pageId = page.getId();

        loadItems(page);
    }

    /**
     * Checks whether there is an item for the given verse.
     *
     * @param verse A verse.
     * @return <code>true</code> if there is, <code>false</code> otherwise.
     */
    public final boolean containsVerse(Verse verse) {
        // Returns false when no items were loaded, as well as when the verse has no entry.
        return !MapUtils.isEmpty(itemsByVerse) && itemsByVerse.containsKey(verse);
    }

    /**
     * Retrieves the item that may have been set to the given verse.
     *
     * @param verse A verse.
     * @return The item that was mapped to the given verse, or <code>null</code> if there is no mapped item.
     */
    public final T getByVerse(Verse verse) {
        // Null means either no items at all or no entry for this verse; callers cannot tell these
        // apart.
        return MapUtils.isEmpty(itemsByVerse) ? null : itemsByVerse.get(verse);
    }

    /**
     * Loads the items of the given page.
     *
     * @param page The page to which the items belong.
     */
    public abstract void loadItems(Page page);
}
