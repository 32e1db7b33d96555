/*
 * Text view over an EditableHost that keeps local copies of what it forwards. The constructor
 * subscribes the host to TEXT_CHANGE, and dispatched text-change events overwrite the inherited
 * text before normal handling. The setters for hint, focus and maximum length record each value
 * and then pass it to the host, and resetHost asks the host to reset its state.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.Scene;

public final class TextField extends TextView2 {

    public enum TextType implements EventBus.EventKey {
        TEXT_CHANGE, ACTIVATE
    }

    public static final class TextChangeEvent extends Event {
        String text;

        public TextChangeEvent(String textString) {
            text = textString;
        }
    }

    public static final class InputMode {
        public static final int FIRST = 0x1;
        public static final int SECOND = 0x2;
        public static final int THIRD = 0x3;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        /**
         * Returns a copy, so callers cannot change VALUES.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    /**
     * Starts at 1, the value of InputMode.FIRST; the host receives a limit only through
     * setMaxLength.
     */
    private int maxLength = InputMode.FIRST;
    private boolean focused;
    private String hint;
    public Color2 style2;

    public TextField(EditableHost peer) {
        super(peer);
        peer.addEventListener(TextType.TEXT_CHANGE);
    }

    @Override
    public final Scene getView() {
        // Returns the text peer as an EditableHost, the same object that getEditableHost returns.
        return (EditableHost)super.getTextPeer();
    }

    public final EditableHost getEditableHost() {
        return (EditableHost)super.getTextPeer();
    }

    /**
     * Stores the text and passes it to the host as its hint, through setHint.
     */
    public final void setHint(final String text) {
        hint = text;

        ((EditableHost)super.getTextPeer()).setHint(text);
    }

    public final void setFocused(final boolean isFocused) {
        // Focus is passed to the host as its enabled state.
        focused = isFocused;

        ((EditableHost)super.getTextPeer()).setEnabledState(isFocused);
    }

    public final void setMaxLength(final int newMaxLength) {
        maxLength = newMaxLength;

        ((EditableHost)super.getTextPeer()).setMaxLength(newMaxLength);
    }

    public final void resetHost(final TextField target) {
        ((EditableHost)super.getTextPeer()).resetState();
    }

    @Override
    public final boolean dispatchEventInner(EventBus.EventKey eventType, int phase, Event eventObj) {
        // Only a TEXT_CHANGE key carrying a TextChangeEvent replaces the inherited text; other
        // events pass through unchanged.
        if (eventType.equals(TextType.TEXT_CHANGE) && eventObj instanceof TextChangeEvent) {
            text = ((TextChangeEvent) eventObj).text;
        }

        return super.dispatchEventInner(eventType, phase, eventObj);
    }

    public static final class Alignment {
        public static final int DEFAULT = 0x1;
        private static final int[] VALUES = {DEFAULT};

        public static int[] values() {
            return VALUES.clone();
        }
    }
}
