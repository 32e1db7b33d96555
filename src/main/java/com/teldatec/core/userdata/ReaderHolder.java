/*
 * Process-wide holder for one ReadingStore in the public store field; createStore builds a new
 * ReadingStore over BitmapLoader.getDatabase() without assigning it to the holder.
 */
package com.teldatec.core.userdata;

import com.teldatec.data.store.ReadingStore;
import com.teldatec.core.images.BitmapLoader;

public final class ReaderHolder {

    private static ReaderHolder instance = new ReaderHolder();
    public ReadingStore store;

    private ReaderHolder() {
    }

    public static ReaderHolder getInstance() {
        return instance;
    }

    public static ReadingStore createStore() {
        return new ReadingStore(BitmapLoader.getDatabase());
    }

}
