/*
 * Declares a layout node that is also a Listener. It carries frame, origin, size, insets, margins,
 * alpha and visibility, links to a parent, host, children and a Scene, and takes event listeners
 * through filters registered with an EventKey.
 */
package io.bayan.common.layout;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.service.listener.Listener;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;

public interface Item extends Listener {
    /**
     * Holds the three kind constants, 1 to 3; getValues returns a clone, so a caller's changes
     * never reach the shared VALUES array.
     */
    final class ItemKind {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected ItemKind() {
        }
    }

    /**
     * addListener pairs a filter with an EventKey, while removeListener takes only the filter.
     */
    interface ItemFilter {
        boolean accept(Item item, EventKey key, int keyCode, Event event);
    }

    int getSizingMode(ViewBounds point);

    /**
     * This is the alpha animation that takes a FinishCallback; animateAlpha below takes no
     * callback.
     */
    void animateAlphaWith(double mTranslationX, long duration, FinishCallback callback);

    void addListener(EventKey key, ItemFilter filter);

    void animateOrigin(Point2 position, long duration);

    /**
     * The same as the two-argument animateOrigin, with a VoidCallback added.
     */
    void animateOrigin(Point2 position, long duration, VoidCallback callback);

    void animateFrame(Bounds viewBounds, long duration, VoidCallback callback);

    void setContentInsets(Insets padding);

    void removeListener(ItemFilter filter);

    void placeChild(Item item, Size size);

    void dispatchChildEvent(Item item, boolean pressed, Object code);

    void setHidden(boolean hidden);

    void animateAlpha(double mTranslationX, long duration);

    void setOrigin(Point2 point);

    void setFrame(Bounds bounds);

    void setCursor(Color2 transparent);

    void removeChild(Item item);

    /**
     * Takes the same arguments as placeChild: a child Item and a Size.
     */
    void sizeAndPlaceChild(Item sceneItem, Size size);

    void bringToFront();

    /**
     * Sets both dimensions in one call; setWidth and setHeight change one at a time.
     */
    void setSize(double offset, double v);

    /**
     * Turns a point into a screen-based origin; Scene.toAbsolutePosition has the same
     * Point2-to-Point2 shape.
     */
    Point2 toScreenOrigin(Point2 point);

    void setSizeValue(Size size);

    void addChild(Item item);

    void setLayerMode(int zIndex);

    void setX(double offsetX);

    void setY(double offsetY);

    void setWidth(double mBearing);

    void setHeight(double mBearing);

    void setAlpha(double rotation);

    Bounds getContentFrame();

    int getTag();

    String getTitle();

    boolean isHidden();

    Bounds getBoundsRect();

    double getX();

    double getY();

    Scene getView();

    Item getParent();

    Insets getContentInsets();

    Size getChildrenBounds();

    Insets getMargins();

    boolean isWrapContent();

    double getFixedSize();

    Point2 getOrigin();

    double getWidth();

    double getHeight();

    void bringToFront2();

    Item getHost();
}
