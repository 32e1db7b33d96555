/*
 * Base row type: a name, plus an index that callers assign, 0 until set.
 */
package com.teldatec.data;

/**
 * A row of a list: a plain ListItem is a category header showing mName; subclasses (BookItem,
 * IndexedItem, VideoItem) are content rows that keep their index within their group.
 */
public class ListItem {
    public String mName;
    /**
     * Position within the row's group; nothing here keeps it in step with the list.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }
}
