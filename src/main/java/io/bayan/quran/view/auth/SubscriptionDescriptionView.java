package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.ui.geometry.Orientation;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.ui.widget.Button;
import io.bayan.common.ui.widget.ImageView;
import io.bayan.common.ui.widget.Label;
import io.bayan.common.ui.widget.StackLayout;
import io.bayan.common.ui.widget.TextStyles;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.image.NoticeIcon;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;

/** Displays the subscription description. */
public final class SubscriptionDescriptionView extends BaseScreen {
  private Label title;
  private ImageView image;
  private Label description;
  private StackLayout content;
  private Button button;

  public SubscriptionDescriptionView(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override public void layoutContent() {
    super.layoutContent();
    content.setFrame(this.getContentFrame());

    double contentWidth = content.getContentFrame().getWidth();
    // Inner width is the content width minus the default horizontal padding, capped at
    // ThemeFactory.maxWidth.
    double innerContentWidth = Math.min(contentWidth - ThemeFactory.defaultPadding.getHorizontal(),
        ThemeFactory.maxWidth);
    button.setWidth(innerContentWidth);
    Size size = NoticeIcon.LOGO.getSize();
    double width = Units.scale(200);
    // Height keeps the logo's aspect ratio at a fixed 200-unit width. For example, a 400×120 logo
    // gives a height of 200 × 0.3 = 60.
    double height =  width * (size.getHeight()/size.getWidth());
    image.setSize(width, height);
    // The title may use the full content width, while the description and button use the narrower
    // inner width.
    title.sizeToFitWidth(contentWidth);
    description.sizeToFitWidth(innerContentWidth);
    description.setWidth(innerContentWidth);

    content.layoutContent();
  }

  @Override protected void onInit() {
    super.onInit();
    root.setPadding(Insets.ZERO);
    content = new StackLayout(Orientation.VERTICAL);
    content.setPadding(new Insets(0,0,0, Units.scale(15)));
    root.addSubview(content);

    image = ThemeFactory.createImageView();
    image.setImage(NoticeIcon.LOGO);
    // Initial size only; layoutContent resizes the image to keep the logo's aspect ratio.
    image.setSize( Units.scale(300), Units.scale(90));
    image.setHorizontalAlignment(ModeFlags.MODE_TWO);
    image.setMargins(new Insets(0, Units.scale(25), 0, Units.scale(18)));
    content.addSubview(image);


    title = ThemeFactory.createTextStyle(TextStyles.Style.TITLE);
    title.setText(Strings.Subscription.BAYAN_SUBSCRIPTION.value());
    title.setHorizontalAlignment(ModeFlags.MODE_TWO);
    title.setTextAlignment(ModeFlags.MODE_TWO);
    title.setTextColor(ColorPalette.PINE_GREEN);
    content.addSubview(title);

    description = ThemeFactory.createTextStyle(TextStyles.Style.BODY);
    description.setText(Strings.Subscription.SUBSCRIPTION_DESCRIPTION.value());
    description.setHorizontalAlignment(ModeFlags.MODE_TWO);
    description.setTextAlignment(ModeFlags.MODE_TWO);
    description.setTextColor(ColorPalette.PINE_GREEN);
    // A high line cap lets long description text wrap without being cut off.
    description.setMaxLines(100);
    content.addSubview(description);

    button = ThemeFactory.createButtonStyle(Button.Style.PRIMARY);
    button.setVerticalAlignment(ModeFlags.MODE_THREE);
    button.setText(Strings.Common.NEXT.value());
    content.addSubview(button);

    // The flag is set when the view is built, not when the user taps Next.
    UserSettings.getInstance().setSubscriptionDescriptionScreenShown(true);

  }


  @Override protected void bindListeners() {
    button.addListener(Frame.Gesture.TAP, new Item.ItemFilter() {
      @Override public boolean onEvent(Item item, EventBus.EventKey key,
          int code, Event event) {
        navigator.advanceToNextScreen();
        return true;
      }
    });
  }
  
}
