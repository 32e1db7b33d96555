/*
 * Builds one card for a subscription from an ItemData. The card has a title row with a bold title
 * and an italic renewal note, and a detail row with wrapped detail text and a coloured italic
 * status word. The constructor sets all texts once from the data. bringToFront2 measures both rows
 * at the card's content width and then sets the card's height to its content height. Both rows are
 * reversed for right-to-left languages.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.SubscriptionStatus;
import io.bayan.quran.view.color.ColorPalette;

import java.util.Date;
import java.util.Locale;

public final class SubscriptionItem extends FlexLayout {
    private FlexLayout titleRow;
    private BoundedView titleLabel;
    private BoundedView renewalLabel;
    private FlexLayout detailRow;
    private BoundedView detailLabel;
    private BoundedView statusLabel;
    /**
     * This holds the data passed in; the texts are derived from it only in the constructor.
     */
    private ItemData info;

    public SubscriptionItem(ItemData info) {
        super(ViewBounds.VERTICAL);

        this.info = info;

        setContentInsets(new Insets(Units.scale(10), Units.scale(8)));
        setDistribution(ModeFlags.MODE_TWO);
        setSpacing(Units.scale(3));

        titleRow = new FlexLayout(ViewBounds.HORIZONTAL);
        titleRow.setDistribution(ModeFlags.MODE_TWO);
        addChild(titleRow);

        titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
        titleLabel.setText(this.info.mTitle);
        titleLabel.setFontStyle(FontStyle.BOLD);
        titleLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        titleLabel.setWrapContent(true);
        titleLabel.setStyle(ColorPalette.PRIMARY);
        if (Device.isSmallScreen()) {
            titleLabel.setTextSize(titleLabel.getTextSize() * 0.9);
        }
        titleRow.addChild(titleLabel);

        renewalLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_10);
        renewalLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        // Renewal text.
        String subscriptionText = "";
        // Renewal text appears only for an ACTIVE subscription with an expiry date; every other
        // case leaves the label empty.
        if (this.info.status == SubscriptionStatus.ACTIVE && this.info.expiryDate != null) {
            Date expiryDate = this.info.expiryDate;
            Date now = new Date();
            // Days left are a fractional count. For example, 36 hours gives 1.5, which the int
            // cast shows as 1. Anything under a day, including an expiry already past, falls into
            // the today branch.
            float days = (expiryDate.getTime() - now.getTime()) / (1000F * 60 * 60 * 24);
            if (days < 1) {
                // autoRenew chooses between the renews and the ends wording, both here and in the
                // day-count branch.
                subscriptionText = this.info.autoRenew
                        ? Strings.Subscription.RENEWS_TODAY.value()
                        : Strings.Subscription.ENDS_TODAY.value();
            } else {
                subscriptionText = this.info.autoRenew
                        ? String.format(Locale.ENGLISH, Strings.Subscription.RENEWS_AFTER.value(), (int) days)
                        : String.format(Locale.ENGLISH, Strings.Subscription.ENDS_AFTER.value(), (int) days);
            }
        }
        renewalLabel.setText((subscriptionText));
        renewalLabel.setAlignment(ModeFlags.MODE_THREE);
        renewalLabel.setFontStyle(FontStyle.ITALIC);
        titleRow.addChild(renewalLabel);


        detailRow = new FlexLayout(ViewBounds.HORIZONTAL);
        detailRow.setDistribution(ModeFlags.MODE_TWO);
        addChild(detailRow);

        detailLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_9);
        detailLabel.setText(this.info.detail);
        detailLabel.setMultiLine();
        detailLabel.setAlignment(ModeFlags.MODE_ONE);
        detailLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        detailLabel.setWrapContent(true);
        detailLabel.setStyle(ColorPalette.secondaryColor);
        if (Device.isSmallScreen()) {
            detailLabel.setTextSize(detailLabel.getTextSize() * 0.9);
        }
        detailRow.addChild(detailLabel);

        statusLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_10);
        statusLabel.setVerticalSizing(ModeFlags.MODE_TWO);
        String statusText;
        // The status must be non-null, since a switch on a null enum throws a
        // NullPointerException. Any status not listed gets empty text.
        switch (this.info.status) {
            case PENDING:
                statusText = Strings.Subscription.PENDING.value();
                break;
            case ACTIVE:
                statusText = Strings.Subscription.ACTIVE.value();
                break;
            case EXPIRED:
                statusText = Strings.Subscription.EXPIRED.value();
                break;
            case CANCELED:
                statusText = Strings.Subscription.CANCELED.value();
                break;
            default:
                statusText = "";
                break;
        }
        statusLabel.setText(statusText);
        // Any status other than the four listed leaves the colour null, and that null is passed to
        // setStyle unchanged.
        Color2 statusColor = null;
        switch (this.info.status) {
            case ACTIVE:
                statusColor = Color2.PINE_GREEN;
                break;
            case PENDING:
                statusColor = Color2.DARK_GRAY;
                break;
            case CANCELED:
            case EXPIRED:
                statusColor = Color2.DARK_RED;
                break;
            default:
                break;
        }
        statusLabel.setStyle(statusColor);
        statusLabel.setAlignment(ModeFlags.MODE_THREE);
        statusLabel.setFontStyle(FontStyle.ITALIC);
        detailRow.addChild(statusLabel);

        // Handle layouts for RTL.
        if (AppBootstrap.getAppLanguage().mRTL) {
            titleRow.reverseOrder();
            detailRow.reverseOrder();
        }
    }

    /**
     * Override bringToFront2 to set row heights
     */
    @Override
    public final void bringToFront2() {
        // Layout is skipped until the constructor has created both rows.
        if (titleRow != null && detailRow != null) {
            double childWidth = getContentFrame().getWidth();

            // Title row
            titleRow.setWidth(childWidth);
            renewalLabel.measure(childWidth);
            titleLabel.measure(childWidth);
            // The title row's height comes from its content after both labels are measured at the
            // full width.
            double rowHeight = titleRow.getContentSize().getHeight();
            titleRow.setHeight(rowHeight);
            titleRow.bringToFront2();

            // Detail row
            detailRow.setWidth(childWidth);
            statusLabel.measure(childWidth);
            // The detail text gets the width left after the status word and the row spacing. For
            // example, 300 - 60 - 4 = 236.
            detailLabel.measure(childWidth - statusLabel.getWidth() - detailRow.getSpacing());
            double detailHeight = detailRow.getContentSize().getHeight();
            detailRow.setHeight(detailHeight);
            detailRow.bringToFront2();

            // The base layout places the two rows after their heights are set; the card then
            // shrinks or grows to its content height.
            super.bringToFront2();

            // Set actual height of this view to content size
            double actualHeight = getContentSize().getHeight();
            setHeight(actualHeight);
        }
    }

    /**
     * Data class for {@link SubscriptionItem}.
     */
    public final static class ItemData {
        /**
         * These fields are package-private and are read directly by SubscriptionItem's
         * constructor; none has a default, so each comes from the constructor arguments.
         */
        String mTitle;
        String detail;
        SubscriptionStatus status;
        Date expiryDate;
        boolean autoRenew;

        public ItemData(String title, String detail, SubscriptionStatus status, Date expiryDate, boolean autoRenew) {
            mTitle = title;
            this.detail = detail;
            this.status = status;
            this.expiryDate = expiryDate;
            this.autoRenew = autoRenew;
        }
    }
}
