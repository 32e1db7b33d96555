/*
 * Vertical single-selection list whose items live in an inner painter group rather than directly
 * in the frame. addChild appends an item after the last one and registers a tap listener; a tap
 * selects that item, deselects the others and raises ITEM_SELECT. layoutItems stacks items along
 * the main axis and centers them across it. refreshLayout then sets the group's fill size to the
 * summed item extents plus insets. AnimationFinishCallback uses the group, the listener and both
 * methods to remove an item after an animation.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.callback.CountingCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Selectable;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectableList extends OrientedLayout {
    /**
     * Holds every item; getChildren, addChild and removeChild are redirected to it.
     */
    protected Painter group = ThemeFactory.createPainter();
    /**
     * One shared tap listener attached to every added child.
     */
    SelectionListener listener;

    public SelectableList() {
        super(ViewBounds.VERTICAL);
        this.group.setCursor(Color2.TRANSPARENT);
        // Added through super so the group becomes a real child of the frame instead of being
        // routed into itself by the overridden addChild.
        super.addChild(this.group);
        this.listener = new SelectionListener();
    }

    @Override
    public final List<Item> getChildren() {
        return this.group.getChildren();
    }

    @Override
    public final void addChild(Item child) {
        // Duplicates are ignored, so a child is never placed or listened to twice.
        if (!this.group.hasChild(child)) {
            Item last = ListUtils.last(new ArrayList<>(this.group.getChildren()));
            this.group.addChild(child);
            double offset;
            if (last != null) {
                // Example, vertical: last at y 40, height 20, bottom margin 5, new child top
                // margin 3 gives 40 + 20 + 5 + 3 = 68. The first child goes to 0, ignoring the
                // start inset.
                double lastEnd = getOuterSize(last) + getFrameSize(last);
                offset = getMarginEnd(last) + lastEnd + getMarginStart(child);
            } else {
                offset = 0.0d;
            }
            placeAt(child, offset);
            refreshLayout();
            child.addListener(Frame.EventType.TAP, this.listener);
        }
    }

    @Override
    public final void removeChild(Item child) {
        this.group.removeChild(child);
        refreshLayout();
        child.removeListener(this.listener);
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        // The group is resized to this view's full rect before items are laid out inside it.
        this.group.setFrame(getSizeRect());
        layoutItems(0L, new VoidCallback() {
            @Override
            public final void onSuccess() {
                SelectableList.this.refreshLayout();
            }

            @Override
            public final void onError(Exception e) {
                SelectableList.this.refreshLayout();
            }
        });
    }

    public final Item getSelectedItem() {
        // Returns the first selected Selectable in child order, or null if none is selected.
        for (Item item : new ArrayList<>(this.group.getChildren())) {
            if (item instanceof Selectable) {
                if (((Selectable) item).isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    public final Size getContentBounds() {
        return this.group.fillType;
    }

    protected final void refreshLayout() {
        boolean direction;
        // Starts from both content insets and adds each non-null child's main size and margins.
        // Example: insets 10 + 10 and two 50-high children with 5 margins each give 20 + 60 + 60 =
        // 140.
        double offset2 = getStartMargin() + getEndMargin();
        List<Item> children = new ArrayList<>(this.group.getChildren());
        if (ListUtils.isNotEmpty(children)) {
            for (Item child : children) {
                if (child != null) {
                    offset2 += getFrameSize(child) + getMarginEnd(child) + getMarginStart(child);
                }
            }
        }
        Painter painter = this.group;
        if (isVertical()) {
            direction = false;
        } else {
            direction = true;
        }
        // Only the main-axis dimension changes; the cross dimension keeps the group's current
        // size.
        painter.setFillType(new Size(direction ? offset2 : painter.getWidth(), direction ? painter.getHeight() : offset2));
    }

    protected final void layoutItems(long animation, VoidCallback callback) {
        List<Item> items = new ArrayList<>(this.group.getChildren());
        if (ListUtils.isEmpty(items)) {
            // An empty list completes at once so the caller is still notified; callback must be
            // non-null here.
            callback.onSuccess();
            return;
        }
        double offset = getStartMargin();
        // Each item's animation reports to a CountingCallback built from the outer callback and
        // the item count.
        CountingCallback countingCallback = new CountingCallback(callback, items.size());
        for (int index = 0; index < items.size(); index++) {
            Item item = items.get(index);
            double coordinate = getMarginStart(item) + offset;
            double left = getContentInsets().left;
            // Cross position centers the item in the content frame width, offset by the left
            // inset, in both orientations.
            double startPos = (getContentFrame().getWidth() - item.getWidth()) / 2.0d + left;
            if (isVertical()) {
                item.animateOrigin(new Point2(startPos, coordinate), animation, countingCallback);
            } else {
                item.animateOrigin(new Point2(coordinate, startPos), animation, countingCallback);
            }
            // The next item starts after this item's main-axis origin, size and end margin; no gap
            // beyond margins is added.
            offset = getOuterSize(item) + getFrameSize(item) + getMarginEnd(item);
        }
    }

    public enum ItemEvent implements EventBus.EventKey {
        ITEM_SELECT(0);

        ItemEvent(int value) {
        }
    }

    final class SelectionListener implements Item.ItemFilter {
        private SelectionListener() {
        }

        @Override
        public final boolean accept(Item item, EventBus.EventKey type, int sender, Event data) {
            // The cast expects Frame.EventType keys; only TAP is handled and any other key returns
            // false.
            switch ((Frame.EventType) type) {
                case TAP:
                    for (Item child : new ArrayList<>(SelectableList.this.getChildren())) {
                        // Identity compare: only the tapped item is marked selected and every
                        // other Selectable is deselected.
                        boolean selected = child == item;
                        if (child instanceof Selectable) {
                            ((Selectable) child).setSelected(selected);
                        }
                        if (selected) {
                            // ITEM_SELECT fires for the tapped child even when it is not a
                            // Selectable.
                            SelectableList.this.handleEvent(ItemEvent.ITEM_SELECT, new OffsetEvent(child));
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
