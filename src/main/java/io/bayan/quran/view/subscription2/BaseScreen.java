/*
 * Abstract base for the screens that SubscriptionController swaps in: each has a vertical
 * contentLayout with a title view as its first child. The constructor stores the controller and
 * type, then calls initViews and then bindActions, so listeners are wired only after every child
 * view exists. Because initViews runs inside this constructor, subclass fields it assigns must not
 * have initializers, which Java runs after super() returns and which would overwrite them. On
 * layout, subclasses call super.bringToFront2 first, then measure their own views at the content
 * width.
 */
package io.bayan.quran.view.subscription2;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Units;

public abstract class BaseScreen extends Frame {
    /**
     * Weak under j2objc because the controller owns this screen through its cache, so a strong
     * back reference would form a retain cycle.
     */
    @Weak
    protected SubscriptionController controller;

    protected BoundedView titleView;
    protected FlexLayout contentLayout;
    protected SubscriptionController.ScreenType screenType;

    public BaseScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        this.controller = controller;
        this.screenType = type;
        initViews();
        bindActions();
    }

    @Override
    public void bringToFront2() {
        super.bringToFront2();
        // The frame is set before its width is read, so the title is measured against the current
        // size rather than the previous one.
        contentLayout.setFrame(getContentFrame());
        double width = contentLayout.getContentFrame().getWidth();
        titleView.measure(width);
        contentLayout.bringToFront2();
    }

    /**
     * Called by SubscriptionController.showScreen each time this screen is shown, even when it is
     * already displayed.
     */
    public abstract void refresh();

    public final SubscriptionController.ScreenType getScreenType() {
        return screenType;
    }

    protected void initViews() {
        contentLayout = new FlexLayout(ViewBounds.VERTICAL);
        contentLayout.setContentInsets(ThemeFactory.defaultPadding);
        addChild(contentLayout);

        titleView = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_7);
        titleView.setText("");
        titleView.setHorizontalSizing(ModeFlags.MODE_TWO);
        titleView.setMargins(new Insets(Units.scale(0.0), Units.scale(10.0)));
        titleView.setAlignment(ModeFlags.MODE_TWO);
        contentLayout.addChild(titleView);
    }

    protected abstract void bindActions();
}
