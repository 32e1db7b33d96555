/*
 * Wraps a list of touch handlers that can be added to and cleared in place.
 */
package io.bayan.common.layout;

import java.util.ArrayList;
import java.util.List;

/** A simple list wrapper for touch handlers. */
public class ItemList<T extends TouchHandler> {
    protected List<T> items;

    public ItemList(List<T> items) {
        // Keeps the given list itself, so changes here and through the caller's reference affect
        // the same list.
        this.items = items;
    }

    public ItemList() {
        this.items = new ArrayList<>();
    }

    public List<T> getItems() {
        return this.items;
    }

    public void add(T gval) {
        items.add(gval);
    }

    public final void clear() {
        items.clear();
    }
}
