/*
 * Declares the view object behind an Item, which Item.getView returns. It attaches and detaches
 * child scenes, sets position, size, alpha, scale, tag, clipping and background, runs timed
 * animations with callbacks, and makes snapshots of a given Bounds.
 */
package io.bayan.common.layout;

import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.Expandable;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;

public interface Scene {
    void addEventListener(EventKey key);

    /**
     * detachFromScene is the matching removal for a child attached here.
     */
    void attachToScene(Scene item);

    /**
     * Paired with detachSnapshotSize, which takes the same child Scene and Size.
     */
    void attachSnapshotSize(Scene child, Size size);

    /**
     * Takes an owner scene, a Group, an enabled flag and an ItemListener together in one call.
     */
    void performTransition(Scene owner, Group group, boolean enabled, ItemListener listener);

    void performAction(Scene item, boolean pressed, Object o);

    void setHidden(boolean hidden);

    void setEnabled(boolean enabled);

    void setClipping(boolean visible);

    /**
     * Returns a Scene built from bounds and a string, while createSnapshot below returns an
     * Expandable from bounds alone.
     */
    Scene createSnapshotView(Bounds bounds, String s);

    void animateAlpha(double mTranslationX, long duration, FinishCallback callback);

    void animateScale(double mBearing, long duration, VoidCallback callback);

    /**
     * notifyWhenReady takes only a VoidCallback, with no duration.
     */
    void notifyWhenReady(VoidCallback o);

    /**
     * The callbacks on animatePosition and animateFrame run when the timed change ends.
     */
    void animatePosition(Point2 position, long duration, VoidCallback callback);

    void animateFrame(Bounds bounds, long duration, VoidCallback callback);

    void detachFromScene(Scene item);

    void detachSnapshotSize(Scene sceneItem, Size size);

    /**
     * Maps a Point2 to another Point2, like Item.toScreenOrigin.
     */
    Point2 toAbsolutePosition(Point2 point);

    void applyFrame(Bounds bounds);

    void onBackgroundChanged(Color2 transparent);

    void setViewTag(int zIndex);

    Expandable createSnapshot(Bounds bounds);

    void setPosition(Point2 point);

    void setSize(Size size);

    void onDetach();

    void setAlpha(double alpha);

    void setScale(double rotation);

    void setPositionX(double scale);

    void setPositionY(double scale);

    void setWidth(double pivotX);

    void setHeight(double pivotY);

    Object getData();

    double getDefaultWidth();

    double getDefaultHeight();

    Color2 getBackgroundColor();

    void moveToBack();

    void refreshCorners();

    void onFrameUpdated();

    void refreshShadow();

    void bringToFront();

    void refreshBorder();

    void applyElevation();
}
