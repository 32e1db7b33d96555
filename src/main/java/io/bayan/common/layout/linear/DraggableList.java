/*
 * Lays out children along one axis and lets the user drag, fling and tap them. offsets holds one
 * entry per child, from which settle rebuilds each item's target, and addChild and removeChild
 * keep it as long as children. DragHandler routes input: drags call pushItems, which moves items,
 * pushes neighbours and rewrites offsets; a release runs settle and, if nothing moved, a fling; a
 * tap on a child updates selection and dispatches ITEM_SELECT.
 */
package io.bayan.common.layout.linear;

import io.bayan.common.callback.CountingCallback;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.common.event2.Phase;
import io.bayan.common.event2.TouchEvent;
import io.bayan.common.geometry.Distance;
import io.bayan.common.geometry.Offset;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.Selectable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An oriented list layout whose items can be dragged, flung and selected.
 * Items are positioned one after another when added with {@link #addChild(Item)}.
 *
 */
public final class DraggableList extends OrientedLayout {

    public enum SelectionType implements EventBus.EventKey {
        ITEM_SELECT
    }

    /**
     * One instance serves DRAG events on the list and TAP events on each child; accept returns
     * whether it consumed the event.
     */
    final class DragHandler  implements Item.ItemFilter {
        @Override
        public final boolean accept(Item item, EventBus.EventKey eventKey, int phase, Event event) {
            boolean handled = false;

            switch((Frame.EventType) eventKey) {
                case TAP:
                    Iterator<Item> iterator = (new ArrayList<Item>(DraggableList.this.children)).iterator();

                    while(iterator.hasNext()) {
                        Item child = iterator.next();
                        // Every Selectable child except the tapped one is deselected, and
                        // ITEM_SELECT fires only for the tapped one; a tapped item that is no
                        // longer a child leaves the tap unhandled.
                        boolean selected = child == item;
                        if(child instanceof Selectable) {
                            ((Selectable)child).setSelected(selected);
                        }

                        if(selected) {
                            DraggableList.this.handleEvent(DraggableList.SelectionType.ITEM_SELECT, new OffsetEvent(child));
                            handled = true;
                        }
                    }

                    break;
                case DRAG:
                    TouchEvent touchEvent = (TouchEvent)event;
                    // While the finger moves, items follow the drag at once, unanimated and
                    // without overshoot.
                    if(phase == Phase.STATE_2) {
                        DraggableList.this.pushItems(touchEvent.distance, false, false, (VoidCallback)null);
                        handled = true;
                    } else if(phase == Phase.STATE_3) {
                        // On release the list settles first; a fling starts only when settle finds
                        // nothing to move.
                        if(!DraggableList.this.settle(true, (VoidCallback)null)) {
                            Offset velocity = touchEvent.offset;
                            if(velocity != null) {
                                // Example: a vertical release with velocity (30, -40) has speed 50
                                // and sign -1, giving amount round(-min(5, frame size)) = -5.
                                double speed = Math.sqrt(Math.pow(velocity.getOffsetX(), 2.0D) + Math.pow(velocity.getOffsetY(), 2.0D));
                                double sign = (DraggableList.this.isVertical()?velocity.getOffsetY():velocity.getOffsetX()) > 0.0D?1.0D:-1.0D;
                                Distance flingDistance = null;
                                double amount = (double)Math.round(sign * Math.min(speed / 10.0D, DraggableList.this.getFrameSize(DraggableList.this)));
                                if(DraggableList.this.isVertical()) {
                                    flingDistance = new Distance(0.0D, amount);
                                } else {
                                    flingDistance = new Distance(amount, 0.0D);
                                }

                                // The animated fling applies overshoot, and the list settles
                                // afterwards whether the fling succeeds or fails.
                                DraggableList.this.pushItems(flingDistance, true, true, new VoidCallback() {
                                    @Override
                                    public final void onSuccess() {
                                        DraggableList.this.settle(true, (VoidCallback)null);
                                    }

                                    @Override
                                    public final void onError(Exception e) {
                                        DraggableList.this.settle(true, (VoidCallback)null);
                                    }
                                });
                            }
                        }
                        handled = true;
                    }
                    break;
                default:
                    break;
            }

            return handled;
        }
    }

    /**
     * Gap between neighbouring item positions, used when adding, pushing and settling.
     */
    protected double spacing;
    /**
     * While an item's offset is below this value, pushItems lets that item absorb part of the
     * drag, so the items it reaches next move less.
     */
    protected double limit;
    /**
     * Index 0 is an absolute target; each later entry is added to the previous target plus the
     * previous item's frame size.
     */
    protected List<Double> offsets = new ArrayList<Double>();
    protected DragHandler dragHandler = new DragHandler();

    public DraggableList(Scene scene, ViewBounds bounds) {
        super(scene, bounds);
        this.addListener(EventType.DRAG, this.dragHandler);
    }

    public final void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public final void setLimit(double tempLimit) {
        limit = tempLimit;
    }

    @Override
    public final void addChild(Item child) {
        if(!hasChild(child)) {
            Insets insets = getContentInsets();
            Point2 origin;
            if(this.children.isEmpty()) {
                origin = new Point2(insets.left, insets.top);
                this.offsets.add(this.getStartMargin());
            } else {
                Item lastChild = getLastChild();
                // A later child starts one spacing past the last child's position: with spacing 8
                // and the last child at 20, the new one sits at 28 along the axis.
                double position = getOuterSize(lastChild) + this.spacing;
                if(isVertical()) {
                    origin = new Point2(insets.left, position);
                } else {
                    origin = new Point2(position, insets.top);
                }

                // The default offset cancels the previous item's frame size: with size 40 and
                // spacing 8 it is -32, and settle gives target = previous target + 40 - 32, one
                // spacing on.
                this.offsets.add(-getFrameSize(lastChild) + this.spacing);
            }

            super.addChild(child);
            child.setOrigin(origin);
            child.addListener(EventType.TAP, this.dragHandler);
        }
    }

    @Override
    public final void removeChild(Item child) {
        int index = this.children.indexOf(child);
        // Removing the first of several children drops the second offset, so the start-margin
        // entry stays at index 0: offsets [m, a, b] become [m, b] for the remaining two.
        if(index == 0 && this.children.size() > 1) {
            index = 1;
        }

        this.offsets.remove(index);
        super.removeChild(child);
        child.removeListener(this.dragHandler);
    }

    public final void removeItem(Item item, boolean animated, VoidCallback callback) {
        this.removeChild(item);
        this.settle(animated, callback);
    }

    // Moves the items back inside the margins, or else to their stored offsets; returns whether any item moves.
    public final boolean settle(boolean animated, final VoidCallback callback) {
        boolean settled = false;
        Item firstChild = getFirstChild();
        if(firstChild == null) {
            if(callback != null) {
                callback.onSuccess();
            }
        } else {
            // A first item before the start margin gives a negative shift: a margin of 10 and a
            // first item at 4 give -6, and every item moves by +6. The end check runs only when
            // the first item is inside the margin.
            double shift = 0.0D;
            double firstPosition = getOuterSize(firstChild);
            double startMargin = this.getStartMargin();
            if(firstPosition < startMargin) {
                shift = firstPosition - startMargin;
            } else {
                double lastPosition = getOuterSize(getLastChild());
                // The end limit keeps one spacing free before the end margin; a last item past it
                // moves every item back by the excess.
                double endLimit = getFrameSize(this) - this.getEndMargin() - this.spacing;
                if(lastPosition > endLimit) {
                    shift = lastPosition - endLimit;
                }
            }

            final ArrayList<Item> items = new ArrayList<Item>(this.children);
            if(shift != 0.0D) {
                CountingCallback counter = new CountingCallback(callback, items.size());
                Iterator<Item> iterator = items.iterator();

                while(iterator.hasNext()) {
                    Item item = iterator.next();
                    this.animateTo(item, getOuterSize(item) - shift, animated, counter);
                }

                settled = true;
            } else {
                // With no shift, targets come from offsets: offsets [10, -32] and a first item of
                // frame size 40 give targets 10 and 18. Items already at their target report to
                // the counter directly.
                CountingCallback counter = new CountingCallback(callback, items.size());

                double previousTarget = 0.0D;
                for(int index = 0; index < items.size(); ++index) {
                    Item item = items.get(index);
                    double position = getOuterSize(item);
                    final Double offset = this.offsets.get(index);
                    double target = 0.0D;
                    if(index == 0) {
                        target = offset;
                    } else {
                        Item previousItem = items.get(index - 1);
                        target = previousTarget + getFrameSize(previousItem) + offset;
                    }
                    previousTarget = target;

                    double delta = target - position;
                    if(delta == 0.0D) {
                        counter.onSuccess();
                    } else {
                        this.animateTo(item, position + delta, animated, counter);
                        settled = true;
                    }
                }
            }
        }

        return settled;
    }

    /**
     * Removes each child unanimated, settling after each removal, then adds them back in order.
     * This restores the addChild stacking and resets every offset to its default.
     */
    public final void rebuild() {
        final ArrayList<Item> items = new ArrayList<Item>(this.children);
        if(!items.isEmpty()) {
            Iterator<Item> iterator = items.iterator();

            while(iterator.hasNext()) {
                Item item = iterator.next();
                this.removeItem(item, false, (VoidCallback)null);
            }

            iterator = items.iterator();

            while(iterator.hasNext()) {
                Item item = iterator.next();
                this.addChild(item);
            }
        }
    }

    // Moves the items by the dragged distance, pushing neighbours along and updating the stored offsets.
    private void pushItems(Distance distance, boolean applyOvershoot, boolean animated, VoidCallback callback)
    {
        // An empty list or a zero distance along the axis moves nothing.
        final ArrayList<Item> items = new ArrayList<Item>(this.children);
        if(!items.isEmpty()) {
            double delta;
            if(isVertical()) {
                delta = distance.distanceY;
            } else {
                delta = distance.distanceX;
            }

            if(delta != 0.0D) {
                double shift = 0.0D;
                double overshoot = 0.0D;
                double[] positions = new double[items.size()];
                int index = 0;
                Item item;
                boolean isFirst;
                boolean isLast;
                double position;
                Double offset;
                double bound;
                double moved;
                Double nextOffset;
                double amount;
                // A positive delta moves items toward the end, so the loop runs from the last
                // item. That item may reach one spacing before the end margin, and each earlier
                // item one spacing before its successor's new position.
                if(delta > 0.0D) {
                    for(index = items.size() - 1; index >= 0; --index) {
                        item = items.get(index);
                        isFirst = index == 0;
                        isLast = index == items.size() - 1;
                        position = getOuterSize(item);
                        offset = this.offsets.get(index);
                        bound = 0.0D;
                        if(isLast) {
                            bound = getFrameSize(this) - this.getEndMargin();
                        } else {
                            bound = positions[index + 1];
                        }

                        bound -= this.spacing;
                        double target = Math.min(position + delta, bound);
                        if(isLast) {
                            overshoot = Math.max(target - bound, 0.0D);
                        }

                        moved = Math.max(target - position, 0.0D);
                        if(isFirst) {
                            // The first item records the rubber-band shift: half the delta left
                            // unabsorbed, capped at a tenth of getHeight(). A remaining delta of
                            // 30, a move of 10 and a height of 200 give min(10, 20) = 10.
                            shift = Math.min((delta - Math.max(moved, 0.0D)) / 2.0D, this.getHeight() * 0.1D);
                        }

                        double currentLimit = this.limit;
                        // An item whose offset is below limit absorbs up to limit - offset of its
                        // move, which lowers delta for the earlier items, never below zero.
                        if(offset.doubleValue() < currentLimit) {
                            amount = Math.min(currentLimit - offset.doubleValue(), moved);
                            delta = Math.max(delta - amount, 0.0D);
                        }

                        this.offsets.set(index, offset + moved);
                        if(!isLast) {
                            nextOffset = this.offsets.get(index + 1);
                            // This item's offset has grown by moved; the next item's offset
                            // shrinks by up to moved, down to -frameSize + spacing. A next offset
                            // of -20 with a floor of -32 and moved 15 becomes -32.
                            amount = -getFrameSize(item) + this.spacing;
                            if(nextOffset.doubleValue() > amount) {
                                amount = Math.min(nextOffset.doubleValue() - amount, moved);
                                nextOffset = nextOffset - amount;
                                this.offsets.set(index + 1, nextOffset);
                            }
                        }

                        positions[index] = position + moved;
                    }
                } else {
                    // A negative delta moves items toward the start, so the loop runs from the
                    // first item, which goes no further than the start margin. Each later item
                    // stays one spacing past its predecessor's new position.
                    for(index = 0; index < items.size(); ++index) {
                        item = items.get(index);
                        isFirst = index == 0;
                        isLast = index == items.size() - 1;
                        position = getOuterSize(item);
                        offset = this.offsets.get(index);
                        bound = 0.0D;
                        if(isFirst) {
                            bound = this.getStartMargin();
                        } else {
                            bound = positions[index - 1] + this.spacing;
                        }

                        double target = Math.max(position + delta, bound);
                        if(isFirst) {
                            overshoot = Math.min(target - bound, 0.0D);
                        }

                        moved = Math.min(target - position, 0.0D);
                        if(isLast) {
                            // The last item records the shift: half the unabsorbed delta, capped
                            // at minus a tenth of getHeight().
                            shift = Math.max((delta - Math.min(moved, 0.0D)) / 2.0D, -this.getHeight() * 0.1D);
                        }

                        if(!isLast) {
                            nextOffset = this.offsets.get(index + 1);
                            double currentLimit = this.limit;
                            // A next item whose offset is below limit absorbs up to limit -
                            // offset, shrinking the size of delta for the items after it.
                            if(nextOffset.doubleValue() < currentLimit) {
                                amount = Math.min(currentLimit - nextOffset.doubleValue(), -moved);
                                delta = Math.min(delta + amount, 0.0D);
                            }

                            this.offsets.set(index + 1, nextOffset - moved);
                        }

                        // This item's own offset shrinks by up to -moved, but not below the start
                        // margin for the first item, or below -frameSize + spacing of the previous
                        // item for the others.
                        if(isFirst) {
                            bound = this.getStartMargin();
                        } else {
                            bound = -getFrameSize(items.get(index - 1)) + this.spacing;
                        }

                        if(offset.doubleValue() > bound) {
                            amount = Math.min(offset.doubleValue() - bound, -moved);
                            offset = offset - amount;
                            this.offsets.set(index, offset);
                        }

                        positions[index] = position + moved;
                    }
                }

                // The shift moves positions only, not offsets, so settle can rebuild targets
                // without it.
                for(index = 0; index < items.size(); ++index) {
                    positions[index] = positions[index] + shift;
                }

                CountingCallback counter = new CountingCallback(callback, items.size());

                for(index = 0; index < items.size(); ++index) {
                    final Item child = items.get(index);
                    amount = positions[index];
                    if(applyOvershoot) {
                        amount += overshoot;
                    }

                    this.animateTo(child, amount, animated, counter);
                }
            }
        }

    }

}
