/*
 * Lets a layout engine drive a ScrollView as a GuideHost. The content size becomes the minimum
 * size of the scroll view's inner frame child, which is found by its id, and the origin maps to
 * the scroll offsets. Size and origin writes are posted to the UI thread, while getOrigin reads
 * the offsets directly.
 */
package io.bayan.quran.view.component;

import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.teldatec.quran.R;

import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.common.layout.Scene;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.layout.linear.GuideHost;

public final class ScrollViewAdapter extends BasePresenter implements GuideHost {
    @Override
    public final Object getData() {
        return (ScrollView) super.getView();
    }

    public ScrollViewAdapter(ScrollView scrollView) {
        super(scrollView);
    }

    public final ScrollView getScrollView(){
        return (ScrollView) super.getView();
    }

    public final FrameLayout getScrollChild(){
        // Looks the child up by id on each call, so every method that uses it depends on the
        // inflated layout holding that id.
        return (FrameLayout) ((ScrollView) super.getView()).findViewById(R.id.frame_layout_scroll_view_child);
    }

    @Override
    public final void setSize(final Size size) {
        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                // A minimum rather than a fixed size, so content can still make the child larger;
                // both values are truncated to whole pixels.
                getScrollChild().setMinimumHeight((int) size.getHeight());
                getScrollChild().setMinimumWidth((int) size.getWidth());
            }
        });
    }

    @Override
    public final Point2 getOrigin() {
        // Reads the offsets at call time, so an origin set by a posted scrollTo may not show here
        // yet.
        return new Point2(((ScrollView) super.getView()).getScrollX(), ((ScrollView) super.getView()).getScrollY());
    }

    @Override
    public final void setOrigin(final Point2 origin) {

        MainThreadExecutor.getInstance().executeOnUi(new Runnable() {
            @Override
            public void run() {
                getScrollView().scrollTo((int) origin.getX(), (int) origin.getY());
            }
        });
    }

    @Override
    public final void attachToScene(Scene scene) {
        // Scene views are attached to the inner child, not to the ScrollView itself.
        attachTo(getScrollChild(), scene);
    }

    @Override
    public final void detachFromScene(Scene scene) {
        detachFrom(getScrollChild(), scene);
    }
}
