/*
 * Builds one tappable row of a thikr list: a horizontal layout holding a single-line, borderless
 * label with the thikr's title. Tapping the label logs the tap and opens a ThikrPagerView over the
 * thikr's own category, starting at this thikr. Each layout pass stretches the label over the
 * row's content frame.
 */
package io.bayan.quran.view.athkar;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.Thikr;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.color.ColorPalette;

public final class ThikrItemView extends FlexLayout {
    /**
     * Thikr shown by this row. The tap handler passes both it and its category to the pager, which
     * uses it as the starting page.
     */
    Thikr thikr;
    private BoundedView titleLabel;

    public ThikrItemView(Thikr thikr) {
        super(ViewBounds.HORIZONTAL);
        this.thikr = thikr;
        setContentInsets(new Insets(Units.scale(20), Units.scale(0)));
        setDistribution(ModeFlags.MODE_TWO);

        titleLabel = ThemeFactory.createTextStyle();
        titleLabel.setTextSize(Units.scale(14));
        titleLabel.setText(this.thikr.getTitle());
        titleLabel.setAlignment(ModeFlags.MODE_THREE);
        titleLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        titleLabel.setWrapContent(true);
        titleLabel.setStyle(ColorPalette.PINE_GREEN);
        titleLabel.setBorderWidth(0.0);
        titleLabel.setSingleLine();
        addChild(titleLabel);
        titleLabel.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item view, EventBus.EventKey event, int keyCode, Event anEvent) {
                AnalyticsLogger.logTapItem(ActionKey.THIKR_ITEM, AnalyticsListSource.THIKR_CATEGORY);
                // The pager's category is read from the thikr itself, not from the list that built
                // this row, and the thikr becomes the pager's initialThikr.
                ThikrPagerView pagerView = new ThikrPagerView(ThikrItemView.this.thikr.getThikrCategory(), ThikrItemView.this.thikr);
                addChildAnimated(pagerView, Item.ItemKind.THIRD, null);
                return true;
            }
        });
    }

    @Override
    public final void bringToFront2() {
        // No layout happens, including the superclass pass, while titleLabel is unset. Otherwise
        // the label fills the content frame before the superclass pass runs.
        if (titleLabel != null) {
            titleLabel.setFrame(getContentFrame());
            super.bringToFront2();
        }
    }
}
