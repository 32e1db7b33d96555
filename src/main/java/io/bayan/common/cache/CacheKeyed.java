package io.bayan.common.cache;

/**
 * Implemented by entities that provide their own cache key.
 */
public interface CacheKeyed
{
    /**
     * Returns a key which is used for caching certain entity.
     * @return Cache key
     */
    String getCacheKey();
}
