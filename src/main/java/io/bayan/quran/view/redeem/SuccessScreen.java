/*
 * Shows the subscription success screen: a bold welcome title above a large checkmark icon, both
 * inside the inherited contentRow. buildLayout creates the title and image; bringToFront2 sizes
 * the row, measures the title and scales the icon to fit; refresh only relayouts and onChanged
 * resets the title text.
 */
package io.bayan.quran.view.redeem;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.util.Units;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.view.color.ColorPalette;

public final class SuccessScreen extends SubscriptionScreen {

	private BoundedView title;
	private SimpleLinearView image;

	public SuccessScreen(SubscriptionActivityView sav, SubscriptionActivityView.Screen screen, boolean isEnabled) {
		super(sav, screen, isEnabled);
	}

	@Override
	public final void bringToFront2() {
		super.bringToFront2();
		// Layout is skipped until contentRow exists.
		if (this.contentRow != null) {
			double width = this.getContentFrame().getWidth();
			// The row starts at the left inset and content top, and its height is the content
			// height minus that top.
			this.contentRow.setFrame(new Bounds(this.getContentInsets().left, this.getContentFrame().getY(), width,
					this.getContentFrame().getHeight() - this.getContentFrame().getY()));
			// The title is measured against the row width, capped at the theme's maximum.
			final double textWidth = Math.min(this.contentRow.getContentFrame().getWidth(), ThemeFactory.maxWidth);
			this.title.measure(textWidth);

			// shrink the image to the available width, keeping its aspect ratio
			Size imgSize = NoticeIcon.CHECKMARK_FILLED_BIG.getDimensions();
			double height = imgSize.getHeight();
			// Only an icon wider than the row is scaled, keeping its aspect ratio: a 300x150 icon
			// in a 200-wide row gives ratio 2 and size 200x100; a zero height skips scaling.
			if (imgSize.getWidth() > width && height != 0) {
				double rat = imgSize.getWidth() / height;
				imgSize = new Size(width, 1.0 / rat * width);
			}
			this.image.setSizeValue(imgSize);
			this.contentRow.bringToFront2();
		}
	}

	@Override
	public final void refresh() {
		this.bringToFront2();
	}

	@Override
	public final void onChanged() {
		// The title text is set again after the parent's change handling.
		super.onChanged();
		this.title.setText(Strings.Card.BAYAN_PRO_WELCOME_TITLE.value());
	}

	@Override
	protected final void buildLayout() {
		super.buildLayout();
		this.setTitle(Strings.Subscription.BAYAN_SUBSCRIPTION.value());

		// layout
		this.contentRow.setDistribution(ModeFlags.MODE_TWO);
		// Wide spacing separates the title from the checkmark in the centred row.
		this.contentRow.setSpacing(Units.scale(100.0));

		// title text
		this.title = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_2);
		this.title.setText(Strings.Card.BAYAN_PRO_WELCOME_TITLE.value());
		this.title.setAlignment(ModeFlags.MODE_TWO);
		this.title.setAlignment(ModeFlags.MODE_TWO);
		this.title.setStyle(ColorPalette.PINE_GREEN);
		this.title.setFontStyle(FontStyle.BOLD);
		this.title.setMargins(new Insets(0, Units.scale(20.0), 0, 0));
		this.title.measure(ThemeFactory.maxWidth);
		this.contentRow.addChild(this.title);

		// image
		this.image = ThemeFactory.createSimpleLinearView();
		this.image.setTextStyle(NoticeIcon.CHECKMARK_FILLED_BIG);
		this.image.setAlignment(ColorPalette.PINE_GREEN);
		this.image.setHorizontalSizing(ModeFlags.MODE_TWO);
		this.contentRow.addChild(this.image);
	}

	@Override
	protected final void attachListeners() {

	}

}
