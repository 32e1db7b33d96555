/*
 * Base for the subscription screens. The constructor stores the activity view, the screen mode and
 * the banner flag, then calls buildLayout, then attachListeners, and finally registers the screen
 * with ListenerRegistry. buildLayout creates a container holding a vertical content row that
 * subclasses fill. bringToFront2 fits the content row to the container and sizes it to its
 * children.
 */
package io.bayan.quran.view.redeem;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.common.geometry.ViewBounds;

/**
 * Subscription Screen.
 */

public abstract class SubscriptionScreen extends Frame {
    protected Painter contentView;
    protected FlexLayout contentRow;
    @Weak
    protected SubscriptionActivityView mode2;
    protected SubscriptionActivityView.Screen mode;
    protected boolean showBanner;

    public SubscriptionScreen(SubscriptionActivityView mode2, SubscriptionActivityView.Screen mode, boolean showBanner) {
        this.mode2 = mode2;
        this.mode = mode;
        this.showBanner = showBanner;

        // These overridable calls run before any subclass constructor body, so a subclass field
        // with an initializer would overwrite what they set.
        buildLayout();
        attachListeners();
        ListenerRegistry.INSTANCE.addListener(this);
    }

    /**
     * Any change notification re-runs layout.
     */
    @Override
    public void onChanged() {
        super.onChanged();
        bringToFront2();
    }


    /**
     * Calculate and update the subviews' bounds when the bounds of the
     * subscription view changes.
     */
    @Override
    public void bringToFront2() {
        super.bringToFront2();

        // Layout is skipped until buildLayout has created the content row.
        if (contentRow != null) {
            // Size the container, then fit the content layout to its children.
            contentView.setFrame(getSizeRect());

            // The content row first fills the container, then shrinks to its content height, and
            // that content size is given to the container.
            contentRow.setFrame(contentView.getSizeRect());
            double contentHeight = contentRow.getContentSize().getHeight();
            contentRow.setHeight(contentHeight);
            contentView.setFillType(contentRow.getContentSize());
            contentRow.bringToFront2();
        }
    }

    public final SubscriptionActivityView.Screen getMode() {
        return mode;
    }

    /**
     * Creates the container and its vertical content layout.
     */
    protected void buildLayout() {
        contentView = ThemeFactory.createPainter();
        addChild(contentView);

        contentRow = new FlexLayout(ViewBounds.VERTICAL);
        contentRow.setContentInsets(ThemeFactory.defaultPadding);
        contentView.addChild(contentRow);
    }

    protected abstract void attachListeners();

    public abstract void refresh();
}
