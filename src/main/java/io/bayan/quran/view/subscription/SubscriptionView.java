/*
 * A titled subscription screen: a vertical FlexLayout with a bold message label and a gift icon
 * view. The constructor sets up styles and a first measure. bringToFront2 does the real sizing:
 * the panel takes the frame's content area, and the label is re-measured at the content width
 * capped at ThemeFactory.maxWidth. The icon is then shrunk to fit the content width, keeping its
 * aspect ratio, and finally the panel lays out its children.
 */
package io.bayan.quran.view.subscription;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.view.color.ColorPalette;

/**
 * SubscriptionView implementation.
 */
public final class SubscriptionView extends Frame {
    protected FlexLayout contentPanel = new FlexLayout(ViewBounds.VERTICAL);

    private BoundedView messageLabel;
    private SimpleLinearView giftImageView;

    public SubscriptionView() {
        super(ThemeFactory.getSceneFactory());
        contentPanel.setContentInsets(ThemeFactory.defaultPadding);
        addChild(contentPanel);

        setTitle(Strings.Subscription.BAYAN_SUBSCRIPTION.value());

        // content panel
        contentPanel.setDistribution(ModeFlags.MODE_TWO);
        // Puts a scaled gap of 100 units between the label and the icon.
        contentPanel.setSpacing(Units.scale(100.0));

        // display message to user
        messageLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        messageLabel.setText(Strings.Gift.GIFT_SENT_MESSAGE.value());
        messageLabel.setAlignment(ModeFlags.MODE_TWO);
        messageLabel.setAlignment(ModeFlags.MODE_TWO);
        messageLabel.setStyle(ColorPalette.PINE_GREEN);
        messageLabel.setFontStyle(FontStyle.BOLD);
        // top margin of the label
        messageLabel.setMargins(new Insets(0.0, Units.scale(20.0), 0.0, 0.0));
        // A first measure at the theme maximum; bringToFront2 measures again once the real width
        // is known.
        messageLabel.measure(ThemeFactory.maxWidth);
        // add component to container
        contentPanel.addChild(messageLabel);

        // show image
        giftImageView = ThemeFactory.createSimpleLinearView();
        giftImageView.setTextStyle(NoticeIcon.GIFT);
        giftImageView.setAlignment(ColorPalette.PINE_GREEN);
        giftImageView.setHorizontalSizing(ModeFlags.MODE_TWO);
        contentPanel.addChild(giftImageView);
    }

    @Override
    public final void bringToFront2() {
        super.bringToFront2();

        if (contentPanel != null) {
            // The panel must be framed first, because both widths below are read from its content
            // frame.
            contentPanel.setFrame(getContentFrame());
            // use the content frame width
            double contentWidth = contentPanel.getContentFrame().getWidth();

            double labelWidth = Math.min(contentPanel.getContentFrame().getWidth(), ThemeFactory.maxWidth);

            // cap the label width
            messageLabel.measure(labelWidth);

            // original image size
            Size originalSize = NoticeIcon.GIFT.getDimensions();
            double originalHeight = originalSize.getHeight();

            // scale the image down to the content width, keeping its aspect ratio
            if (originalSize.getWidth() > contentWidth && originalHeight != 0) {
                // here we use the ratio
                double ratio = originalSize.getWidth() / originalHeight;
                originalSize = new Size(contentWidth, (1 / ratio) * contentWidth);
            }

            // apply it to image view
            giftImageView.setSizeValue(originalSize);

            // Runs last, so the panel lays out using the new label width and icon size.
            contentPanel.bringToFront2();
        }
    }
}
