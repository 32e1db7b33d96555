package io.bayan.common.cache;

import io.bayan.common.entity.ReferenceNamed;

/**
 * Cache of entities keyed by their id.
 *
 * @param <T> This type
 */
public class EntityCache<T extends ReferenceNamed> extends LimitedCache
{
    public EntityCache(CacheImportance importance, int size)
    {
        super(importance, size);
    }

    /**
     * Keys the entry by the item's id, so a second item with the same id replaces the first.
     */
    public final void put2(T item)
    {
        set(item.getId(), item);
    }

    @Override
    protected final void onEntryRemoved(Object key, Object oldValue)
    {
        // Keys are expected to be Long ids as put by put2; any other key type fails this cast.
        Long id = (Long) key;
        T item = (T) oldValue;

        // The base hook runs before the item's own onEvicted callback.
        super.onEntryRemoved(id, item);

        // If item implements Evictable, call it
        if (item instanceof Evictable)
        {
            ((Evictable) item).onEvicted();
        }
    }
}
