package io.bayan.common.cache;

/**
 * Importance of a cache; less important caches are cleared first by {@link CacheManager}.
 */
public enum CacheImportance
{
    /**
     * Cleared first.
     */
    LOW,
    /**
     * Standard caching behavior.
     */
    NORMAL,
    /**
     * Cleared last.
     */
    HIGH
}
