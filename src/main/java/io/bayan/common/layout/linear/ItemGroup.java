package io.bayan.common.layout.linear;

import io.bayan.common.layout.Frame;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame wrapping an Expandable view.
 *
 */
public final class ItemGroup extends Frame {

    /**
     * Construct a new group around an Expandable view.
     * @param sublayout the wrapped view.
     */

    public ItemGroup(Expandable sublayout) {
        super(sublayout);
    }

    public final void refresh() {
        ((Expandable) super.getView()).refresh();
    }

    /**
     * Wraps each Expandable child at y in a fresh ItemGroup on every call, so groups from separate
     * calls are distinct objects. No children gives an empty list.
     */
    public final List<ItemGroup> childrenAt(double y) {

        List<Expandable> list = ((Expandable) super.getView()).getChildrenAt(y);

        List<ItemGroup> items = new ArrayList<ItemGroup>(list.size());

        for (Expandable value : list) {
            items.add(new ItemGroup(value));
        }

        return items;
    }
}
