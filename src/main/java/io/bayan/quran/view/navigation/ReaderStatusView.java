/*
 * Draws a rounded, translucent green panel with two white centred labels: one shows reading
 * progress as a whole percent, the other shows the page mode. The label sizes, positions and font
 * sizes are derived from the panel's size in bringToFront2, so they follow any resize.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.util.Units;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Scene;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Corner;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.color.ColorPalette;

import java.util.EnumSet;
import java.util.Locale;

/** Shows the reading progress and the page's display mode. */
public final class ReaderStatusView extends Frame {

  private BoundedView percentLabel;
  private BoundedView modeLabel;

  public ReaderStatusView() {
    this(ThemeFactory.getSceneFactory());
  }

  private ReaderStatusView(Scene scene) {
    super(scene);

    setCursor(ColorPalette.PINE_GREEN.withAlpha(0xD8));

    percentLabel = ThemeFactory.createTextStyle();
    percentLabel.setFontType(BoundedView.FontType.DEFAULT);
    percentLabel.setStyle(Color2.WHITE);
    // This size is only a starting value. bringToFront2 replaces it with 40% of the label height.
    percentLabel.setTextSize(Units.scale(18));
    percentLabel.setAlignment(ModeFlags.MODE_TWO);
    percentLabel.setCursor(Color2.TRANSPARENT);
    addChild(percentLabel);

    modeLabel = ThemeFactory.createTextStyle();
    modeLabel.setFontType(BoundedView.FontType.DEFAULT);
    modeLabel.setStyle(Color2.WHITE);
    modeLabel.setTextSize(Units.scale(18));
    modeLabel.setAlignment(ModeFlags.MODE_TWO);
    modeLabel.setCursor(Color2.TRANSPARENT);
    addChild(modeLabel);
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    // The corner radius is 10% of the width on all four corners, for example 20 for a width of
    // 200.
    setCorners(getWidth() * 0.1, EnumSet.allOf(Corner.class));

    percentLabel.setSize(getWidth(), getHeight() * 0.25);
    // The label is a quarter of the height, centred on the one-third line. For a height of 200 the
    // label is 50 tall, its y is 66 − 25 = 41 and its text size is 20.
    percentLabel.setY(getHeight() * 0.33 - percentLabel.getHeight() * 0.5);
    percentLabel.setTextSize(percentLabel.getHeight() * 0.4);

    modeLabel.setSize(getWidth(), getHeight() * 0.25);
    // The same sizing is used, but centred on the two-thirds line. For a height of 200 the y is
    // 132 − 25 = 107.
    modeLabel.setY(getHeight() * 0.66 - modeLabel.getHeight() * 0.5);
    modeLabel.setTextSize(modeLabel.getHeight() * 0.4);
  }

  public final void setPercent(double percent) {
    // The fraction is truncated, not rounded: 0.456 gives "45 %" and 1.0 gives "100 %".
    // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
    String label = String.format(Locale.ENGLISH, "%d %%", (int)(percent * 100));
    percentLabel.setText(label);
  }

  public final void setPageMode(NavigatorPageMode mode) {
    String label;
    switch (mode) {
      case FULL_SCREEN:
        label = Strings.Quran.PAGE_MODE_FULL_SCREEN.value();
        break;
      case ZOOMED:
        label = Strings.Quran.PAGE_MODE_ZOOMED.value();
        break;
      // Any mode other than FULL_SCREEN or ZOOMED shows the normal label. Passing null would throw
      // NullPointerException from the switch.
      default:
        label = Strings.Quran.PAGE_MODE_NORMAL.value();
    }
    modeLabel.setText(label);
  }

}
