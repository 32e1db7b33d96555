/*
 * A list item that carries a language and an index, with the ListItem index accessors reading and
 * writing mIndex.
 */
package com.teldatec.userdata;

import com.teldatec.data.ListItem;
import io.bayan.common.Language;

public final class IndexedItem extends ListItem {
    public int mIndex;
    public Language source;

    public IndexedItem(final Language source) {
        this.source = source;
    }

    @Override
    public final int getIndex() {
        return mIndex;
    }

    @Override
    public final void setIndex(final int index) {
        mIndex = index;
    }
}
