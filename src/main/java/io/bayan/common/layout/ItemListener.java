/*
 * A callback with the same three arguments as Item.dispatchChildEvent.
 */
package io.bayan.common.layout;

public interface ItemListener {
    void onItemEvent(Item item, boolean pressed, Object code);
}
