/*
 * Size-bounded LRU cache over SizedValue entries, whose capacity is measured in the units getSize
 * returns.
 */
package com.teldatec.core.images;

import android.support.v4.util.LruCache;

final class SizedCache
{
	final LruCache<String, SizedValue> cache;

	public SizedCache(int sizeInKb)
	{
		cache = new LruCache<String, SizedValue>(sizeInKb)
		{
			@Override
			protected final int sizeOf(String key, SizedValue value)
			{
				return value.getSize();
			}
		};
	}

	public final void put(String key, SizedValue sizedValue)
	{
		// An existing entry is kept, so a second put under the same key does nothing; the get also
		// marks that key as most recently used.
		if (get(key) == null)
			cache.put(key, sizedValue);
	}

	public final SizedValue get(String key)
	{
		return cache.get(key);
	}
}
