package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Item;
import io.bayan.quran.view.content.ContentBlockView;

/**
 * A content frame with a shadow above and below it and an arrow on its top edge that points at
 * what it was opened for. Subclasses make the four images.
 */
public abstract class ContentDecorator extends ContentBlockView {

    protected final Item topShadow;
    protected final Item topShadowAlt;
    protected final Item bottomShadow;
    protected final Item arrowIndicator;
    private double arrowX;

    public ContentDecorator(DecoratorView view) {
        super(view);
        topShadow = createTopShadow();
        addChild(topShadow);
        // The alternate shadow replaces the top one while the arrow is hidden.
        topShadowAlt = createTopShadowAlt();
        addChild(topShadowAlt);
        topShadowAlt.setHidden(true);
        bottomShadow = createBottomShadow();
        addChild(bottomShadow);
        arrowIndicator = createArrowIndicator();
        addChild(arrowIndicator);
    }

    protected abstract Item createTopShadow();

    protected abstract Item createTopShadowAlt();

    protected abstract Item createBottomShadow();

    protected abstract Item createArrowIndicator();

    public final DecoratorView getDecoratorView() {
        return (DecoratorView) super.getContentView();
    }

    /**
     * Points the arrow at x (this frame's coordinates), kept inside the frame.
     */
    public final void pointTo(double x) {
        arrowX = Math.max(0, Math.min(getWidth() - arrowIndicator.getWidth(), x - arrowIndicator.getWidth() / 2));
        layoutDecorations();
    }

    private void layoutDecorations() {
        topShadow.setX(0);
        topShadow.setY(-topShadow.getHeight());
        topShadow.setWidth(getWidth());
        topShadowAlt.setX(0);
        topShadowAlt.setY(-topShadowAlt.getHeight());
        topShadowAlt.setWidth(getWidth());
        bottomShadow.setX(0);
        bottomShadow.setY(getHeight());
        bottomShadow.setWidth(getWidth());
        arrowIndicator.setX(arrowX);
        arrowIndicator.setY(-arrowIndicator.getHeight());
    }

    @Override
    public void performLayout(VoidCallback callback) {
        layoutDecorations();
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
