package io.bayan.common.layout;

import com.google.common.base.Strings;
import com.google.j2objc.annotations.Weak;

import io.bayan.common.device.DeviceType;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.event2.Phase;
import io.bayan.common.event2.SizeEvent;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Corner;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.geometry.MutablePoint;
import io.bayan.common.geometry.MutableSize;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.Expandable;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.ItemGroup;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.text.FlagSet;
import io.bayan.common.text.SingleFlag;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Represents a {@code Frame} which may have its corners modified.
 */
public class Frame implements Item {
    protected final Scene view;
    protected List<Item> children;

    protected MutableContentBox frame;

    protected Insets margins;
    protected Insets insets;

    protected int horizontalSizing;
    protected int verticalSizing;
    protected boolean wrapContent;
    protected double fixedSize;
    protected Item host;
    protected Color2 cursor;
    protected double alpha;
    protected boolean touchable;
    /**
     * The {@link Corner}s to round when drawing this {@code Frame}.
     */
    protected EnumSet<Corner> cornerFlags;
    protected Color2 borderStyle;

    protected double borderWidth;

    protected double shadowSize;

    /** Will only be false if we are disabled and touch events are not delivered. */
    protected boolean enabled;
    protected boolean mHidden;
    /**
     * This {@code Frame} has a corner radius we should honor.
     */
    protected double cornerRadius;
    protected boolean changed;
    @Weak
    protected Item parent;
    protected String mTitle;
    protected int mTag;
    protected int layerMode;

    protected Map<EventKey, Set<ItemFilter>> listeners;

    public Frame() {
        this(ThemeFactory.getSceneFactory());
    }

    public Frame(Scene view) {
        this.view = view;
        // The view gets its back-reference to this frame before children, bounds and insets exist,
        // so it sees a frame that is not yet set up.
        if (this.view instanceof FrameItem) {
            ((FrameItem) this.view).setFrame(this);
        }
        children = new ArrayList<>();

        frame = new MutableContentBox();
        // The starting size comes from the view, not from any bounds passed in.
        frame.setSize(this.view.getDefaultWidth(), this.view.getDefaultHeight());

        margins = new Insets();
        insets = new Insets();

        horizontalSizing = ModeFlags.MODE_ONE;
        verticalSizing = ModeFlags.MODE_ONE;

        this.cornerFlags = EnumSet.noneOf(Corner.class);
        this.borderStyle = Color2.TRANSPARENT;
        this.borderWidth = 0;
        this.shadowSize = 0;

        this.cursor = this.view.getBackgroundColor();

        // Fields start at Java defaults, so setAlpha(1) and setEnabled(true) differ from 0 and
        // false and reach the view. setHidden(false) and setTouchable(false) match the defaults
        // and never call the view here.
        setAlpha(1);
        setEnabled(true);

        setHidden(false);
        setTouchable(false);

        this.layerMode = ComponentStates.STATE_IDLE;

        // Notify that we probably should lay children out
        this.view.addEventListener(EventType.SIZE_CHANGE);
    }

    // ************************************ BEGIN GETTER AND SETTERS ONLY ARE BELOW ************************************

    @Override
    public Scene getView() {
        return view;
    }

    @Override
    public final String getTitle() {
        return mTitle;
    }

    public final void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public final Item getParent() {
        return parent;
    }

    /**
     * Find the "root" of the tree above this one.
     *
     * @return The topmost ancestor of this {@code Item}, or {@code this} if it has no parent.
     */
    public final Item getRoot() {
        Item child = this, parent = this.parent;
        if (parent != null) {
            while (parent.getParent() != null) {
                parent = parent.getParent();
            }
            child = parent;
        }
        return child;
    }

    public List<Item> getChildren() {
        return children;
    }

    /**
     * Test to see if {@code Item} is a child of {@code this}.
     *
     * @param Frame The sub-{@code Frame}
     * @return True if {@code Frame} is a direct child of {@code this}.
     */
    public final boolean hasChild(Item Frame) {
        return children.contains(Frame);
    }

    /**
     * Add an {@link Item} {@code item} as a child of this {@code Item}. The
     * child will be added to the end of the child list.
     *
     * @param item The {@link Item} to be added.
     */
    @Override
    public void addChild(Item item) {
        // Null and already-present items are ignored. Only a Frame child gets its parent field
        // set; other Item types keep whatever parent they track themselves.
        if ((item != null) && (!hasChild(item))) {
            if (item instanceof Frame) {
                ((Frame)item).parent = this;
            }
            children.add(item);
            view.attachToScene(item.getView());
        }
    }

    /**
     * Add a {@link Item} as a child at the front of this {@code Item}. The
     * child will be added to the beginning of the child list.
     *
     * @param Frame The {@link Item} to be added.
     */
    protected final void insertChild(Item Frame) {
        // Same rules as addChild, but the item goes to index 0 of the child list.
        if ((Frame != null) && (!hasChild(Frame))) {
            if (Frame instanceof Frame) {
                ((Frame)Frame).parent = this;
            }
            children.add(0, Frame);
            view.attachToScene(Frame.getView());
        }
    }

    /**
     * Remove the given {@link Item} as a child of this {@code Item}.
     *
     * @param child
     *            Remove a {@link Item} as a child.
     */
    @Override
    public void removeChild(Item child) {
        // The parent link is cleared only for a Frame that was really in the list. The view
        // removal below runs for any non-null argument.
        if ((child != null) && (hasChild(child))) {
            if (child instanceof Frame) {
                ((Frame)child).parent = null;
            }
        }
        children.remove(child);
        if (child != null) {
            view.detachFromScene(child.getView());
        }
    }

    /**
     * Remove {@code this} from its {@link #getParent()}.
     */
    public final void removeFromParent() {
        Item parent = this.parent;
        // A detached frame is left unchanged.
        if (parent != null) {
            parent.removeChild(this);
        }
    }

    public final void setTouchable(boolean touchable) {
        if (touchable != this.touchable) {
            this.touchable = touchable;
            this.view.setClipping(touchable);
        }
    }

    public final boolean isTouchable() {
        return this.touchable;
    }

    public final void moveToBack() {
        view.moveToBack();
    }

    @Override
    public final void bringToFront() {
        this.view.bringToFront();
    }

    /**
     * Get the {@code Bounds} associated with {@code this}. (includes the offset)
     *
     * @return The frame.
     */
    @Override
    public Bounds getBoundsRect() {
        return frame;
    }

    /**
     * Obtain a {@code Bounds} rectangle for {@code this} relative to {@code other}'s coordinate space.
     *
     * @param other Other {@code Item}
     * @return The frame relative to {@code other}'s coordinate space.
     */
    public final Bounds getFrameRelativeTo(Item other) {
        // Both origins are taken to screen space and subtracted, so any distance in the tree
        // works; the size is this frame's own.
        Point2 ptTemp = toRelativeOrigin(other, Point2.ORIGIN);
        return new Bounds(ptTemp.getX(), ptTemp.getY(), frame.getWidth(), frame.getHeight());
    }

    /**
     * Set the {@code Frame} for {@code this}. This will override any origin
     * information that may exist, as it sets both the location and the size.
     *
     * @param frame
     *            The {@code Bounds} to set, should be in parent's coordinate
     *            system.
     */
    @Override
    public void setFrame(final Bounds frame) {
        Bounds r = this.frame;
        // changed stays false until the first positioning call, so that first call always reaches
        // the view, even with bounds equal to the current ones. After that, equal bounds are
        // skipped.
        if (!this.changed || !r.equals(frame)) {
            this.changed = true;

            // Must be computed before this.frame.set, because r is the same object and would
            // compare equal afterwards.
            final boolean resized = !r.getSize().equals(frame.getSize());

            this.frame.set(frame);

            this.view.applyFrame(frame);

            // A pure move does not request a layout; only a size change does.
            if (resized) {
                bringToFront2();
            }
        }
    }

    @Override
    public void animateFrame(final Bounds frame, long duration, final VoidCallback callback) {
        Bounds r = this.frame;
        // When the bounds are unchanged nothing runs, and callback is not invoked.
        if (!this.changed || !r.equals(frame)) {
            this.changed = true;

            final boolean resized = !r.getSize().equals(frame.getSize());

            // The model takes the target bounds at once, so getters report the end state while the
            // animation is still running.
            this.frame.set(frame);

            // On error the layout request and the caller's callback are both skipped.
            this.view.animateFrame(frame, duration, new VoidCallback() {
                @Override
                public void onError(Exception e) {
                    // Ignore
                }

                @Override
                public void onSuccess() {
                    if (resized) {
                        bringToFront2();
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * Obtain a {@code Bounds} rectangle that can be used to describe the size of this {@code Item} but with the origin
     * at {@code 0,0}.
     *
     * @return Returns a rectangle with origin at zero and a size that corresponds to this {@code Item}'s size.
     */
    public final Bounds getSizeRect() {
        return new Bounds(0f, 0f, frame.getWidth(), frame.getHeight());
    }

    @Override
    public final Bounds getContentFrame() {
        // No clamping: frame 100 x 50 with insets of 10 on each side gives (10, 10, 80, 30), and
        // insets wider than the frame give a negative width.
        return new Bounds(
                this.insets.left,
                this.insets.top,
                this.frame.getWidth() - this.insets.getHorizontalSpan(),
                this.frame.getHeight() - this.insets.getVerticalSpan());
    }

    @Override
    final public Insets getContentInsets() {
        return this.insets;
    }

    /**
     * @param insets content insets for this Frame
     */
    @Override
    public final void setContentInsets(Insets insets) {
        // The Insets object is kept by reference, and a change triggers a layout request.
        if (this.insets == null || !this.insets.equals(insets)) {
            this.insets = insets;
            bringToFront2();
        }
    }

    /**
     * Obtain the size of our contents, meaning the children bounds grown by the content insets.
     *
     * @return The contents size.
     */
    public Size getContentSize() {
        // Children spanning 80 x 30 with insets of 10 on each side give 100 x 50. With no children
        // the base is this frame's own size, so the insets are added on top of it.
        MutableSize bounds = getChildrenBounds().toMutable();
        bounds.setWidth(bounds.getWidth() + this.insets.getHorizontalSpan());
        bounds.setHeight(bounds.getHeight() + this.insets.getVerticalSpan());
        return bounds;
    }

    /**
     * Obtain the overall size of our contents. If there are no contents, then we just return our
     * container size. Otherwise the union area of our visible {@code Frame} children is used.
     */
    @Override
    public Size getChildrenBounds() {
        Size bounds;
        // Only the size of the union is returned. The union starts at the first visible child, not
        // at 0,0, so its offset is dropped.
        if (ListUtils.isEmpty(this.children)) {
            bounds = getBoundsRect().getSize();
        } else {
            boolean first = true;

            // If every child is hidden or not a Frame, the result is the size of Bounds.ZERO.
            Bounds union = Bounds.ZERO;

            for (Item child : this.children) {
                if (child instanceof Frame && !child.isHidden()) {
                    Frame f = (Frame)child;
                    // A child's extent is its origin plus its content size, which recurses into
                    // its own children, not its frame size.
                    Bounds frame = new Bounds(f.getBoundsRect().getOrigin(), f.getContentSize());
                    Insets margins = child.getMargins();
                    // Flex layouts account for the children's margins
                    if (this instanceof FlexLayout) {
                        frame = new Bounds(frame.getX() - margins.left,
                                frame.getY() - margins.top,
                                frame.getWidth() + margins.getHorizontalSpan(),
                                frame.getHeight() + margins.getVerticalSpan());
                    }
                    if (first) {
                        first = false;
                        union = frame;
                    } else {
                        double minX = union.getX();
                        double minY = union.getY();
                        double frameMinX = frame.getX();
                        double frameMinY = frame.getY();
                        double maxX = minX + union.getWidth();
                        double maxY = minY + union.getHeight();
                        double frameMaxX = frame.getWidth() + frameMinX;
                        double frameMaxY = frame.getHeight() + frameMinY;

                        // Children at (0, 0, 50, 20) and (30, 10, 40, 40) give a union of (0, 0,
                        // 70, 50).
                        minX = minX > frameMinX ? frameMinX : minX;
                        minY = minY > frameMinY ? frameMinY : minY;
                        maxX = maxX < frameMaxX ? frameMaxX : maxX;
                        maxY = maxY < frameMaxY ? frameMaxY : maxY;

                        union = new Bounds(minX, minY, maxX - minX, maxY - minY);
                    }
                }
            }
            bounds = union.getSize();
        }
        return bounds;
    }

    @Override
    public final Insets getMargins() {
        return margins;
    }

    public final void setMargins(Insets margins) {
        this.margins = margins;
    }

    public final void setHorizontalSizing(int mode) {
        this.horizontalSizing = mode;
    }

    public final void setVerticalSizing(int mode) {
        this.verticalSizing = mode;
    }

    /**
     * Return the sizing mode of this {@code Item} for the given dimension.
     *
     * @param dimension A value of either HORIZONTAL or VERTICAL that describes
     *            the dimension we're interested in.
     * @return The mode value for this dimension.
     */
    @Override
    public final int getSizingMode(final ViewBounds dimension) {
        return dimension == ViewBounds.HORIZONTAL ? this.horizontalSizing : this.verticalSizing;
    }

    /**
     * Indicates whether this item should wrap its contents rather than honor a specific size that may be set.
     *
     * @return True if we wrap our contents
     */
    @Override
    public final boolean isWrapContent() {
        return this.wrapContent;
    }

    /**
     * @return The fixed size of this {@code Frame}.
     */
    @Override
    public final double getFixedSize() {
        return this.fixedSize;
    }

    /**
     * Sets whether the {@code Frame} wraps its contents and resets its fixed size to {@code 0}.
     *
     * @param wrap {@code true} to wrap content.
     */
    public final void setWrapContent(boolean wrap) {
        // Wrapping and a fixed size exclude each other, so turning wrap on or off clears the fixed
        // size.
        this.wrapContent = wrap;
        this.fixedSize = 0;
    }

    @Override
    public final Point2 getOrigin() {
        return getBoundsRect().getOrigin();
    }

    @Override
    public void setOrigin(final Point2 origin) {
        // Same first-call rule as setFrame. Moving the origin never requests a layout.
        if (!this.changed || !this.frame.getMutableOrigin().equals(origin)) {
            this.changed = true;
            this.frame.setOrigin(origin);
            this.view.setPosition(origin);
        }
    }

    @Override
    public final void animateOrigin(Point2 origin, long duration) {
        animateOrigin(origin, duration, null);
    }

    @Override
    public void animateOrigin(Point2 origin, long duration, final VoidCallback callback) {
        // Unlike animateFrame, an unchanged origin still runs the callback, synchronously.
        if (!this.changed || !this.frame.getMutableOrigin().equals(origin)) {
            this.changed = true;
            this.frame.setOrigin(origin);
            this.view.animatePosition(origin, duration, callback);
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    @Override
    public double getX() {
        return this.frame.getX();
    }

    @Override
    public void setX(final double x) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0.
        if (!this.changed || Double.compare(getX(), x) != 0) {
            this.changed = true;
            this.frame.setOriginX(x);
            this.view.setPositionX(x);
        }
    }

    @Override
    public double getY() {
        return this.frame.getY();
    }

    /**
     * Obtain the Y position against another item anywhere in the hierarchy.
     *
     * @param otherItem The item to relate to
     * @return The distance from {@code otherItem}'s point.
     */
    public final double getYRelativeTo(Item otherItem) {
        return toRelativeOrigin(otherItem, Point2.ORIGIN).getY();
    }

    @Override
    public void setY(final double y) {
        if (!this.changed || Double.compare(getY(), y) != 0) {
            this.changed = true;
            this.frame.setOriginY(y);
            this.view.setPositionY(y);
        }
    }

    @Override
    public final double getWidth() {
        return this.frame.getWidth();
    }

    @Override
    public final void setWidth(final double width) {
        // Width and height setters ignore the changed flag and compare only against the current
        // value.
        if (Double.compare(this.frame.getWidth(), width) != 0) {
            this.frame.setWidth(width);
            this.view.setWidth(width);

            bringToFront2();
        }
    }

    @Override
    public final double getHeight() {
        return this.frame.getHeight();
    }

    @Override
    public final void setHeight(final double height) {
        if (Double.compare(this.frame.getHeight(), height) != 0) {
            this.frame.setHeight(height);
            this.view.setHeight(height);

            bringToFront2();
        }
    }

    /**
     * Obtain the current size of this {@code Item}.
     *
     * @return The current size.
     */
    public final Size getSize() {
        return this.frame.getMutableSize();
    }

    /**
     * Set the size of this {@code Item}.
     *
     * @param width The new width for {@code this}.
     * @param height The new height for {@code this}.
     */
    @Override
    public final void setSize(final double width, final double height) {
        setSizeValue(new Size(width, height));
    }

    @Override
    public final void setSizeValue(final Size size) {
        // Every size path ends in bringToFront2, which requests a layout from the view.
        if (!this.frame.getMutableSize().equals(size)) {
            this.frame.setSize(size);
            this.view.setSize(size);
            bringToFront2();
        }
    }

    public final Point2 getAnchorPoint() {
        return this.frame.getCenter();
    }

    public final void setAnchorPoint(Point2 pt) {
        if (!this.frame.getCenter().equals(pt)) {
            // centerAt moves the origin and keeps the size, so only the origin is pushed to the
            // view. The changed flag is not touched.
            this.frame.centerAt(pt);
            this.view.setPosition(this.frame.getMutableOrigin());
        }
    }

    /**
     * Set the Z elevation for this {@code Frame}.
     *
     * @param elevation The Z elevation.
     */
    public final void setElevation(final double elevation) {
        this.view.setScale(elevation);
    }

    public final void animateElevation(double el, long duration) {
        animateElevationWith(el, duration, (VoidCallback) null);
    }

    public final void animateElevationWith(double el, long duration, final VoidCallback callback) {
        this.view.animateScale(el, duration, callback);
    }

    /**
     * Set the corner flags and radius of this {@code Frame}, to provide rounded corners if desired.
     *
     * @param radius      The corner radius. May be {@code 0} to disable rounded corners.
     * @param cornerFlags An {@link EnumSet} containing the {@link Corner corners},
     *                    that should be rounded.
     */
    public final void setCorners(double radius, EnumSet<Corner> cornerFlags) {
        // The set is stored by reference, and the view is told to update even when nothing
        // differs.
        this.cornerFlags = cornerFlags;
        this.cornerRadius = radius;
        // Notify the view that we changed the radius
        this.view.refreshCorners();
    }

    /**
     * Convert a point relative to this {@code Item}'s origin to a relative origin
     * for the {@code otherItem}.
     *
     * @param pt The {@link Point2} to be transformed, relative to this
     *            {@code Item}.
     * @param otherItem The {@code Item} to converted to.
     * @return The converted point.
     */
    public final Point2 toRelativeOrigin(Item otherItem, Point2 pt) {
        // Example: this at screen (100, 50), other at (20, 10), pt (5, 5) gives (85, 45).
        Point2 myLocation = toScreenOrigin(Point2.ORIGIN);
        Point2 otherLocation = otherItem.toScreenOrigin(Point2.ORIGIN);
        MutablePoint newPt = pt.toMutable();
        newPt.add(myLocation);
        newPt.subtract(otherLocation);

        return newPt;
    }

    /**
     * Convert a frame relative to this {@code Item} to a frame
     * relative to {@code otherItem}.
     *
     * @return The converted frame, or {@code null} if {@code rect} is {@code null}.
     */
    public final Bounds toRelativeFrame(Item otherItem, Bounds rect) {
        Bounds newRect = null;
        if (rect != null) {
            // Only the origin is converted; the size is carried over unchanged.
            Point2 pt = toRelativeOrigin(otherItem, rect.getOrigin());
            if (pt != null) {
                newRect = new Bounds(pt, rect.getSize());
            }
        }
        return newRect;
    }

    /**
     * Get the point in screen coordinates for a point relative to {@code this}.
     *
     * @param pt The relative point to translate.
     * @return The point in absolute screen coordinates.
     */
    @Override
    public Point2 toScreenOrigin(final Point2 pt) {
        Point2 retPt;
        // Each level adds its own origin and defers to its parent. Only at the root does the view
        // interpret the point, so the root's origin is applied by the view, not by this field.
        if (this.parent != null) {
            MutablePoint newPt = pt.toMutable();
            newPt.add(this.frame.getMutableOrigin());
            retPt = this.parent.toScreenOrigin(newPt);
        } else {
            retPt = this.view.toAbsolutePosition(pt);
        }
        return retPt;
    }

    @Override
    public void bringToFront2() {
        view.onFrameUpdated();
    }

    public void attachCallback(final VoidCallback callback) {
        this.view.notifyWhenReady(callback);
    }

    /**
     * The pointer style associated with this {@code Item}.
     *
     * @return The cursor value.
     */
    public final Color2 getCursor() {
        return this.cursor;
    }

    @Override
    public final void setCursor(final Color2 cursor) {
        // cursor must not be null, since equals is called on it.
        if (!cursor.equals(this.cursor)) {
            this.cursor = cursor;
            this.view.onBackgroundChanged(cursor);
        }
    }

    public final double getAlpha() {
        return this.alpha;
    }

    @Override
    public final void setAlpha(final double alpha) {
        if (Double.compare(this.alpha, alpha) != 0) {
            this.alpha = alpha;
            this.view.setAlpha(alpha);
        }
    }

    @Override
    public final void animateAlpha(final double alpha, long duration) {
        animateAlphaWith(alpha, duration, (FinishCallback) null);
    }

    @Override
    public final void animateAlphaWith(final double alpha, final long duration, final FinishCallback call) {
        // An unchanged alpha finishes synchronously. Otherwise the stored alpha jumps to the
        // target before the animation runs.
        if (Double.compare(this.alpha, alpha) == 0) {
            if (call != null) {
                call.onFinish();
            }
        } else {
            this.alpha = alpha;
            this.view.animateAlpha(alpha, duration, call);
        }
    }

    /**
     * Enable or disable this {@code Frame}. While disabled, tap, double tap, drag and long press
     * events are consumed without being delivered to listeners.
     *
     * @param enabled Becoming enabled if {@code true} or disabled if {@code false}.
     */
    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            getView().setEnabled(enabled);
        }
    }

    @Override
    public final boolean isHidden() {
        return this.mHidden;
    }

    @Override
    public final void setHidden(final boolean hidden) {
        if (this.mHidden != hidden) {
            this.mHidden = hidden;
            this.view.setHidden(hidden);
        }
    }

    public final EnumSet<Corner> getCornerFlags() {
        return cornerFlags;
    }

    public final double getCornerRadius() {
        return cornerRadius;
    }

    public final int getLayerMode() {
        return layerMode;
    }

    @Override
    public final void setLayerMode(int layerMode) {
        this.layerMode = layerMode;
    }

    public final void setCornerRadius(double cornerRadius) {
        this.setCorners(cornerRadius, Corner.ALL_CORNERS);
    }

    public final double getBorderWidth() {
        return this.borderWidth;
    }

    public final void setBorderWidth(double width) {
        // Approximate comparison, so tiny floating-point differences do not trigger a border
        // update.
        if (!MathUtils.equalsApprox(this.borderWidth, width)) {
            this.borderWidth = width;
            // Notify the view that we changed the border
            this.view.refreshBorder();
        }
    }

    public final Color2 getBorderStyle() {
        return this.borderStyle;
    }

    public final void setBorderStyle(Color2 style) {
        if (!this.borderStyle.equals(style)) {
            this.borderStyle = style;
            // Notify the view that we changed the border
            this.view.refreshBorder();
        }
    }

    public final double getShadowSize() {
        return shadowSize;
    }

    /**
     * Set the size of the shadow for this {@code Frame}.
     *
     * @param size The size of the shadow.
     */
    public final void setShadowSize(double size) {
        // No equality check: every call notifies the view.
        shadowSize = size;
        // Notify the view that we changed the shadow
        this.view.applyElevation();
    }

    @Override
    public final int getTag() {
        return mTag;
    }

    public final void setTag(int tag) {
        mTag = tag;
        this.view.setViewTag(tag);
    }

    /**
     * Does nothing by default; subtypes may override.
     */
    @Override
    public void onChanged() {
    }

    /**
     * Wrap the view's content within {@code bounds} in an {@link ItemGroup}.
     *
     * @param bounds initial frame to wrap.
     * @return The {@link ItemGroup}.
     */
    public final ItemGroup wrapInRef(Bounds bounds) {
        Expandable ref = view.createSnapshot(bounds);
        return new ItemGroup(ref);
    }

    /**
     * Create a child node from a new view made by this {@code Frame}'s view.
     *
     * @param docked The string passed on to the view.
     * @param bounds The bounds of the node to create.
     * @return The child node.
     */
    public final Item createChildView(Bounds bounds, String docked) {
        Scene nativeView = view.createSnapshotView(bounds, docked);
        // The new frame is not added to this frame's child list; the caller must add it. Its
        // constructor also links it to the new view if that view is a FrameItem.
        Frame childFrame = new Frame(nativeView);
        return childFrame;
    }

    /**
     * Obtain the {@link Item} that is "hosting" us, i.e. the {@code Item} that presented us.
     *
     * @return The hosting {@link Item}, or {@code null}.
     */
    @Override
    public final Item getHost() {
        return this.host;
    }

    protected final void setHost(Item v) {
        this.host = v;
    }

    /**
     * Present a child of this {@code Item}.
     *
     * @param child The child {@link Item}.
     * @param kind The {@code Kind} of the {@code Item}. This may affect the
     *            size and animation.
     * @param onDismiss A callback that will be run when the child item has
     *            dismissed.
     */
    public final void addChildAnimated(Item child, int kind, ItemListener onDismiss) {
        addChildAnimatedWithOptions(child, null, kind, onDismiss);
    }

    /**
     * Present a child {@code Item} with more control over the presentation.
     *
     * @param child The child {@link Item}.
     * @param group The {@link Group} to use for presentation, or
     *            {@code null} to get the default populated group. If the
     *            title or selected item are not set, then
     *            values will be obtained from the child and
     *            {@link #createDismissHandler(Item)} respectively.
     * @param kind The {@code Kind} of the {@code Item}. This may affect the
     *            size and animation.
     * @param onDismiss A callback that will be run when the child item has
     *            dismissed.
     */
    public final void addChildAnimatedWithOptions(final Item child,
                                                  Group group,
                                                  int kind,
                                                  final ItemListener onDismiss) {
        // The host is set before presenting, so dispatchChildEvent forwards this child's events.
        if (child instanceof Frame) {
            ((Frame)child).setHost(this);
        }

        boolean animate = false;

        final Group decorator = prepareGroup(group, child, true);

        // Need to determine a size based on the type of "dialog"
        // we're spinning up
        Size areaSize = ServiceRegistry.services.getDeviceInfo().getScreenSize();
        switch (kind) {
            case ItemKind.FIRST:
                break;
            case ItemKind.SECOND:
                DeviceType type = ServiceRegistry.services.getDeviceInfo().getType();

                if (type == DeviceType.HANDSET) {
                    // Full screen on phones
                    double width = areaSize.getWidth();
                    double height = areaSize.getHeight();
                    child.setFrame(new Bounds(0, 0, width, height));
                    animate = true;
                } else {
                    // Non-handsets get 70% of the screen in each dimension, capped at
                    // Units.scale(500). A 600 x 400 screen gives 420 x 280 when the cap is larger
                    // than both.
                    double width = Math.min(areaSize.getWidth() * 0.70, Units.scale(500));
                    double height = Math.min(areaSize.getHeight() * 0.70, Units.scale(500));
                    child.setFrame(new Bounds(0, 0, width, height));
                }

                break;
            case ItemKind.THIRD:
                double width = areaSize.getWidth();
                double height = areaSize.getHeight();
                child.setFrame(new Bounds(0, 0, width, height));
                animate = true;
                break;
        }

        // The layer mode stays PRESENTING until the dismissal callback resets it to IDLE.
        child.setLayerMode(ComponentStates.STATE_PRESENTING);
        this.view.performTransition(child.getView(), decorator, animate, new ItemListener() {
            @Override
            public final void onItemEvent(Item item, boolean accepted, Object userData) {
                // The caller's callback runs first, so inside it the item still has its host and
                // PRESENTING mode.
                if (onDismiss != null) {
                    onDismiss.onItemEvent(item, accepted, userData);
                }
                // Remove the host reference
                if (item instanceof Frame) {
                    ((Frame)item).setHost(null);
                }
                item.setLayerMode(ComponentStates.STATE_IDLE);
            }
        });
    }

    /**
     * Fill in a {@link Group} for presenting {@code envelope}. A missing group is created, and
     * a missing title or selected item is taken from {@code envelope}.
     *
     * @param group The incoming group or {@code null} to create one.
     * @param envelope The item being presented.
     * @param allocRequired Unused.
     * @return The group to use.
     */
    private Group prepareGroup(Group group, Item envelope, boolean allocRequired) {
        // A group passed in is changed in place; only a missing title or a missing selected item
        // is filled.
        if (group == null) {
            group = new Group(envelope.getTitle());
            group.setSelectedItem(createDismissHandler(envelope));
        } else {
            if (Strings.isNullOrEmpty(group.mTitle)) {
                group.mTitle = envelope.getTitle();
            }
            if (group.selectedItem == null) {
                group.setSelectedItem(createDismissHandler(envelope));
            }
        }
        return group;
    }

    private TouchHandler createDismissHandler(final Item myChild) {
        TouchHandler selectedItem = new TouchHandler(
                ServiceRegistry.services.getTextFormatter().getEntry(FlagSet.FIRST),
                ServiceRegistry.services.getTextFormatter().getFontById(SingleFlag.SINGLE));
        // A tap asks the host to dismiss the child
        selectedItem.subscribe(TouchHandler.GestureType.TAP, new EventBus.Handler2() {
            @Override
            public final boolean handle(EventBus event) {
                // Relies on the child's host, which is set only while the child is presented.
                // Returning true consumes the tap.
                myChild.getHost().dispatchChildEvent(myChild, true, null);
                return true;
            }
        });
        return selectedItem;
    }

    /**
     * Set the size of {@code item} and let the view place it.
     *
     * @param item The child to place.
     * @param size The size to give the item.
     */
    @Override
    public final void placeChild(Item item, Size size) {
        item.setSizeValue(size);
        getView().attachSnapshotSize(item.getView(), size);
    }

    /**
     * Set the width and height of {@code item} and let the view place it.
     *
     * @param item The child to place.
     * @param size The size to give the item.
     */
    @Override
    public final void sizeAndPlaceChild(Item item, Size size) {
        // Width and height are set separately, so each change can request its own layout.
        item.setWidth(size.getWidth());
        item.setHeight(size.getHeight());
        getView().detachSnapshotSize(item.getView(), size);
    }

    /**
     * Dispatch an event from a child to the view. Children hosted by another item
     * are ignored.
     *
     * @param child The child that is dispatching the event.
     * @param held The flag passed on with the event.
     * @param uo    The event specific details.
     */
    @Override
    public final void dispatchChildEvent(Item child, boolean held, Object uo) {
        // Only forward events of children we host
        if (!(child instanceof Frame) || ((Frame)child).host == this) {
            // Non-Frame children are always forwarded; a Frame child is forwarded only while this
            // frame is its host.
            view.performAction(child.getView(), held, uo);
        }
    }

    @Override
    public final void addListener(EventKey slot, ItemFilter listener) {
        // The map is created on the first listener, so frames without listeners keep it null.
        if (this.listeners == null) {
            this.listeners = new HashMap<>();
        }
        Set<ItemFilter> gestureListeners = this.listeners.get(slot);
        if (gestureListeners == null) {
            // A copy-on-write set lets a listener add or remove listeners while dispatchEventInner
            // iterates. Adding a listener twice leaves one entry.
            gestureListeners = new CopyOnWriteArraySet<>();
            this.listeners.put(slot, gestureListeners);
        }
        gestureListeners.add(listener);
        // The view is asked to deliver this event type on every add, not only the first.
        this.view.addEventListener(slot);
    }

    @Override
    public final void removeListener(ItemFilter l) {
        if (this.listeners != null) {
            // The listener is removed from every slot. Emptied sets stay in the map, and their
            // events stay enabled on the view.
            for (Map.Entry<EventKey, Set<ItemFilter>> entry : this.listeners.entrySet()) {
                Set<ItemFilter> gl = entry.getValue();
                gl.remove(l);
            }
        }
    }

    /**
     * Deliver an event to the listeners registered for {@code id}. Every listener is
     * called. If you override this method, delegate calls to super so installed
     * listeners are still notified. See {@link #addListener(EventKey, ItemFilter)}.
     *
     * @param id The event id.
     * @param state The state of the event.
     * @return {@code true} if any listener consumed the event.
     */
    public boolean dispatchEventInner(EventBus.EventKey id, int state, Event eventDetails) {
        boolean pass = false;
        if (this.listeners != null) {
            Set<ItemFilter> gestureListeners = this.listeners.get(id);
            if (gestureListeners != null) {
                for (ItemFilter gl : gestureListeners) {
                    // |= rather than || so every listener is called even after one has consumed
                    // the event.
                    pass |= gl.accept(this, id, state, eventDetails);
                }
            }
        }
        return pass;
    }

    public final boolean handleEvent(EventKey id, Event uo) {
        boolean result;
        if (id.equals(EventType.SIZE_CHANGE) && uo instanceof SizeEvent) {
            SizeEvent ticklish = (SizeEvent) uo;
            // The size is applied even when the frame is disabled, and before listeners are
            // called.
            applySize(ticklish.size);
        }
        // A disabled frame swallows only these four gestures. SIZE_CHANGE and any other key still
        // reach the listeners.
        if (!enabled &&
                (
                        id.equals(EventType.TAP) ||
                                id.equals(EventType.DOUBLE_TAP) ||
                                id.equals(EventType.DRAG) ||
                                id.equals(EventType.LONG_PRESS)
                )) {
            // Consume the event for a disabled item
            result = true;
        } else {
            result = dispatchEventInner(id, Phase.STATE_3, uo);
        }
        return result;
    }

    public enum EventType implements EventKey {
        TAP,
        DOUBLE_TAP,
        LONG_PRESS,
        DRAG,
        SIZE_CHANGE
    }

    public void applySize(Size size) {
        // Only the model and the layout request are updated. The size is not pushed back to the
        // view, and the changed flag is not used.
        this.frame.setSize(size);
        bringToFront2();
    }

    @Override
    public String toString() {
        return super.toString() + " { frame=" + frame + " }";
    }

    protected final Item getFirstChild() {
        return ListUtils.first(children);
    }

    protected final Item getLastChild() {
        return ListUtils.last(children);
    }
}
