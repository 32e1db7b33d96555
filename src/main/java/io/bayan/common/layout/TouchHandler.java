/*
 * An event bus for gestures that keeps a NamedValue source and a Picture controller, and posts tap
 * and long-press events with no event payload.
 */
package io.bayan.common.layout;

import io.bayan.common.event.EventBus;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.graphics.Picture;
import io.bayan.common.text.NamedValue;

public class TouchHandler extends EventBus {

    protected NamedValue source;
    protected Picture controller;

    public TouchHandler(NamedValue source, Picture controller) {
        this.source = source;
        this.controller = controller;
    }

    public final NamedValue getSource() {
        return source;
    }

    /**
     * The source can be replaced after construction, while the controller stays fixed.
     */
    public void setSource(NamedValue source) {
        this.source = source;
    }

    public final Picture getController() {
        return controller;
    }

    /**
     * Subclasses may override onTap, unlike onLongPress, and by default it posts TAP with a null
     * event.
     */
    public void onTap() {
        post(GestureType.TAP, null);
    }

    public final void onLongPress() {
        post(GestureType.LONG_PRESS, null);
    }

    public enum GestureType implements EventKey {
        TAP, LONG_PRESS, ITEM_SELECT;
    }
}
