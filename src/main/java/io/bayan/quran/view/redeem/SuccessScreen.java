package io.bayan.quran.view.redeem;

import io.bayan.common.util.Units;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.ui.widget.ImageView;
import io.bayan.common.ui.widget.Label;
import io.bayan.common.ui.widget.Styles;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.Layout2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.icon.NoticeIcon;
import io.bayan.quran.view.color.ColorPalette;

public final class SuccessScreen extends SubscriptionScreen {

	private Label title;
	private ImageView image;

	public SuccessScreen(SubscriptionActivityView sav, SubscriptionActivityView.Screen screen, boolean isEnabled) {
		super(sav, screen, isEnabled);
	}

	@Override
	public final void layout() {
		super.layout();
		if (this.layout != null) {
			double width = this.getContentFrame().getWidth();
			// The layout's height is the content height minus its y offset, and its x position is
			// the left padding.
			this.layout.setBounds(new Bounds(this.getPadding().left, this.getContentFrame().getY(), width,
					this.getContentFrame().getHeight() - this.getContentFrame().getY()));
			// The title is capped at the theme's maximum width even when the content is wider.
			final double textWidth = Math.min(this.layout.getContentFrame().getWidth(), ThemeFactory.maxWidth);
			this.title.setMaxWidth(textWidth);

			// shrink the image to the available width, keeping its aspect ratio
			Size imgSize = NoticeIcon.ICON.getSize();
			double height = imgSize.getHeight();
			// Scaling happens only when the icon is wider than the content and has a non-zero
			// height. For example, a 400x200 icon in 300 width becomes 300x150.
			if (imgSize.getWidth() > width && height != 0) {
				double rat = imgSize.getWidth() / height;
				imgSize = new Size(width, 1.0 / rat * width);
			}
			this.image.setImageSize(imgSize);
			this.layout.layout();
		}
	}

	@Override
	public final void refresh() {
		this.layout();
	}

	@Override
	public final void onChanged() {
		super.onChanged();
		// The title text is set again on every change so it picks up the current string value.
		this.title.setText(Strings.Card.BAYAN_PRO_WELCOME_TITLE.value());
	}

	@Override
	protected final void buildLayout() {
		super.buildLayout();
		this.setTitle(Strings.Subscription.BAYAN_SUBSCRIPTION.value());

		// layout
		this.layout.setContentAlignment(ModeFlags.MODE_TWO);
		this.layout.setSpacing(Units.scale(100.0));

		// title text
		this.title = ThemeFactory.createTextStyle(Styles.TextStyle.HEADING);
		this.title.setText(Strings.Card.BAYAN_PRO_WELCOME_TITLE.value());
		this.title.setAlignment(ModeFlags.MODE_TWO);
		this.title.setTextAlignment(ModeFlags.MODE_TWO);
		this.title.setTextColor(ColorPalette.pineGreen);
		this.title.setLayoutBehaviour(Layout2.VALUE_TWO);
		this.title.setMargin(new Insets(0, Units.scale(20.0), 0, 0));
		this.title.sizeToFit();
		this.layout.addChild(this.title);

		// image
		this.image = ThemeFactory.createImageView();
		this.image.setImage(NoticeIcon.ICON);
		this.image.setTintColor(ColorPalette.pineGreen);
		this.image.setAlignment(ModeFlags.MODE_TWO);
		this.layout.addChild(this.image);
	}

	@Override
	protected final void bindActions() {

	}

}
