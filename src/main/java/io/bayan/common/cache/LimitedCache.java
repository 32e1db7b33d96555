/*
 * Wraps a Guava Cache as a size-bounded store with an optional loader, or as an unbounded
 * concurrent map when size is Integer.MAX_VALUE. Each instance registers with CacheManager so it
 * can be cleared by importance. Bounded caches report every removal to onEntryRemoved, which
 * subclasses override; the unbounded map never calls it. get, set, remove, clear and size delegate
 * to whichever Cache was built.
 */
package io.bayan.common.cache;

import com.google.common.cache.AbstractCache;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import io.bayan.common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

/**
 * Size-limited cache with an optional value loader; registers itself with {@link CacheManager}.
 */
public class LimitedCache<K, V>
{
    protected CacheImportance importance;
    protected boolean enabled;
    /**
     * Package-visible so AnnotatedEntityCache can compare it with a requested size and rebuild a
     * larger cache.
     */
    int maxSize;
    protected Cache<K, V> cache;

    public LimitedCache(CacheImportance importance, int size)
    {
        this(importance, size, null);
    }

    public interface ValueLoader<K, V>
    {
        V get(K key);
    }

    public LimitedCache(CacheImportance importance, int size, final ValueLoader<K, V> loader)
    {
        this.importance = importance;
        maxSize = size;
        enabled = true;

        // Integer.MAX_VALUE selects a plain concurrent map instead of a size-limited Guava cache,
        // so no removal callbacks fire for it.
        if (size != Integer.MAX_VALUE)
        {
            LoadingCache<K, V> c;
            CacheBuilder<K,V> builder = CacheBuilder.newBuilder()
                    .maximumSize(size)
                    .removalListener(new RemovalListener<K, V>()
                    {
                        @Override
                        public final void onRemoval(RemovalNotification<K, V> removalNotification)
                        {
                            // Guava calls this for size eviction, explicit invalidation and
                            // replacement alike, so onEntryRemoved sees all of them.
                            onEntryRemoved(removalNotification.getKey(), removalNotification.getValue());
                        }
                    });
            if (loader == null)
            {
                cache = builder.build();
            }
            else
            {
                c = builder.build(
                new CacheLoader<K, V>()
                {
                    @Override
                    public final V load(K key) throws Exception
                    {
                        return loader.get(key);
                    }
                });
                cache = c;
            }
        }
        else
        {
            cache = new ConcurrentMapCache<>();
        }

        // Registration comes after cache is assigned, so a clear from CacheManager always finds a
        // built cache.
        CacheManager.getInstance().register(this);
    }

    public final CacheImportance getImportance()
    {
        return importance;
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    /**
     * Enables or disables the cache; enabled is otherwise set only in the constructor.
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final V get(K key)
    {
        // A null key yields null without touching the cache.
        if (key == null) return null;
        if (cache instanceof LoadingCache)
        {
            try
            {
                // On a miss the loader runs and its result is stored.
                return ((LoadingCache<K,V>)cache).get(key);
            }
            catch (ExecutionException e)
            {
                // The failure is logged and reported to the caller as null, the same as a miss.
                Logger.errorException(e);
                return null;
            }
            catch (CacheLoader.InvalidCacheLoadException e)
            {
                // Guava throws this when the loader returns null; it is treated as a plain miss.
                return null;
            }
        }
        else
        {
            return cache.getIfPresent(key);
        }
    }

    public final List<V> getAllValues()
    {
        // Copies the values into a new list, so callers can iterate while the cache changes.
        return new ArrayList<>(cache.asMap().values());
    }

    public final boolean isEmpty()
    {
        return cache.size() == 0;
    }

    public final long size()
    {
        return cache.size();
    }

    public final void set(K key, V value)
    {
        cache.put(key, value);
    }

    public final void remove(K key)
    {
        cache.invalidate(key);
    }

    public void clear()
    {
        cache.invalidateAll();
    }

    public final void refresh2(K key)
    {
        // Only loading caches can reload an entry; for other caches this does nothing.
        if (cache instanceof LoadingCache)
        {
            ((LoadingCache)cache).refresh(key);
        }
    }

    /**
     * Hook for subclasses; only bounded caches call it.
     */
    protected void onEntryRemoved(K key, V oldValue)
    {}

    /**
     * Unbounded cache backed by a concurrent map.
     */
    private final class ConcurrentMapCache<K1,V1> extends AbstractCache<K1, V1>
    {
        /**
         * ConcurrentHashMap rejects null keys and values; get filters out null keys before they
         * reach this map.
         */
        private Map<K1, V1> map = new ConcurrentHashMap<>();

        @Override
        public final V1 getIfPresent(Object key)
        {
            return map.get(key);
        }

        @Override
        public final void put(K1 key, V1 value)
        {
            map.put(key, value);
        }

        @Override
        public final void invalidate(Object key)
        {
            map.remove(key);
        }

        @Override
        public final void invalidateAll()
        {
            map.clear();
        }

        @Override
        public final long size()
        {
            return map.size();
        }

        @Override
        public final ConcurrentMap<K1, V1> asMap()
        {
            // Returns a snapshot, so changes made through the returned map do not reach the cache.
            return new ConcurrentHashMap<>(map);
        }
    }
}
