/*
 * Explains the subscription with a logo, a title, a long description and a Next button, ahead of
 * the subscription offer itself. onInit stacks these views in a vertical FlexLayout and records in
 * UserSettings that the screen was shown. bringToFront2 resizes them on each layout pass. The Next
 * tap hands control to ScreenNavigator.advanceToNextScreen, which goes to SUBSCRIPTION while the
 * user still needs one and otherwise to the default screen for the user.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.SimpleLinearView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;

/** Displays the subscription description. */
public final class SubscriptionDescriptionView extends BaseScreen {
  private BoundedView title;
  private SimpleLinearView image;
  private BoundedView description;
  private FlexLayout content;
  private FormView button;

  public SubscriptionDescriptionView(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override public void bringToFront2() {
    super.bringToFront2();
    content.setFrame(this.getContentFrame());

    double contentWidth = content.getContentFrame().getWidth();
    // Description and button share the narrower of the padded width and ThemeFactory.maxWidth; for
    // example a content width of 400 with 40 of horizontal padding and a maximum of 320 gives 320.
    double innerContentWidth = Math.min(contentWidth - ThemeFactory.defaultPadding.getHorizontalSpan(),
        ThemeFactory.maxWidth);
    button.setWidth(innerContentWidth);
    // The logo is drawn at a scaled width of 200 with its height kept to the icon's aspect ratio;
    // an icon of 300 by 90 gives 200 * 90 / 300 = 60.
    Size size = NoticeIcon.LOGO_GOLD.getDimensions();
    double width = Units.scale(200);
    double height =  width * (size.getHeight()/size.getWidth());
    image.setSize(width, height);
    // The title is measured across the full content width, while the description is measured and
    // set at the inner width.
    title.measure(contentWidth);
    description.measure(innerContentWidth);
    description.setWidth(innerContentWidth);

    // The content column is laid out only after every child has its size for this pass.
    content.bringToFront2();
  }

  @Override protected void onInit() {
    super.onInit();
    rootLayout.setContentInsets(Insets.ZERO);
    content = new FlexLayout(ViewBounds.VERTICAL);
    content.setContentInsets(new Insets(0,0,0, Units.scale(15)));
    rootLayout.addChild(content);

    image = ThemeFactory.createSimpleLinearView();
    image.setTextStyle(NoticeIcon.LOGO_GOLD);
    // This size only holds until the first bringToFront2, which replaces it with the
    // aspect-correct one.
    image.setSize( Units.scale(300), Units.scale(90));
    image.setHorizontalSizing(ModeFlags.MODE_TWO);
    image.setMargins(new Insets(0, Units.scale(25), 0, Units.scale(18)));
    content.addChild(image);


    title = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
    title.setText(Strings.Subscription.BAYAN_SUBSCRIPTION.value());
    title.setHorizontalSizing(ModeFlags.MODE_TWO);
    title.setAlignment(ModeFlags.MODE_TWO);
    title.setStyle(ColorPalette.PINE_GREEN);
    content.addChild(title);

    description = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_8);
    description.setText(Strings.Subscription.SUBSCRIPTION_DESCRIPTION.value());
    description.setHorizontalSizing(ModeFlags.MODE_TWO);
    description.setAlignment(ModeFlags.MODE_TWO);
    description.setStyle(ColorPalette.PINE_GREEN);
    // Allows up to 100 lines so the long description can wrap.
    description.setMaxLines(100);
    content.addChild(description);

    button = ThemeFactory.createButtonStyle(FormView.FirstMode.FIRST_MODE);
    button.setVerticalSizing(ModeFlags.MODE_THREE);
    button.setText(Strings.Common.NEXT.value());
    content.addChild(button);

    // The flag is recorded as soon as the view is built, before Next is tapped.
    UserSettings.getInstance().setSubscriptionDescriptionScreenShown(true);

  }


  @Override protected void bindListeners() {
    button.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
      @Override public boolean accept(Item item, EventBus.EventKey key,
          int code, Event event) {
        // From SUBSCRIPTION_DESCRIPTION the navigator shows SUBSCRIPTION if needsSubscription
        // holds, otherwise the default screen.
        navigator.advanceToNextScreen();
        return true;
      }
    });
  }
  
}
