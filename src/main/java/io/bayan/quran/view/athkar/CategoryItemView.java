/*
 * Builds one tappable row of the athkar category list: a horizontal layout holding a bold label
 * with the category title. Tapping the label logs the tap and opens a ThikrListView for the same
 * category as an animated child. Each layout pass stretches the label over the row's content
 * frame.
 */
package io.bayan.quran.view.athkar;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.AzkarCategory;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.color.ColorPalette;

public final class CategoryItemView extends FlexLayout {
    /**
     * Category shown by this row. The tap handler reads it to build the thikr list, so it must be
     * set before any tap can arrive.
     */
    AzkarCategory category;
    private FormView titleLabel;

    public CategoryItemView(AzkarCategory azkarCategory) {
        super(ViewBounds.HORIZONTAL);
        category = azkarCategory;
        setContentInsets(new Insets(Units.scale(20), Units.scale(0)));
        setDistribution(ModeFlags.MODE_TWO);

        titleLabel = ThemeFactory.createFormView();
        titleLabel.setTextSize(Units.scale(14));
        titleLabel.setText(category.mTitle);
        titleLabel.setFontStyle(FontStyle.BOLD);
        titleLabel.setAlignment(ModeFlags.MODE_TWO);
        titleLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        titleLabel.setWrapContent(true);
        titleLabel.setStyle(ColorPalette.PINE_GREEN);
        addChild(titleLabel);
        // Only the label carries the tap listener, so a tap counts only where the label's frame
        // reaches; the row itself has no handler.
        titleLabel.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item view, EventBus.EventKey event, int keyCode, Event anEvent) {
                AnalyticsLogger.logTapItem(ActionKey.THIKR_CATEGORY_ITEM, AnalyticsListSource.THIKR_CATEGORY);
                ThikrListView listView = new ThikrListView(category);
                addChildAnimated(listView, Item.ItemKind.THIRD, null);
                return true;
            }
        });
    }

    @Override
    public final void bringToFront2() {
        // Layout is skipped entirely, including the superclass pass, while titleLabel is unset.
        // Otherwise the label is sized to the row's content frame before the superclass lays out
        // its children.
        if (titleLabel != null) {
            titleLabel.setFrame(getContentFrame());
            super.bringToFront2();
        }
    }
}
