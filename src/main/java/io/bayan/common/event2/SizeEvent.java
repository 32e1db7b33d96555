/*
 * Event subclass that carries one Size value in a public field that callers can reassign.
 */
package io.bayan.common.event2;

import io.bayan.common.event.Event;
import io.bayan.common.geometry.Size;

public final class SizeEvent extends Event {
    public Size size;

    public SizeEvent(Size size) {
        this.size = size;
    }
}
