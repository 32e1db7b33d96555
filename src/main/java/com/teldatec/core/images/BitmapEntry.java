/*
 * Wraps a bitmap as a cache value whose size is its byte count in kilobytes, rounded up, or 0 for
 * a null bitmap.
 */
package com.teldatec.core.images;

import android.graphics.Bitmap;


public final class BitmapEntry extends SizedValue
{
	final Bitmap mBitmap;

	public BitmapEntry(Bitmap bitmap)
	{
		super();
		mBitmap = bitmap;
	}

	@Override
	public final int getSize()
	{
		return mBitmap == null ? 0 : (int)Math.ceil(mBitmap.getByteCount() / 1024.0);
	}
}
