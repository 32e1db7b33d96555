/*
 * Static screen with the inherited title and a gray multi-line message below it. It has no actions
 * and nothing to reload on refresh. Layout measures the message at the content width and then lays
 * out contentLayout again.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.quran.view.color.ColorPalette;

public final class PostWaitlistScreen extends BaseScreen {
    private BoundedView messageView;

    public PostWaitlistScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        super(controller, type);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        titleView.setText("");

        messageView = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
        messageView.setText("");
        messageView.setHorizontalSizing(ModeFlags.MODE_TWO);
        messageView.setAlignment(ModeFlags.MODE_TWO);
        messageView.setStyle(ColorPalette.GRAY);
        messageView.setMultiLine();
        messageView.setVerticalSizing(ModeFlags.MODE_ONE);
        contentLayout.addChild(messageView);
    }

    @Override
    protected final void bindActions() {
    }

    @Override
    public final void bringToFront2() {
        // The base class has already laid out contentLayout, but the message is measured only
        // here, so contentLayout is laid out a second time to pick up the message's height.
        super.bringToFront2();
        double width = contentLayout.getContentFrame().getWidth();
        messageView.measure(width);
        contentLayout.bringToFront2();
    }

    @Override
    public final void refresh() {
    }
}
