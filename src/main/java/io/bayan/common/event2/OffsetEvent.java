/*
 * Event subclass that carries one layout Item in a public field that callers can reassign.
 */
package io.bayan.common.event2;

import io.bayan.common.event.Event;
import io.bayan.common.layout.Item;

public final class OffsetEvent extends Event {
    public Item offset;

    public OffsetEvent(Item offset) {
        this.offset = offset;
    }

}
