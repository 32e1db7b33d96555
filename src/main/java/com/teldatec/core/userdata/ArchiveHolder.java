/*
 * Process-wide holder for one ReadingPosition in the public archive field; createArchive builds a
 * new ReadingPosition over BitmapLoader.getDatabase() without storing it in the holder.
 */
package com.teldatec.core.userdata;

import com.teldatec.data.store.ReadingPosition;
import com.teldatec.core.images.BitmapLoader;

public final class ArchiveHolder {

    private static ArchiveHolder instance = new ArchiveHolder();
    public ReadingPosition archive;

    private ArchiveHolder() {
    }

    public static ArchiveHolder getInstance() {
        return instance;
    }

    public static ReadingPosition createArchive() {
        return new ReadingPosition(BitmapLoader.getDatabase());
    }

}
