/*
 * Holds a titled list of TouchHandler entries on a new ArrayList, plus one selected entry that
 * setSelectedItem records.
 */
package io.bayan.common.layout;

import java.util.ArrayList;
import java.util.List;

public final class Group extends ItemList<TouchHandler> {
    public TouchHandler selectedItem;
    public String mTitle;

    public Group() {
        this(new ArrayList<>(), "");
    }

    public Group(String title) {
        this(new ArrayList<>(), title);
    }

    private Group(List<TouchHandler> touchHandlers, String title) {
        super(touchHandlers);
        mTitle = title;
    }

    /**
     * Calls the inherited add before storing the selection, so repeating an item passes it to add
     * again.
     */
    public final void setSelectedItem(TouchHandler item) {
        add(item);
        selectedItem = item;
    }

}
