/*
 * A base frame for a run of content blocks drawn by a content view, with an optional overlay item
 * whose origin is folded into every position it reports or accepts. Getters add the overlay's
 * offset and setters and animations subtract it, so callers see positions shifted by the overlay
 * while the frame stores its own raw position. Subclasses supply performLayout, which sizes the
 * frame and renders. Size and index changes are stored here and passed on to the content view.
 */
package io.bayan.quran.view.content;

import io.bayan.common.hittest.Placement;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.util.ListUtils;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.content.block.BookStartBlock;
import io.bayan.quran.content.block.ContentBlock;
import io.bayan.quran.entity.Page;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentBlockView extends Frame {

    /**
     * Blocks shown by this view, in order; the first decides the page and isFirst, the last
     * decides isLast.
     */
    protected List<ContentBlock> blocks = new ArrayList<>();
    protected double scale;
    protected Size size;
    protected int pageIndex;
    /**
     * When set, its origin offsets every position read or written through the left, top and layout
     * methods; when null, positions pass through unchanged.
     */
    protected Item overlay;

    public ContentBlockView(ContentView view) {
        super(view);
    }

    public final double getLeft() {
        double left = super.getX();
        // Example: frame x 100 with overlay x 20 reads as 120, and setLeft(120) stores 100 again,
        // so get and set round-trip.
        return overlay != null ? left + overlay.getX() : left;
    }

    public final void setLeft(double left) {
        super.setX(overlay != null ? left - overlay.getX() : left);
    }

    public final double getTop() {
        double top = super.getY();
        return overlay != null ? top + overlay.getY() : top;
    }

    public final void setTop(double top) {
        super.setY(overlay != null ? top - overlay.getY() : top);
    }

    public final void setLayoutBoundsFor(Point2 point) {
        if (overlay != null) {
            // Turned into its mutable form so the overlay origin can be subtracted before it
            // becomes the frame origin.
            point = point.toMutable();
            ((MutablePoint) point).subtract(overlay.getBoundsRect().getOrigin());
        }

        super.setOrigin(point);
    }

    /**
     * Takes the same overlay offset as setLayoutBoundsFor, then hands the point, delay and
     * callback to the animated origin change instead of setting it at once.
     */
    public final void drawLayoutFor(Point2 point, long delay, VoidCallback callback) {
        if (overlay != null) {
            point = point.toMutable();
            ((MutablePoint) point).subtract(overlay.getBoundsRect().getOrigin());
        }

        super.animateOrigin(point, delay, callback);
    }

    public final Bounds getLayoutBounds() {
        Bounds bounds = super.getBoundsRect();
        if (overlay != null) {
            // The inverse of setLayoutBounds: the overlay origin is added back to the frame's own
            // bounds.
            bounds = bounds.toMutable();
            ((MutableContentBox) bounds).getMutableOrigin().add(overlay.getBoundsRect().getOrigin());
        }
        return bounds;
    }

    public final void setLayoutBounds(Bounds bounds) {
        if (overlay != null) {
            bounds = bounds.toMutable();
            ((MutableContentBox) bounds).getMutableOrigin().subtract(overlay.getBoundsRect().getOrigin());
        }

        super.setFrame(bounds);
    }

    /**
     * Same offset as setLayoutBounds, but the frame change is animated with the given delay and
     * callback.
     */
    public final void drawLayout(Bounds bounds, long delay, VoidCallback callback) {
        if (overlay != null) {
            bounds = bounds.toMutable();
            ((MutableContentBox) bounds).getMutableOrigin().subtract(overlay.getBoundsRect().getOrigin());
        }

        super.animateFrame(bounds, delay, callback);
    }

    public final void setOverlay(Item overlay) {
        this.overlay = overlay;
    }

    public final List<ContentBlock> getBlocks() {
        return blocks;
    }

    public final void setBlocks(List<ContentBlock> blocks) {
        this.blocks = blocks;
    }

    public final double getScale() {
        return scale;
    }

    public final void setScale(double scale) {
        this.scale = scale;
    }

    /**
     * Not final: subclasses override it, and some do not call it, so the size field and the view's
     * size stay unset there.
     */
    public void setSize(Size size) {
        this.size = size;
        getContentView().setSize(size);
    }

    public final void setIndex(int index) {
        this.pageIndex = index;
        getContentView().setIndex(index);
    }

    public Page getPage() {
        // The page comes from the first block alone.
        return ListUtils.first(blocks).getPage();
    }

    /**
     * False when either view or either page is null; otherwise Page.equals decides.
     */
    public boolean isSamePage(ContentBlockView item) {
        return item != null
                && item.getPage() != null
                && getPage() != null
                && getPage().equals(item.getPage());
    }

    /**
     * Default: nothing is hit; subclasses that hold a layout override this.
     */
    public Placement hitTest(Point2 point) {
        return null;
    }

    public Scene getContent() {
        return getContentView();
    }

    public ContentView getContentView() {
        return (ContentView) super.getView();
    }

    /**
     * Lays the blocks out in the view, sets the height and draws; the callback hears when the
     * drawing is done or failed.
     */
    public abstract void performLayout(VoidCallback callback);

    public final boolean isFirst() {
        ContentBlock block = ListUtils.first(blocks);
        // instanceof is false for null, so a null first block gives false.
        return block instanceof BookStartBlock;
    }

    public final boolean isLast() {
        ContentBlock block = ListUtils.last(blocks);
        // A null last block counts as not the end of the book.
        return block == null ? false : block.isEndOfBook();
    }

    public final void refresh() {
        getContentView().refresh();
    }
}
