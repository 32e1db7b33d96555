/*
 * Reports free bytes on external storage as the filesystem's available block count times its block
 * size, or 0 if that lookup throws.
 */
package com.teldatec.storage;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {
	public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

	public static long getAvailableBytes() {
		long avail = 0;
		String path = Environment.getExternalStorageDirectory().toString();
		try {
			StatFs stat = new StatFs(path);
			final long availableBlocks = stat.getAvailableBlocks();
			final long blockSize = stat.getBlockSize();
			// Both factors are held as long, so the product is computed in long; e.g. 1000 blocks
			// of 4096 bytes give 4096000.
			avail = availableBlocks * blockSize;
		} catch (RuntimeException e) {
			// Ignore.
		}
		return avail;
	}
}
