/*
 * Base type for cache values that report their own size in the cache's units.
 */
package com.teldatec.core.images;

public abstract class SizedValue
{
	public abstract int getSize();
}
