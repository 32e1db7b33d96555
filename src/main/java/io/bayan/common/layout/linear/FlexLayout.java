/*
 * Lays children out along one axis with a fixed gap, growing wrap-content children to share the
 * leftover space. Each bringToFront2 pass first fills any zero cross-axis size from the content
 * frame. It then splits children into start-packed and end-packed groups by their main-axis sizing
 * mode and sizes the flexible ones. Start children are placed forward from the leading inset and
 * end children backward from the trailing edge. The distribution field shifts the start group, an
 * overlap between the groups pushes the end group forward, and cross-axis position follows each
 * child's cross sizing mode.
 */
package io.bayan.common.layout.linear;

import com.google.common.collect.Lists;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.Item;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlexLayout extends OrientedLayout {
    /**
     * Gap placed between adjacent children, counted children.size() - 1 times in the free-space
     * sums.
     */
    protected double spacing = Units.scale(10.0d);
    /**
     * MODE_TWO moves the start group by half the leftover space and MODE_THREE by all of it; any
     * other value leaves it packed at the start.
     */
    protected int distribution = ModeFlags.MODE_ONE;

    public FlexLayout(ViewBounds orientation) {
        super(orientation);
    }

    public final double getSpacing() {
        return this.spacing;
    }

    public final void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public final void setDistribution(int distribution) {
        this.distribution = distribution;
    }

    /**
     * Reverses the children list in place; the next layout pass places children in the new order.
     */
    public final void reverseOrder() {
        Collections.reverse(this.children);
    }

    @Override
    public void bringToFront2() {
        super.bringToFront2();
        // A zero width or height on the layout skips the whole pass, so nothing is placed until
        // both are known.
        if (getWidth() != 0.0d && getHeight() != 0.0d) {
            for (Item subview : this.children) {
                // Only children with a zero cross-axis size are stretched: width in a vertical
                // layout, height otherwise. A BoundedView is measured against the content width
                // before its width is set.
                if (isVertical()) {
                    if (subview.getWidth() != 0.0d) {
                        continue;
                    } else if (subview instanceof BoundedView) {
                        ((BoundedView) subview).measure(getContentFrame().getWidth());
                        subview.setWidth(getContentFrame().getWidth());
                    } else {
                        subview.setWidth(getContentFrame().getWidth());
                    }
                } else if (subview.getHeight() != 0.0d) {
                    continue;
                } else {
                    subview.setHeight(getContentFrame().getHeight());
                }
            }
            List<Item> normal = new ArrayList<>();
            List<Item> reversed = new ArrayList<>();
            for (Item child2 : this.children) {
                // Children whose main-axis sizing mode is MODE_THREE are end-packed; every other
                // child flows from the start.
                if (child2.getSizingMode(this.orientation) == ModeFlags.MODE_THREE) {
                    reversed.add(child2);
                } else {
                    normal.add(child2);
                }
            }
            // offset is a cursor starting at the leading content inset; maxSize is the frame size
            // less the trailing inset and acts as the far limit.
            double offset = isVertical() ? getContentInsets().top : getContentInsets().left;
            double maxSize = getFrameSize(this) - (isVertical() ? getContentInsets().bottom : getContentInsets().right);
            List<Item> flexible = new ArrayList<>();
            double defaultSize = 0.0d;
            double childrenSize = 0.0d;
            // childrenSize sums current sizes plus margins; defaultSize uses getFixedSize for
            // wrap-content children instead, giving the baseline before they grow.
            for (Item subview2 : this.children) {
                childrenSize += (getFrameSize(subview2) + getMarginStart(subview2)) + getMarginEnd(subview2);
                if (subview2.isWrapContent()) {
                    flexible.add(subview2);
                    defaultSize += subview2.getFixedSize() + getMarginStart(subview2) + getMarginEnd(subview2);
                } else {
                    defaultSize += getFrameSize(subview2) + getMarginStart(subview2) + getMarginEnd(subview2);
                }
            }
            if (!flexible.isEmpty()) {
                double freeSpace = (maxSize - offset) - defaultSize;
                int i = this.children.size();
                double d = this.spacing;
                // Example: maxSize 300, offset 10, defaultSize 100, three children, spacing 10:
                // 300 - 10 - 100 = 190, minus 2 gaps of 10 leaves 170, so two flexible children
                // get floor(85) = 85 each.
                double freeSpace2 = freeSpace - (((double) (i - 1)) * d);
                if (freeSpace2 <= 0.0d) {
                    // With no room left, each flexible child falls back to its fixed size.
                    Logger.error("No enough space for flexible subviews!");
                    for (Item item : flexible) {
                        setItemPosition(item, item.getFixedSize());
                    }
                } else {
                    double averageSize = freeSpace2 / ((double) flexible.size());
                    for (Item item2 : flexible) {
                        // Shares are floored so their total never exceeds the free space;
                        // childrenSize is then recomputed from the new sizes.
                        setItemPosition(item2, Math.floor(averageSize));
                    }
                    childrenSize = 0.0d;
                    for (Item subview22 : this.children) {
                        childrenSize += (getFrameSize(subview22) + getMarginStart(subview22)) + getMarginEnd(subview22);
                    }
                }
            }
            double freeSpace3 = (maxSize - offset) - childrenSize;
            int children = this.children.size();
            double spacing = this.spacing;
            // extra is the main-axis space left after every child and gap; it is negative when the
            // children overflow.
            double extra = freeSpace3 - (((double) (children - 1)) * spacing);
            if (this.distribution == ModeFlags.MODE_TWO) {
                // With MODE_TWO, maxSize also drops by half of extra, so end-packed children move
                // inward by the same amount the start group moves forward.
                offset += extra / 2.0d;
                maxSize -= extra / 2.0d;
            } else if (this.distribution == ModeFlags.MODE_THREE) {
                offset += extra;
            }
            for (Item child3 : normal) {
                double startMargin = getMarginStart(child3);
                double endMargin = getMarginEnd(child3);
                MutablePoint neworigin = new MutablePoint(child3.getOrigin());
                if (isVertical()) {
                    neworigin.setY(startMargin + offset);
                } else {
                    neworigin.setX(startMargin + offset);
                }
                // The cursor moves past this child's start margin, size and end margin, plus one
                // spacing.
                double offset2 = (offset + startMargin) + (getFrameSize(child3) + endMargin);
                offset = offset2 + this.spacing;
                alignCrossAxis(child3, neworigin);
                child3.setOrigin(neworigin);
            }
            // End children are walked last-first so the final one sits against the trailing limit;
            // maxSize then steps back past each one and a spacing.
            for (Item endChild : Lists.reverse(reversed)) {
                double startMargin2 = getMarginStart(endChild);
                double endMargin2 = getMarginEnd(endChild);
                MutablePoint neworigin2 = new MutablePoint(endChild.getOrigin());
                if (isVertical()) {
                    neworigin2.setY((maxSize - endMargin2) - getFrameSize(endChild));
                } else {
                    neworigin2.setX((maxSize - endMargin2) - getFrameSize(endChild));
                }
                double offset3 = maxSize - (((startMargin2 + (getFrameSize(endChild) + endMargin2)) + this.spacing));
                alignCrossAxis(endChild, neworigin2);
                endChild.setOrigin(neworigin2);
                maxSize = offset3;
            }
            // After both passes offset carries one trailing spacing; if the start group runs past
            // the end group's start, every end child is shifted forward by the overlap and may
            // extend past the trailing edge.
            if (offset - this.spacing > maxSize) {
                Logger.debug("Overflow detected!");
                double maxOffset = (offset - maxSize) - this.spacing;
                for (Item subview23 : reversed) {
                    MutablePoint neworigin3 = new MutablePoint(subview23.getOrigin());
                    if (isVertical()) {
                        neworigin3.translateY(maxOffset);
                    } else {
                        neworigin3.translateX(maxOffset);
                    }
                    subview23.setOrigin(neworigin3);
                }
            }
        }
    }

    /**
     * Places the item on the cross axis by its cross sizing. MODE_ONE uses inset plus margin,
     * MODE_THREE the far edge less margin and inset, and other values leave the origin unchanged.
     */
    private void alignCrossAxis(Item item, MutablePoint neworigin) {
        ViewBounds cross;
        // The cross axis is the opposite of orientation; any orientation other than HORIZONTAL
        // gives a horizontal cross axis.
        if (this.orientation == ViewBounds.HORIZONTAL) {
            cross = ViewBounds.VERTICAL;
        } else {
            cross = ViewBounds.HORIZONTAL;
        }
        switch (item.getSizingMode(cross)) {
            case ModeFlags.MODE_ONE:
                if (isVertical()) {
                    neworigin.setX(getContentInsets().left + item.getMargins().left);
                    return;
                } else {
                    neworigin.setY(getContentInsets().top + item.getMargins().top);
                    return;
                }
            case ModeFlags.MODE_TWO:
                if (isVertical()) {
                    // The centered case uses the full width and ignores content insets and
                    // margins.
                    neworigin.setX((getWidth() - item.getWidth()) / 2.0d);
                    return;
                } else {
                    neworigin.setY((getHeight() - item.getHeight()) / 2.0d);
                    return;
                }
            case ModeFlags.MODE_THREE:
                if (isVertical()) {
                    neworigin.setX(((getWidth() - item.getMargins().right) - item.getWidth()) - getContentInsets().right);
                    return;
                } else {
                    neworigin.setY(((getHeight() - item.getMargins().bottom) - item.getHeight()) - getContentInsets().bottom);
                    return;
                }
            default:
                return;
        }
    }
}
