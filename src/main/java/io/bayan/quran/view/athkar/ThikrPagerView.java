/*
 * Pages through all athkar of one category one at a time, with previous and next buttons and a
 * position counter under the page. The constructor loads the category's athkar into thikrs, builds
 * a pager area and a button row ordered by the app's text direction, wires the buttons, and then
 * shows the starting thikr. currentIndex is the state shared by the tap handlers, updateCounter
 * and updateButtons. Each tap moves it by one, asks showThikr to swap in a new ThikrTextView with
 * a slide direction, refreshes the button states at once, and refreshes the counter when the swap
 * reports success.
 */
package io.bayan.quran.view.athkar;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.AzkarCategory;
import io.bayan.quran.entity.Thikr;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.ActionKey;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.view.color.ColorPalette;

import java.util.List;
import java.util.Locale;

public final class ThikrPagerView extends FlexLayout {
    AzkarCategory category;
    private Painter pagerLayout;
    private SwipeBehavior pager;
    private FormView nextButton;
    private FormView prevButton;
    private BoundedView counterLabel;
    private FlexLayout buttonRow;
    /**
     * Stays false until every child exists. bringToFront2 returns without doing anything before
     * then, so the first updateCounter call during construction sets the counter text but lays
     * nothing out.
     */
    private boolean initialized;
    /**
     * All athkar of the category, in the order listByCategory returns them. currentIndex indexes
     * into this list, and its size drives the counter and the button limits.
     */
    List<Thikr> thikrs;
    private Thikr initialThikr;
    int currentIndex;
    private static final double buttonTextSize = Units.scale(16);
    private static final double buttonSize = Units.scale(60);

    public ThikrPagerView(final AzkarCategory category, Thikr thikr) {
        super(ViewBounds.VERTICAL);
        this.category = category;
        initialThikr = thikr;
        thikrs = Thikr.listByCategory(this.category);
        setTitle(this.category.mTitle);
        setCursor(Color2.IVORY);
        setSpacing(Units.scale(0));
        pagerLayout = ThemeFactory.createPainter();
        pagerLayout.setCursor(ColorPalette.TRANSPARENT);
        pagerLayout.setWrapContent(true);
        pagerLayout.setVerticalSizing(ModeFlags.MODE_ONE);
        pagerLayout.setHorizontalSizing(ModeFlags.MODE_TWO);
        addChild(pagerLayout);

        pager = new SwipeBehavior();
        pager.setCursor(ColorPalette.TRANSPARENT);
        pager.setEnabled(true);
        pagerLayout.addChild(pager);

        buttonRow = new FlexLayout(ViewBounds.HORIZONTAL);
        buttonRow.setCursor(ColorPalette.primaryColor);
        buttonRow.setContentInsets(new Insets(Units.scale(10), 0));
        addChild(buttonRow);

        nextButton = ThemeFactory.createFormView();
        nextButton.setText(Strings.Common.NEXT.value() + " \u276f");
        nextButton.setTextSize(buttonTextSize);
        nextButton.setStyle(ColorPalette.DEEP_GREEN);
        nextButton.setAlignment(ModeFlags.MODE_ONE);
        nextButton.setSize(buttonSize, buttonSize);
        nextButton.setBorderWidth(0.0);

        counterLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        counterLabel.setAlignment(ModeFlags.MODE_TWO);
        counterLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        counterLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        counterLabel.setWrapContent(true);

        prevButton = ThemeFactory.createFormView();
        prevButton.setText("\u276e " + Strings.Common.PREVIOUS.value());
        prevButton.setTextSize(buttonTextSize);
        prevButton.setStyle(ColorPalette.DEEP_GREEN);
        prevButton.setAlignment(ModeFlags.MODE_THREE);
        prevButton.setSize(buttonSize, buttonSize);
        // Previous starts disabled. updateButtons at the end of the constructor sets the real
        // states for the starting index.
        prevButton.setEnabled(false);
        prevButton.setBorderWidth(0.0);


        // In right-to-left languages "next" sits on the leading side of the row.
        if (AppBootstrap.getAppLanguage().mRTL) {
            nextButton.setHorizontalSizing(ModeFlags.MODE_ONE);
            nextButton.setAlignment(ModeFlags.MODE_ONE);
            buttonRow.addChild(nextButton);
            buttonRow.addChild(counterLabel);

            prevButton.setHorizontalSizing(ModeFlags.MODE_THREE);
            prevButton.setAlignment(ModeFlags.MODE_THREE);
            buttonRow.addChild(prevButton);
        } else {
            // Left-to-right order mirrors the branch above: previous, then counter, then next.
            prevButton.setHorizontalSizing(ModeFlags.MODE_ONE);
            prevButton.setAlignment(ModeFlags.MODE_ONE);
            buttonRow.addChild(prevButton);
            buttonRow.addChild(counterLabel);

            nextButton.setHorizontalSizing(ModeFlags.MODE_THREE);
            nextButton.setAlignment(ModeFlags.MODE_THREE);
            buttonRow.addChild(nextButton);
        }

        updateCounter();
        initialized = true;
        AnalyticsLogger.logAthkarView();
        prevButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item view, EventBus.EventKey event, int keyCode, Event anEvent) {
                AnalyticsLogger.logTapItem(ActionKey.PREVIOUS, AnalyticsListSource.ATHKAR);
                // The bound check keeps currentIndex at or above 0. The index is decremented
                // before showThikr, so the counter drawn on success shows the new position.
                if (currentIndex > 0) {
                    currentIndex--;
                    showThikr(thikrs.get(currentIndex), SwipeBehavior.Direction.BACKWARD, new VoidCallback() {
                        @Override
                        public void onSuccess() {
                            updateCounter();
                        }

                        @Override
                        public void onError(Exception ex) {
                            Logger.errorException(ex);
                        }
                    });
                    // Button states follow the new index right away, without waiting for the page
                    // swap to finish.
                    updateButtons();
                }
                return true;
            }
        });

        nextButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
            @Override
            public boolean accept(Item view, EventBus.EventKey event, int keyCode, Event anEvent) {
                AnalyticsLogger.logTapItem(ActionKey.NEXT, AnalyticsListSource.ATHKAR);
                // Next advances only while an item remains. With 5 athkar, index 4 is the last
                // one, and a tap there changes nothing.
                if (currentIndex < thikrs.size() - 1) {
                    currentIndex++;
                    showThikr(thikrs.get(currentIndex), SwipeBehavior.Direction.FORWARD, new VoidCallback() {
                        @Override
                        public void onSuccess() {
                            updateCounter();
                        }

                        @Override
                        public void onError(Exception ex) {
                            Logger.errorException(ex);
                        }
                    });
                    updateButtons();
                }
                return true;
            }
        });

        // With no starting thikr, the pager opens on the first item; otherwise currentIndex comes
        // from the thikr's position in the list, so the counter and buttons match the page shown.
        // REMOVE is passed with no callback, so the counter is refreshed directly below instead.
        if (initialThikr == null) {
            currentIndex = 0;
            showThikr(thikrs.get(0), SwipeBehavior.Direction.REMOVE, null);
        } else {
            currentIndex = thikrs.indexOf(initialThikr);
            showThikr(initialThikr, SwipeBehavior.Direction.REMOVE, null);
        }
        updateCounter();
        updateButtons();
    }

    @Override
    public final void bringToFront2() {
        if (!initialized) {
            return;
        }

        // Children are sized before the superclass pass so that it lays them out at these widths
        // and heights. The pager itself is framed only afterwards, from the bounds pagerLayout
        // received.
        double width = getContentFrame().getWidth();

        pagerLayout.setWidth(width);
        counterLabel.setHeight(buttonSize);
        nextButton.measure(width);
        nextButton.setHeight(buttonSize);
        prevButton.measure(width);
        prevButton.setHeight(buttonSize);
        // Both buttons take the width of the wider one.
        if (nextButton.getWidth() > prevButton.getWidth()) {
            // For example, if next measures 80 wide and previous 100, only next changes, to 100,
            // through the else branch. Equal widths skip both branches.
            prevButton.setWidth(nextButton.getWidth());
        } else if (nextButton.getWidth() < prevButton.getWidth()) {
            nextButton.setWidth(prevButton.getWidth());
        }
        buttonRow.setWidth(width);
        buttonRow.setHeight(buttonSize);

        super.bringToFront2();

        // After layout, pagerLayout's fill is set to its own bounds size and the pager is framed
        // to the same rectangle, so the swiped page fills the area above the button row.
        pagerLayout.setFillType(pagerLayout.getBoundsRect().getSize());
        pager.setFrame(pagerLayout.getBoundsRect());
    }


    final void updateCounter() {
        // Shows a one-based position: currentIndex 2 of 5 athkar gives 3/5. Locale.ENGLISH keeps
        // ASCII digits whatever the device locale, and the following layout pass refits the label.
        counterLabel.setText(String.format(Locale.ENGLISH, "%d/%d", currentIndex + 1, thikrs.size()));
        bringToFront2();
    }

    void updateButtons() {
        // One or no item disables both buttons. Otherwise both start enabled and each end of the
        // range disables one: with 5 items, index 0 disables only previous and index 4 disables
        // only next.
        if (thikrs.size() <= 1) {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
            prevButton.setEnabled(true);
            if (currentIndex >= thikrs.size() - 1) {
                nextButton.setEnabled(false);
            }
            if (currentIndex <= 0) {
                prevButton.setEnabled(false);
            }
        }
    }

    public final void showThikr(Thikr thikr, int direction, VoidCallback callback) {
        // A fresh ThikrTextView is built for every switch. The callback, which is null for the
        // constructor's initial page, is passed through to switchItem unchanged.
        ThikrTextView itemView = new ThikrTextView(thikr);
        pager.switchItem(itemView, direction, callback);
    }
}
