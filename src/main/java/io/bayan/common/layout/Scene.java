package io.bayan.common.layout;

import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.geometry.Bounds;
import io.bayan.common.layout.geometry.Point2;
import io.bayan.common.layout.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.widget.Node;
import io.bayan.common.callback.FinishCallback;
import io.bayan.common.callback.VoidCallback;

/**
 * A node in the platform's scene tree, built by ComponentFactory.createScene; children are added,
 * sized and removed through their parent.
 */
public interface Scene {
    void subscribe(EventKey key);

    void addChild(Scene item);

    void addChild(Scene child, Size size);

    /**
     * Links this scene to an owner and a Group; the listener receives events for this scene.
     */
    void attach(Scene owner, Group group, boolean enabled, ItemListener listener);

    void dispatch(Scene item, boolean pressed, Object o);

    void setHidden(boolean hidden);

    void setEnabled(boolean enabled);

    void setVisible(boolean visible);

    Scene newChild(Bounds bounds, String s);

    /**
     * The two animate overloads differ only in callback type, so a null callback argument must be
     * cast to choose one.
     */
    void animate(double mTranslationX, long duration, FinishCallback callback);

    void animate(double mBearing, long duration, VoidCallback callback);

    void notifyWhenReady(VoidCallback o);

    /**
     * The callbacks on moveTo and resizeTo run when the timed change ends.
     */
    void moveTo(Point2 position, long duration, VoidCallback callback);

    void resizeTo(Bounds bounds, long duration, VoidCallback callback);

    void removeChild(Scene item);

    /**
     * Changes the size of a scene already added as a child of this one.
     */
    void setChildSize(Scene sceneItem, Size size);

    Point2 localToGlobal(Point2 point);

    void setBounds(Bounds bounds);

    void setBackground(Color2 transparent);

    void setZOrder(int zIndex);

    Node findItem(Bounds bounds);

    void setPosition(Point2 point);

    void setSize(Size size);

    void onDetach();

    void setAlpha(double alpha);

    void setRotation(double rotation);

    void setScaleX(double scale);

    void setScaleY(double scale);

    void setPivotX(double pivotX);

    void setPivotY(double pivotY);

    Object getData();

    double getWidth();

    double getHeight();

    Color2 getBackground();

    void show();

    void hide();

    void layout();

    void invalidate();

    void bringToFront();

    void update();

    void reset();
}
