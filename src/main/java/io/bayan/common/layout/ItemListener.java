package io.bayan.common.layout;

/**
 * Callback receiving an item's events with a pressed flag and an event-specific code.
 */
public interface ItemListener {
    void onEvent(Item item, boolean pressed, Object code);
}
