package io.bayan.common.cache;

/**
 * Lets cached entities react when they leave an EntityCache, by eviction, invalidation or clear.
 */
public interface Evictable
{
    /**
     * Called on evicting entity from cache.
     */
    void onEvicted();
}
