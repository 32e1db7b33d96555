/*
 * Shows one selectable row with a mushaf's localized name and a check icon. The background depends
 * on whether the row is selected and on the parity of mIndex. bringToFront2 puts a 30-unit square
 * icon at the right edge, centred vertically, and gives the name the remaining width minus an
 * 8-unit gap. The mushaf and mIndex fields are package-private so the list owner can set the index
 * and read the mushaf back.
 */
package io.bayan.quran.view.session2;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.Selectable;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.graphics.Color2;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.util.Units;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.view.color.ColorPalette;

public final class MushafItemView extends Frame implements Selectable {

	/**
	 * Unselected rows alternate between the first two backgrounds by index parity, and the third
	 * marks the selected row.
	 */
	private static final Color2 oddBackground = new Color2(0xFF);
	private static final Color2 evenBackground = new Color2(0xFA);
	private static final Color2 selectedBackground = new Color2(0xD9);

	private boolean selected;

	private BoundedView nameLabel;
	private SimpleLinearView checkIcon;
	Mushaf mushaf;
	/**
	 * Must be set before setSelected is called, because the unselected background is chosen from
	 * it.
	 */
	int mIndex;

	/**
	 * Without a mushaf the name label keeps no text.
	 */
	public MushafItemView() {
		this(ThemeFactory.getSceneFactory(), null);
	}

	public MushafItemView(final Mushaf mushaf) {
		this(ThemeFactory.getSceneFactory(), mushaf);
	}

	private MushafItemView(final Scene scene, final Mushaf mushaf) {
		super(scene);

		this.mushaf = mushaf;

		this.nameLabel = ThemeFactory.createTextStyle();
		this.nameLabel.setCursor(Color2.TRANSPARENT);
		this.nameLabel.setAlignment(ModeFlags.MODE_ONE);
		this.nameLabel.setStyle(Color2.DARK_GRAY);
		this.nameLabel.setSingleLine();
		this.nameLabel.setTextSize(Units.scale(15));
		addChild(this.nameLabel);

		this.checkIcon = ThemeFactory.createSimpleLinearView();
		this.checkIcon.setSpacing(SimpleLinearView.Style.ONLY_MODE);
		this.checkIcon.setCursor(Color2.TRANSPARENT);
		updateCheckIcon(false);
		addChild(this.checkIcon);

		if(this.mushaf != null) {
			this.nameLabel.setText(this.mushaf.getLocalizedName());
		}
	}

	@Override
	public void bringToFront2() {
		super.bringToFront2();

		// If scale(30) gives 30, a 300 by 50 content frame puts the icon at x 270 and y 10.
		final double size = Units.scale(30);
		this.checkIcon.setFrame(new Bounds(
						this.getContentFrame().getWidth() - size,
						(this.getContentFrame().getHeight() - size) * 0.5,
						size,
						size));

		this.nameLabel.setFrame(new Bounds(
						this.getContentInsets().left,
						this.getContentInsets().top,
						this.getContentFrame().getWidth() - this.checkIcon.getWidth() - Units.scale(8),
						this.getContentFrame().getHeight()));
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public void setSelected(final boolean selected) {
		this.selected = selected;
		if(!this.selected) {
			// An odd mIndex (1, 3, …) gets oddBackground and an even one (0, 2, …) gets
			// evenBackground.
			if((this.mIndex + 1) % 2 == 0) {
				setCursor(oddBackground);
			}
			else {
				setCursor(evenBackground);
			}
		}
		else {
			setCursor(selectedBackground);
		}
		updateCheckIcon(this.selected);
	}

	/**
	 * Both branches use the same color, so only the icon style shows the selection state.
	 */
	private void updateCheckIcon(final boolean checkIconLocal) {
		if(checkIconLocal) {
			this.checkIcon.setTextStyle(NoticeIcon.CHECKMARK_ON);
			this.checkIcon.setAlignment(ColorPalette.PINE_GREEN);
		}
		else {
			this.checkIcon.setTextStyle(NoticeIcon.CHECKMARK_OFF);
			this.checkIcon.setAlignment(ColorPalette.PINE_GREEN);
		}
	}
}
