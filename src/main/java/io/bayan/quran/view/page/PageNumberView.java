/*
 * Horizontal badge that pairs a two-line text column, with a localized page word above the page
 * number, with a translucent arrow icon. setStyle picks which side gets rounded corners, which way
 * the arrow points and the order of the two children. setPage stores the page, writes its
 * localized number and calls bringToFront2. That pass gives the column the view's height and fits
 * both labels to the column's width. Text sizes depend on whether the device is a phone.
 */
package io.bayan.quran.view.page;

import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Corner;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.util.Units;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Page;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;

public final class PageNumberView extends FlexLayout {

    /**
     * Values that setStyle acts on; any other int is stored but changes nothing.
     */
    public final static class LayoutMode {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;

        // Disables constructor
        protected LayoutMode() {
        }

        private static final int[] MODES = {
                MODE_ONE, MODE_TWO,
        };

        /**
         * Returns a copy so the shared MODES array cannot be changed by callers.
         */
        public static int[] values() {
            return MODES.clone();
        }
    }

    /**
     * Last value passed to setStyle; public and not read inside this class.
     */
    public int pageNumberStyle;
    private Page page;

    private FlexLayout textColumn = new FlexLayout(ViewBounds.VERTICAL);
    private BoundedView pageLabel;
    private BoundedView pageNumberText;
    private SimpleLinearView arrowView;

    /**
     * Fixed arrow size of 10 by 30 before Units.scale.
     */
    private static final Size ICON_SIZE = new Size(Units.scale(10.0), Units.scale(30.0));

    public PageNumberView() {
        super(ViewBounds.HORIZONTAL);

        // The column wraps its content and has a transparent background, so the badge colour shows
        // behind both labels.
        textColumn.setWrapContent(true);
        textColumn.setCursor(Color2.TRANSPARENT);
        textColumn.setDistribution(ModeFlags.MODE_TWO);
        textColumn.setVerticalSizing(ModeFlags.MODE_TWO);
        textColumn.setSpacing(Units.scale(3.0));

        pageLabel = ThemeFactory.createTextStyle();
        pageLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        pageLabel.setAlignment(ModeFlags.MODE_TWO);
        pageLabel.setCursor(Color2.TRANSPARENT);
        pageLabel.setStyle(Color2.WHITE);
        pageLabel.setTextSize(Units.scale(Device.isPhone() ? 12.0 : 18.0));
        // The page word may wrap onto two lines; no line limit is set here for the number label
        // below it.
        pageLabel.setMaxLines(2);
        textColumn.addChild(pageLabel);

        pageNumberText = ThemeFactory.createTextStyle();
        pageNumberText.setHorizontalSizing(ModeFlags.MODE_TWO);
        pageNumberText.setAlignment(ModeFlags.MODE_TWO);
        pageNumberText.setStyle(Color2.WHITE);
        pageNumberText.setCursor(Color2.TRANSPARENT);
        pageNumberText.setTextSize(Units.scale(Device.isPhone() ? 15.0 : 21.0));
        textColumn.addChild(pageNumberText);
        // The column is added before the arrow, which gives the starting order that setStyle later
        // rearranges.
        addChild(textColumn);

        arrowView = ThemeFactory.createSimpleLinearView();
        arrowView.setVerticalSizing(ModeFlags.MODE_TWO);
        arrowView.setSizeValue(ICON_SIZE);
        arrowView.setSpacing(SimpleLinearView.Style.ONLY_MODE);
        arrowView.setAlignment(Color2.WHITE);
        arrowView.setTextStyle(NoticeIcon.ARROW_RIGHT);
        // The arrow starts pointing right at 75% opacity, which matches MODE_TWO until setStyle is
        // called.
        arrowView.setAlpha(0.75);
        addChild(arrowView);
    }

    /**
     * Rounds the corners on one side and flips the arrow. Each case removes and re-adds one child
     * so it is added after the other: textColumn for MODE_ONE and arrowView for MODE_TWO.
     */
    public final void setStyle(int layoutMode) {
        this.pageNumberStyle = layoutMode;
        switch (layoutMode) {
            case LayoutMode.MODE_ONE:
                setCorners(Units.scale(10.0), Corner.RIGHT_CORNERS);
                arrowView.setTextStyle(NoticeIcon.ARROW_LEFT);
                removeChild(textColumn);
                addChild(textColumn);
                break;

            case LayoutMode.MODE_TWO:
                setCorners(Units.scale(10.0), Corner.LEFT_CORNERS);
                arrowView.setTextStyle(NoticeIcon.ARROW_RIGHT);
                removeChild(arrowView);
                addChild(arrowView);
                break;
        }
    }

    /**
     * page must not be null, because its number is read straight away. The following pass makes
     * sure the new number is measured against the column width.
     */
    public final void setPage(Page page) {
        this.page = page;
        pageNumberText.setText(this.page.getLocalizedNumber());
        bringToFront2();
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        // The column takes the full height of the badge. Its width is whatever the row layout gave
        // it in the super call, so super must run first.
        textColumn.setHeight(getHeight());
        // The page word is set again on every pass rather than once at construction.
        pageLabel.setText(Strings.Quran.PAGE.value());
        // Each label is measured against the column width and then given exactly that width, so
        // centered text lines up across both labels.
        pageLabel.measure(textColumn.getWidth());
        pageLabel.setWidth(textColumn.getWidth());
        pageNumberText.measure(textColumn.getWidth());
        pageNumberText.setWidth(textColumn.getWidth());

        // The column's own pass runs last, after its height and its children's widths are set.
        textColumn.bringToFront2();
    }
}
