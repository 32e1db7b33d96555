/*
 * Checks that an EntityCache with a size of 2 holds at most two items and, on overflow, evicts the
 * least recently used one and calls its onEvicted. Reading the first item before adding the third
 * makes the second the least recent, so it is the one dropped.
 */
package io.bayan.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.bayan.common.entity.ReferenceNamed;

import org.junit.Test;

public class LimitedCacheTest {

    /**
     * A cached item with a fixed id that records whether the cache evicted it.
     */
    private static final class Item implements ReferenceNamed, Evictable {
        final long id;
        boolean evicted;

        Item(long id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public void onEvicted() {
            evicted = true;
        }
    }

    @Test
    public void keepsAtMostItsSizeAndEvictsTheLeastRecentlyUsed() {
        EntityCache<Item> cache = new EntityCache<>(CacheImportance.NORMAL, 2);
        Item first = new Item(1), second = new Item(2), third = new Item(3);
        cache.put2(first);
        cache.put2(second);
        // This read makes the first item the most recently used, leaving the second as the oldest.
        assertSame(first, cache.get(1L));

        // A third item exceeds the size of 2, so one must go.
        cache.put2(third);

        assertEquals(2, cache.size());
        // The second item, least recently used, is gone and was told so; the other two stay and
        // were not.
        assertNull(cache.get(2L));
        assertTrue(second.evicted);
        assertSame(first, cache.get(1L));
        assertSame(third, cache.get(3L));
        assertFalse(first.evicted);
        assertFalse(third.evicted);
    }
}
