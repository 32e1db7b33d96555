/*
 * Keeps a public checked flag in step with a wrapped Pressable view. The constructor subscribes
 * the view to VALUE_CHANGE, dispatched value-change events overwrite the flag before normal
 * handling, and check sets the flag directly and resets the view.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;

public final class CheckBox extends Frame {

    public enum ChangeType implements EventBus.EventKey {
        VALUE_CHANGE
    }

    public static final class ValueChangeEvent extends Event {
        boolean checked;

        public ValueChangeEvent(boolean _checked) {
            checked = _checked;
        }
    }

    public boolean checked;

    public CheckBox(Pressable checkBox) {
        super(checkBox);
        checkBox.addEventListener(ChangeType.VALUE_CHANGE);
    }

    public final void check(boolean value) {
        checked = value;
        ((Pressable)super.getView()).reset();
    }

    @Override
    public final boolean dispatchEventInner(EventBus.EventKey eventType, int phase, Event eventObj) {
        // Only a VALUE_CHANGE key carrying a ValueChangeEvent updates the flag; other events pass
        // through unchanged.
        if (eventType.equals(ChangeType.VALUE_CHANGE) && eventObj instanceof ValueChangeEvent) {
            checked = ((ValueChangeEvent) eventObj).checked;
        }

        return super.dispatchEventInner(eventType, phase, eventObj);
    }
}
