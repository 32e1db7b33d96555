/*
 * Process-wide registry that clears LimitedCache instances on request or when the device notifier
 * reports a phase. Each LimitedCache registers itself when it is constructed. The single instance
 * is built at class load and attaches its listener only if ServiceRegistry.services is already
 * set. The listener turns the phase into an importance level, and evictUpTo clears each enabled
 * cache at or below that level.
 */
package io.bayan.common.cache;

import io.bayan.common.device.AppContext;
import io.bayan.common.device.Notifier;
import io.bayan.common.registry.ServiceRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps track of all caches and clears them depending on their importance when notified.
 */
public final class CacheManager
{
    private static CacheManager instance = new CacheManager();

    /**
     * Keeps registration order; register keeps duplicates out.
     */
    private List<LimitedCache> caches = new CopyOnWriteArrayList<>();

    public static CacheManager getInstance()
    {
        return instance;
    }

    private CacheManager()
    {
        AppContext appContext = ServiceRegistry.services;
        // If services are not set when this class loads, no listener is attached and caches are
        // cleared only through clearAll.
        if (appContext != null)
        {
            Notifier notifier = appContext.getNotifier();
            Notifier.Listener listener = new Notifier.Listener()
            {
                @Override
                public final void onChanged(int phaseIndex)
                {
                    // phaseIndex is 1-based, so index 1 selects the first Phase constant. THIRD
                    // clears caches up to HIGH (all of them), FIRST clears only LOW caches, and
                    // any other phase clears LOW and NORMAL.
                    switch (Notifier.Phase.values()[phaseIndex - 1])
                    {
                        case Notifier.Phase.THIRD:
                            evictUpTo(CacheImportance.HIGH);
                            break;
                        case Notifier.Phase.FIRST:
                            evictUpTo(CacheImportance.LOW);
                            break;
                        default:
                            evictUpTo(CacheImportance.NORMAL);
                            break;
                    }
                }
            };
            // The notifier's listener set may not exist yet, so it is created before adding.
            if (notifier.listeners == null)
            {
                notifier.listeners = new HashSet<>();
            }
            notifier.listeners.add(listener);
        }
    }

    /**
     * Registers a cache unless it is already registered.
     * @param cache LimitedCache
     */
    public final synchronized void register(LimitedCache cache)
    {
        if (!caches.contains(cache))
        {
            caches.add(cache);
        }
    }

    /**
     * Clears all caches.
     */
    public final synchronized void clearAll()
    {
        // Unlike evictUpTo, this also clears disabled caches.
        for (LimitedCache cache : caches)
        {
            cache.clear();
        }
    }

    private synchronized void evictUpTo(CacheImportance importance)
    {
        for (LimitedCache cache : caches)
        {
            // Relies on the declaration order LOW, NORMAL, HIGH; for example NORMAL clears LOW and
            // NORMAL caches but keeps HIGH ones.
            if (cache.isEnabled() && cache.getImportance().ordinal() <= importance.ordinal()) cache.clear();
        }
    }
}
