package io.bayan.common.layout;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.geometry.Bounds;
import io.bayan.common.layout.geometry.Point2;
import io.bayan.common.layout.geometry.Size;
import io.bayan.common.layout.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.service.listener.Listener;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;

/**
 * A visual element made by ComponentFactory.createItem; it extends Listener so it can also receive
 * events.
 */
public interface Item extends Listener {
    /**
     * Integer constants for item kinds; getValues returns a copy so callers cannot change the
     * shared array.
     */
    final class ItemKind {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] VALUES = {FIRST, SECOND, THIRD};

        public static int[] getValues() {
            return VALUES.clone();
        }

        /**
         * Protected so the constants are not meant to be instantiated from outside.
         */
        protected ItemKind() {
        }
    }

    /**
     * Decides per event whether an item accepts it, given the subscribed key, the key code and the
     * event.
     */
    interface ItemFilter {
        boolean accept(Item item, EventKey key, int keyCode, Event event);
    }

    int hitTest(ViewBounds point);

    void animate(double mTranslationX, long duration, FinishCallback callback);

    /**
     * Only events passing the given filter reach this item for that key.
     */
    void subscribe(EventKey key, ItemFilter filter);

    /**
     * The overload without a callback gives no notice when the move ends.
     */
    void moveTo(Point2 position, long duration);

    void moveTo(Point2 position, long duration, VoidCallback callback);

    void resizeTo(Bounds viewBounds, long duration, VoidCallback callback);

    void setPadding(Insets padding);

    void setFilter(ItemFilter filter);

    void setItemSize(Item item, Size size);

    void dispatch(Item item, boolean pressed, Object code);

    void setHidden(boolean hidden);

    void fadeTo(double mTranslationX, long duration);

    void setPosition(Point2 point);

    void setBounds(Bounds bounds);

    void setBackground(Color2 transparent);

    void removeChild(Item item);

    void setChildSize(Item sceneItem, Size size);

    void bringToFront();

    /**
     * Sets both offsets in one call; setOffsetX and setOffsetY change one at a time.
     */
    void setOffset(double offset, double v);

    Point2 localToGlobal(Point2 point);

    void setSize(Size size);

    void addChild(Item item);

    void setZOrder(int zIndex);

    void setOffsetX(double offsetX);

    void setOffsetY(double offsetY);

    void setScaleX(double mBearing);

    void setScaleY(double mBearing);

    void setRotation(double rotation);

    Bounds getContentFrame();

    int getTag();

    String getTitle();

    boolean isHidden();

    Bounds getFrame();

    double getOffsetX();

    double getOffsetY();

    Scene getScene();

    Item getParent();

    Insets getPadding();

    Size getSize();

    Insets getMargin();

    boolean isVisible();

    double getAlpha();

    Point2 getPosition();

    double getScaleX();

    double getScaleY();

    void bringToFront2();

    Item getOwner();
}
