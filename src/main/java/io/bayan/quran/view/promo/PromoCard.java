/*
 * Builds an abstract promo card: a vertical layout holding a transparent frame, which holds a
 * padded content panel with an image, a title, a description and an action button stacked in
 * order. Subclasses supply the icon and texts through populate and the button's tap handling
 * through setupActions, and the constructor calls both once every child view exists. The card also
 * registers with the shared listener registry, and onChanged refills the texts and reruns layout.
 * bringToFront2 scales the image, sizes each child, lays out the inner panel and then sizes the
 * frame to match before the card's own layout runs.
 */
package io.bayan.quran.view.promo;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.text.NamedValue;
import io.bayan.common.util.Units;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.layout.Frame;
import io.bayan.common.geometry.Size;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.service.listener.ListenerRegistry;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.view.color.ColorPalette;

public abstract class PromoCard extends FlexLayout {

    /**
     * Yields the share label only when a current user exists and that user has an in-app-purchase
     * subscription; with no user, or any other kind of subscription, it yields the
     * free-subscriptions label.
     */
    public static NamedValue getButtonLabel() {
        User user = User.getCurrentUser();
        if (user == null) {
            return Strings.Subscription.FREE_SUBSCRIPTIONS;
        }
        return user.isIapSubscription() ? Strings.Common.SHARE : Strings.Subscription.FREE_SUBSCRIPTIONS;
    }

    /**
     * Follows the same rule as getButtonLabel: the share-with-friends title for an in-app-purchase
     * subscriber, otherwise the free-subscriptions title, including when nobody is signed in.
     */
    public static NamedValue getCardTitle() {
        User user = User.getCurrentUser();
        if (user == null) {
            return Strings.Subscription.GET_FREE_SUBSCRIPTIONS;
        }

        return user.isIapSubscription() ? Strings.App.SHARE_APP_SHARE_WITH_FRIENDS_TITLE : Strings.Subscription.GET_FREE_SUBSCRIPTIONS;
    }

    /**
     * Upper bound on the image height in bringToFront2, scaled once when the class loads.
     */
    private static final double maxHeight = Units.scale(80.0);

    public enum PromoAction {
        SEND_FREE_GIFTS, SHARE_THE_APP
    }
    private PromoAction action;

    private Frame outerFrame;

    private FlexLayout contentPanel;

    protected SimpleLinearView image;
    protected BoundedView titleLabel;
    protected BoundedView descriptionLabel;
    protected SimpleLinearView divider;
    protected FormView actionButton;

    /**
     * The child views are built before populate and setupActions run, because subclass overrides
     * write into these protected fields.
     */
    public PromoCard(PromoAction action) {
        super(ViewBounds.VERTICAL);
        this.action = action;

        this.outerFrame = new Frame();
        this.outerFrame.setCursor(ColorPalette.TRANSPARENT);
        this.addChild(this.outerFrame);

        this.contentPanel = new FlexLayout(ViewBounds.VERTICAL);
        this.contentPanel.setDistribution(ModeFlags.MODE_ONE);
        this.contentPanel.setSpacing(Units.scale(10.0));
        this.contentPanel.setCursor(ColorPalette.TRANSPARENT);
        this.contentPanel.setContentInsets(ThemeFactory.defaultPadding);

        this.outerFrame.addChild(this.contentPanel);

        this.image = ThemeFactory.createSimpleLinearView();
        this.image.setAlignment(ColorPalette.PINE_GREEN);
        this.image.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.image.setMargins(new Insets(0.0, Units.scale(20.0), 0.0, 0.0));
        this.contentPanel.addChild(this.image);

        this.titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
        this.titleLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.titleLabel.setAlignment(ModeFlags.MODE_TWO);
        this.titleLabel.setStyle(ColorPalette.PINE_GREEN);
        this.contentPanel.addChild(this.titleLabel);

        this.descriptionLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
        this.descriptionLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.descriptionLabel.setAlignment(ModeFlags.MODE_TWO);
        this.descriptionLabel.setStyle(ColorPalette.DARK_GRAY);
        this.descriptionLabel.setMaxLines(100);
        this.contentPanel.addChild(this.descriptionLabel);

        this.divider = ThemeFactory.createSimpleLinearView();
        this.divider.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.divider.setHeight(Units.scale(1.0));
        this.divider.setCursor(ColorPalette.LIGHT_GRAY);

        this.actionButton = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
        this.actionButton.setHorizontalSizing(ModeFlags.MODE_TWO);
        this.actionButton.setMargins(new Insets(0.0, Units.scale(20.0), 0.0, 0.0));
        this.contentPanel.addChild(this.actionButton);

        // Both hooks run inside the superclass constructor, so an override runs before any field
        // initializer of its own subclass; the shown subclasses only touch the inherited views.
        populate();
        setupActions();

        // Registration comes last, after the card is fully built and filled.
        ListenerRegistry.INSTANCE.addListener(this);
    }

    protected abstract void setupActions();

    /**
     * Final, so every subclass gets the same refresh: texts are reloaded and layout is rerun, so
     * labels are measured against their new lengths.
     */
    @Override
    public final void onChanged() {
        super.onChanged();

        populate();
        bringToFront2();
	}

    protected abstract void populate();

    @Override
    public final void bringToFront2() {
        // layout() can be called by the FlexLayout constructor before the fields are assigned; image
        // being null means construction is not finished yet.
        if (this.image == null) {
            return;
        }

        // The frame fills this card's content area, and the panel fills the frame's content area,
        // inside whatever insets the frame applies.
        this.outerFrame.setFrame(this.getContentFrame());
        this.contentPanel.setFrame(this.outerFrame.getContentFrame());

        double availableWidth = this.contentPanel.getContentFrame().getWidth();

        // Text and button width is capped by the theme maximum: with 600 available and a maximum
        // of 400, the labels and button get 400.
        double outerWidth = Math.min(availableWidth, ThemeFactory.maxWidth);

        // Shrink the image to the height limit and the available width, keeping its aspect ratio.
        Size imageSize = this.image.getContentSize();
        double imageHeight = imageSize.getHeight();
        double imageWidth = imageSize.getWidth();
        // Defaults to 1 so an image reporting zero height causes no division by zero.
        double aspectRatio = 1.0;
        if (imageHeight != 0) {
            aspectRatio = imageWidth / imageHeight;
        }

        // Worked example at a scale of 1: a 200x160 image has ratio 1.25 and is cut to 80 high by
        // 100 wide; with only 90 available it then becomes 90 wide by 72 high.
        if (imageHeight > maxHeight) {
            imageHeight = maxHeight;
            imageWidth = imageHeight * aspectRatio;
        }

        // The zero check keeps the division below finite when the image reports zero width.
        if (imageWidth > availableWidth && aspectRatio != 0) {
            imageWidth = availableWidth;
            imageHeight = imageWidth / aspectRatio;
        }

        this.image.setSize(imageWidth, imageHeight);

        // Labels are measured at the capped width so that they wrap there, while the image is
        // bounded by the full available width.
        this.titleLabel.measure(outerWidth);
        this.descriptionLabel.measure(outerWidth);
        this.divider.setWidth(outerWidth);
        this.actionButton.setWidth(outerWidth);

        // The panel is laid out first so that its size reflects the children sized above; that
        // height is then pinned on the panel and copied to the frame before the card's own layout
        // places the frame.
        this.contentPanel.bringToFront2();
        double innerHeight = this.contentPanel.getSize().getHeight();

        this.contentPanel.setHeight(innerHeight);
        this.outerFrame.setSizeValue(new Size(this.contentPanel.getWidth(), innerHeight));

        super.bringToFront2();
    }
}
