/*
 * A base scene that holds a data object and a reference to its Frame, and reads the owner, the
 * offsets and the event dispatch from that frame. Each accessor looks up the current frame on
 * every call and falls back to null, zero or false when none is set, so it can be called before
 * setFrame. notifyWhenReady reports readiness straight away, on a background task.
 */
package io.bayan.common.layout;

import com.google.j2objc.annotations.Weak;
import io.bayan.common.callback.VoidCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.geometry.Bounds;

public abstract class FrameItem implements Scene {
    /**
     * Under j2objc translation this reference is weak, so the item does not retain its frame.
     */
    @Weak
    protected Frame frame;

    protected Object data;

    public FrameItem(Object data) {
        this.data = data;
    }

    public Frame getFrame() {
        return frame;
    }

    protected final void setFrame(Frame frame) {
        this.frame = frame;
    }

    @Override
    public Object getData() {
        return data;
    }

    /**
     * Null when there is no frame, or the frame has no parent.
     */
    public final Scene getOwner() {
        Frame frame = getFrame();
        if (frame != null) {
            // The owner is the view of the frame's parent item, not the frame itself.
            Item item = frame.getParent();
            return item == null ? null : item.getView();
        }
        return null;
    }

    private Bounds getBounds() {
        Frame frame = getFrame();
        // Reads the frame's own bounds field, and both offset getters return 0 when this is null.
        return frame == null ? null : frame.frame;
    }

    public final double getOffsetX() {
        Bounds bounds = getBounds();
        return bounds == null ? 0 : bounds.getX();
    }

    public final double getOffsetY() {
        Bounds bounds = getBounds();
        return bounds == null ? 0 : bounds.getY();
    }

    @Override
    public void notifyWhenReady(final VoidCallback callback) {
        // The callback goes through the background runner rather than running directly, and a null
        // callback is ignored.
        TaskScheduler.runOnBackground(new Runnable() {
            @Override
            public final void run() {
                if (callback != null)
                    callback.onSuccess();
            }
        });
    }

    protected final boolean dispatchEvent(EventKey key, int flag, Event data) {
        Frame frame = getFrame();
        // The flag is passed on to the frame's inner dispatch, and the result is false when no
        // frame is attached.
        return frame == null ? false : frame.dispatchEventInner(key, flag, data);
    }

    protected final boolean dispatchEvent(EventKey key, Event data) {
        Frame frame = getFrame();
        // Without a flag, the event goes to the frame's handleEvent instead.
        return frame == null ? false : frame.handleEvent(key, data);
    }

    @Override
    public void onDetach() {
    }

    @Override
    public String toString() {
        return super.toString() + " { frame=" + getBounds() + " }";
    }

}
