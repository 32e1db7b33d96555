/*
 * Fills the base card's body with an optional full-width icon image, then a padded text group
 * holding a multi-line title and a subtitle of up to ten lines. buildViews creates these views,
 * and it runs inside the base constructor. layoutBody later sizes the image to the icon's aspect
 * ratio and measures both texts at the group's content width. It then stacks them and sets the
 * body height that the base layout turns into the card height.
 */
package io.bayan.quran.view.card;

import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Corner;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.FontStyle;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.util.Units;
import io.bayan.quran.card.Card;
import io.bayan.quran.view.color.ColorPalette;

public final class CardItemView extends CardBaseView {

  private static final double innerPadding = Units.scale(4);
  private static final double titleTextSize = Units.scale(18);
  private static final double subtitleTextSize = Units.scale(14);

  private static final Color2 titleColor = new Color2(63, 63, 63);
  private static final Color2 subtitleColor = new Color2(137, 137, 137);

  protected SimpleLinearView image;
  protected Item textGroup;
  protected BoundedView titleText;
  protected BoundedView subtitleText;

  /**
   * The base constructor calls the buildViews override below before this body runs, so the text
   * and image fields are already set on return.
   */
  public CardItemView(Card card) {
    super(card);
  }

  @Override
  public void buildViews() {
    // Runs first so body exists before children are added to it.
    super.buildViews();

    // Image
    if (hasImage()) {
      // Created only when the card has an icon. Otherwise image stays null, and getImage returns
      // null to callers.
      image = ThemeFactory.createSimpleLinearView();
      image.setTextStyle(((Card) getCard()).getIcon());
      image.setCursor(ColorPalette.lightGray.withAlpha(200));
      image.setCorners(cornerRadius2, Corner.ALL_CORNERS);

      body.addChild(image);
    }
    // Text Group
    textGroup = ThemeFactory.getItemFactory();
    // This 20-unit inset sets the title's left and top offset, and half of it becomes the gap
    // between title and subtitle.
    textGroup.setContentInsets(new Insets(Units.scale(20)));
    body.addChild(textGroup);

    // Title
    titleText = ThemeFactory.createTextStyle();
    titleText.setText(((Card) getCard()).getTitle());
    titleText.setAlignment(ModeFlags.MODE_ONE);
    titleText.setStyle(titleColor);
    titleText.setMultiLine();
    titleText.setTextSize(titleTextSize);
    titleText.setFontStyle(FontStyle.NORMAL);
    titleText.setCursor(Color2.TRANSPARENT);
    textGroup.addChild(titleText);

    // Subtitle
    subtitleText = ThemeFactory.createTextStyle();
    subtitleText.setText(((Card) getCard()).getSubtitle());
    subtitleText.setAlignment(ModeFlags.MODE_ONE);
    subtitleText.setStyle(subtitleColor);
    subtitleText.setMaxLines(10);
    subtitleText.setTextSize(subtitleTextSize);
    subtitleText.setCursor(Color2.TRANSPARENT);
    textGroup.addChild(subtitleText);
  }

  public SimpleLinearView getImage() {
    return image;
  }

  private boolean hasImage() {
    return ((Card) getCard()).getIcon() != null;
  }

  @Override
  protected void layoutBody() {
    // Sets body to the full frame first, so body.getWidth() below is the card's width.
    super.layoutBody();
    
    double top = 0;
    if (hasImage()) {
      double imageY = 0;
      double imageHeight = 0;
      Size iconSize = ((Card) getCard()).getIcon().getDimensions();
      // Keeps the icon's aspect ratio at full body width. A 200×100 icon gives ratio 2, so a
      // 300-wide body gets a 150-high image. A zero dimension leaves the height at 0.
      if (iconSize.getHeight() != 0 && iconSize.getWidth() != 0) {
        double ratio = iconSize.getWidth() / iconSize.getHeight();
        imageHeight = body.getWidth() / ratio;
      }
      image.setFrame(new Bounds(0, imageY, body.getWidth(), imageHeight));

      top += image.getHeight();
    }
    // Height starts at 0 because only the width is needed to get the content width for measuring.
    // The real height is set at the end.
    textGroup.setFrame(new Bounds(0, top, body.getWidth(), 0));
    double textH = 0;
    // Skips measuring when the insets leave no width, so the title gets height 0.
    if (textGroup.getContentFrame().getWidth() > 0) {
      textH = titleText.measure(textGroup.getContentFrame().getWidth()).getHeight();
    }
    titleText.setFrame(new Bounds(textGroup.getContentInsets().left, textGroup.getContentInsets().top,
        textGroup.getContentFrame().getWidth(), textH));
    // With a 20 top inset and a 24-high title, the title sits at y 20 and top grows by 20 + 24 +
    // 10 = 54, the subtitle's y within the group.
    top += (titleText.getY() + titleText.getHeight() + (textGroup.getContentInsets().top / 2));
    textH = 0;
    if (textGroup.getContentFrame().getWidth() > 0) {
      textH = subtitleText.measure(textGroup.getContentFrame().getWidth()).getHeight();
    }
    subtitleText.setFrame(new Bounds(textGroup.getContentInsets().left,
        titleText.getY() + titleText.getHeight() + (textGroup.getContentInsets().top / 2),
        textGroup.getContentFrame().getWidth(),
        textH));
    // Continuing the example, a 150 image plus 54 plus a 36-high subtitle gives a body height of
    // 240. The group's bottom inset is not included.
    top += subtitleText.getHeight();

    textGroup.setHeight(subtitleText.getY() + subtitleText.getHeight());
    body.setHeight(top);
  }

}
