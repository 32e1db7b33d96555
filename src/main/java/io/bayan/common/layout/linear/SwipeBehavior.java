package io.bayan.common.layout.linear;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.thread.TaskScheduler;

/**
 * Frame showing a single item and animating the switch from one item to another.
 *
 * @see SwipeBehavior.Direction
 *
 */
public final class SwipeBehavior extends Frame {

    /**
     * Animation modes for switchItem. Any other value leaves the incoming item starting at x = 0,
     * and both items are animated to x = 0.
     */
    public static final class Direction {
        public static final int REMOVE = 1, FORWARD = 2, BACKWARD = 3;
        private static final int[] VALUES = {REMOVE, FORWARD, BACKWARD};

        /**
         * Returns a copy, so callers cannot change the shared table.
         */
        public static int[] values() {
            return VALUES.clone();
        }
    }

    public Item item;

    /**
     * Keeps the shown item sized to this frame whenever the frame is brought to front.
     */
    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        if (item != null) item.setFrame(getSizeRect());
    }

    /**
     * Changes the current item to the new item.
     * Animation will be performed using the provided direction mode.
     * @param item new item to be displayed.
     * @param direction animation direction {@link io.bayan.common.layout.linear.SwipeBehavior.Direction}.
     * @param callbackObj notified when the switch has completed, may be null.
     */
    public final void switchItem(final Item item, final int direction, final VoidCallback callbackObj){

        // Switching to the item already shown does nothing.
        final Item previousItem = this.item;

        this.item = item;

        if (previousItem != item) {

            // Calculate starting x position depending on switch direction
            double startMargin = 0;
            // With no previous item there is nothing to slide past, so the new item starts in
            // place.
            if (previousItem != null) {
                // Worked example: for width 400, FORWARD starts the incoming item at x = 400 and
                // sends the outgoing item to x = -400. BACKWARD mirrors this with -400 and 400.
                if (direction == Direction.FORWARD) startMargin = getWidth();
                else if (direction == Direction.BACKWARD) startMargin = -getWidth();
            }

            // The item is added before it is positioned, so it is a child when setBounds runs.
            addChild(item);

            final MutableContentBox rect = getSizeRect().toMutable();
            rect.setOriginX(startMargin);

            item.setFrame(rect);

            // Means we just added new item.
            if (previousItem == null) {

                // The first item appears without animation, so the callback fires at once.
                if (callbackObj != null) callbackObj.onSuccess();

                // Remove direction: the previous item is dropped without animation
            } else if (direction == Direction.REMOVE) {
                removeChild(previousItem);
                if (callbackObj != null) callbackObj.onSuccess();
            } else {

                // Calculate final x position for outgoing item and animate.
                final MutableContentBox rect2 = getSizeRect().toMutable();
                rect2.setOriginX(-startMargin);

                // The outgoing item is removed whether its animation succeeds or fails, on the UI
                // thread where switchItem adds items, unless it is shown again by then (a quick tap
                // back). callbackObj follows only the incoming animation.
                final Runnable removal = new Runnable() {
                    @Override
                    public final void run() { if (SwipeBehavior.this.item != previousItem) removeChild(previousItem); }
                };
                previousItem.animateOrigin(rect2.getMutableOrigin(), 250L, new VoidCallback() {
                    @Override
                    public final void onSuccess() { TaskScheduler.runOnUi(removal); }
                    @Override
                    public final void onError(Exception e) { TaskScheduler.runOnUi(removal); }
                });

                // Animate incoming item.
                rect.setOriginX(0);

                // Both animations use the same 250L duration and run together, so the two items
                // move side by side.
                item.animateOrigin(rect.getMutableOrigin(), 250L, callbackObj);
            }
        }
    }
}
