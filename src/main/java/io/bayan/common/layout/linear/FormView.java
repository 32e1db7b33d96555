/*
 * Text view backed by a LinearViewHost: it forwards text style, alignment and spacing to the host
 * and reports the host's content bounds as its children bounds. setItems attaches one shared
 * text-change listener to a list of fields, so the form enables itself only while every field has
 * text. Taps can be debounced: with debounceEnabled set and the view enabled, taps close together
 * are swallowed before reaching the superclass.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Picture;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.util.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class FormView extends TextView2 {
    public Picture textStyle;
    public Color2 alignment2;
    private int itemSpacing;
    /**
     * Time in milliseconds of the last tap let through; updated only when a tap passes.
     */
    private long lastTapTime;
    List<TextField> items;
    /**
     * Created on the first setItems and reused, so removeListener on the old fields removes the
     * same instance that was added.
     */
    private TextChangeListener itemListener;
    public boolean debounceEnabled = false;

    @Override
    public final Scene getView() {
        // The constructor only accepts a LinearViewHost, so this cast relies on getTextPeer
        // returning that same host.
        return (LinearViewHost) super.getTextPeer();
    }

    public FormView(LinearViewHost host) {
        super(host);
    }

    public final void setTextStyle(Picture textStyle) {
        this.textStyle = textStyle;
        ((LinearViewHost) super.getTextPeer()).applyTextStyle(textStyle);
    }

    public final void setAlignment(Color2 alignment) {
        alignment2 = alignment;
        ((LinearViewHost) super.getTextPeer()).onAlignmentChanged();
    }

    public final void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
        ((LinearViewHost) super.getTextPeer()).applySpacing(this.itemSpacing);
    }

    @Override
    public final Size getChildrenBounds() {
        return ((LinearViewHost) super.getTextPeer()).getContentBounds();
    }

    public final void setItems(List<TextField> items) {
        if (itemListener == null) {
            itemListener = new TextChangeListener();
        }
        // Detaching from the previous list first stops old fields from still toggling the form.
        if (this.items != null) {
            for (TextField textField : this.items) {
                textField.removeListener(itemListener);
            }
        }
        this.items = items;
        // items must be non-null because it is iterated here; the listener does not run now, so
        // the enabled state is not recomputed until a field's text changes.
        for (TextField textField2 : items) {
            textField2.addListener(TextField.TextType.TEXT_CHANGE, itemListener);
        }
    }

    @Override
    public final boolean dispatchEventInner(EventBus.EventKey key, int flag, Event event) {
        if (key.equals(Frame.EventType.TAP)) {
            // Example: last accepted tap at 1000 ms, new tap at 1500: 500 < 700, so it is
            // swallowed; a tap at 1800 passes and sets lastTapTime to 1800. When debouncing is off
            // or the view is disabled, every tap passes and still updates lastTapTime.
            long now = new Date().getTime();
            // A tap within 700 ms of the last accepted one is swallowed.
            boolean ignored;
            if (enabled && debounceEnabled && now - lastTapTime < 700) {
                ignored = true;
            } else {
                lastTapTime = now;
                ignored = false;
            }
            if (ignored) {
                // Returning true reports the tap as handled, so it never reaches the superclass.
                return true;
            }
        }
        return super.dispatchEventInner(key, flag, event);
    }

    // Enables the form only while every field has text.
    private final class TextChangeListener implements Item.ItemFilter {
        private TextChangeListener() {
        }

        @Override
        public final boolean accept(Item item, EventBus.EventKey type, int sender, Event data) {
            FormView form = FormView.this;
            boolean good = true;
            // An empty list leaves good true, so the form becomes enabled.
            Iterator<TextField> iterator = form.items.iterator();
            while (iterator.hasNext()) {
                if (StringUtils.isNullOrEmpty(iterator.next().getText())) {
                    good = false;
                    break;
                }
            }
            form.setEnabled(good);
            // Returns true on every call, after updating the enabled state.
            return true;
        }
    }

    /**
     * Int constants with a values() accessor that returns a clone, so callers cannot change the
     * shared array.
     */
    public static final class FirstMode {
        public static final int FIRST_MODE = 1;
        public static final int SECOND_MODE = 2;
        private static final int[] VALUES = {FIRST_MODE, SECOND_MODE};

        public static int[] values() {
            return VALUES.clone();
        }

        protected FirstMode() {
        }
    }

    /**
     * Same pattern with three constants, 1 to 3.
     */
    public static final class Alignment {
        public static final int START = 1;
        public static final int CENTER = 2;
        public static final int END = 3;
        private static final int[] VALUES = {START, CENTER, END};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Alignment() {
        }
    }
}
