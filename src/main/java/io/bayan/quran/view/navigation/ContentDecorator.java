/*
 * Fills the four slots of a snapshot view with images that subclasses build. The arrow goes in the
 * centre slot, the two top shadows in the left and right slots, and the bottom shadow in the
 * bottom slot. The slot methods are final, so a subclass can change the images but not where they
 * go. Layout finishes at once.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Item;
import io.bayan.quran.view.k.SnapshotView;

/**
 * The reader's word frame: the snapshot view whose bars are a shadow on each side of an arrow
 * at the top of the panel, and a shadow at its bottom. Subclasses make the four images.
 */
public abstract class ContentDecorator extends SnapshotView {

    public ContentDecorator(DecoratorView view) {
        super(view);
    }

    protected abstract Item createTopShadow();

    protected abstract Item createTopShadowAlt();

    protected abstract Item createBottomShadow();

    protected abstract Item createArrowIndicator();

    public final DecoratorView getDecoratorView() {
        // The cast relies on the host being the DecoratorView that was passed to the constructor.
        return (DecoratorView) getSnapshotHost();
    }

    /**
     * The arrow stands over the focused word, the shadows on either side of it.
     */
    @Override
    public final Item createCenterItem() {
        return createArrowIndicator();
    }

    @Override
    public final Item createLeftItem() {
        return createTopShadow();
    }

    @Override
    public final Item createRightItem() {
        return createTopShadowAlt();
    }

    @Override
    public final Item createBottomItem() {
        return createBottomShadow();
    }

    /**
     * The snapshot lays its parts out when it is shown; there is nothing to lay out before.
     */
    @Override
    public void performLayout(VoidCallback callback) {
        // A null callback is allowed. Otherwise the callback is answered synchronously, on the
        // caller's thread.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
