/*
 * Static screen whose title and gray multi-line message come from string resources. The
 * constructor registers the screen with ListenerRegistry, and onChanged reloads the message text
 * from its resource. It has no actions, and refresh does nothing. Layout measures the message at
 * the content width and lays out contentLayout again.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.color.ColorPalette;

public final class UpcomingScreen extends BaseScreen {
    private BoundedView messageView;

    public UpcomingScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        super(controller, type);
        // Registration comes after super, so messageView already exists when onChanged can first
        // be called.
        ListenerRegistry.INSTANCE.addListener(this);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        titleView.setText(Strings.App.UPCOMING_FEATURES_TITLE.value());

        messageView = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_7);
        messageView.setText(Strings.App.UPCOMING_FEATURES_MESSAGE.value());
        messageView.setHorizontalSizing(ModeFlags.MODE_TWO);
        // The message uses MODE_ONE alignment, whereas the title keeps the MODE_TWO set in the
        // base class.
        messageView.setAlignment(ModeFlags.MODE_ONE);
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
        super.bringToFront2();
        double width = contentLayout.getContentFrame().getWidth();
        messageView.measure(width);
        contentLayout.bringToFront2();
    }

    @Override
    public final void refresh() {
    }

    /**
     * Only the message is reloaded; the title keeps the text set in initViews.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        messageView.setText(Strings.App.UPCOMING_FEATURES_MESSAGE.value());
    }
}
