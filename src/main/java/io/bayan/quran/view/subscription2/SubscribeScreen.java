/*
 * Screen that shows a SubscriptionActivityView in place of the inherited title, which is detached
 * right after the base class adds it. On refresh, the panel resets to its initial screen and
 * refreshes whichever view it then shows. On layout, the panel is sized to the content width
 * before the layout passes run.
 */
package io.bayan.quran.view.subscription2;

import io.bayan.quran.view.redeem.SubscriptionActivityView;

public final class SubscribeScreen extends BaseScreen {
    private SubscriptionActivityView featurePanel;

    public SubscribeScreen(SubscriptionController controller, SubscriptionController.ScreenType type) {
        super(controller, type);
    }

    @Override
    protected final void initViews() {
        super.initViews();
        titleView.removeFromParent();
        featurePanel = new SubscriptionActivityView(false);
        featurePanel.setWrapContent(true);
        contentLayout.addChild(featurePanel);
    }

    @Override
    protected final void bindActions() {
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();
        // The panel's width is set before contentLayout is laid out, so its wrapped content height
        // is known for that pass.
        featurePanel.setWidth(contentLayout.getContentFrame().getWidth());
        contentLayout.bringToFront2();
        featurePanel.bringToFront2();
    }

    @Override
    public final void refresh() {
        // Resets the panel on every show, then refreshes its current view only if
        // selectInitialScreen left one set.
        featurePanel.selectInitialScreen();
        if (featurePanel.currentView != null) {
            featurePanel.currentView.refresh();
        }
    }
}
