/*
 * Presents the subscription offer during onboarding, with a sign-out link at top left, a close
 * cross at top right, a centred title and a SubscriptionActivityView filling the rest. onInit
 * builds the views and sets the onboarding subscription flag that
 * ScreenNavigator.needsSubscription and selectScreenForUser check. bringToFront2 positions
 * everything on each layout pass. Both buttons share one TapListener, which sends sign-out back to
 * the introduction and close forward to the user's default screen.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.layout.linear.TextView2;
import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.common.graphics.Color2;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.layout.linear.BoundedView;
import io.bayan.common.util.Units;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.redeem.SubscriptionActivityView;

/** Displays the subscription screen. */
public final class SubscriptionView extends BaseScreen {
  protected BoundedView titleLabel;
  protected SubscriptionActivityView footer;

  protected FormView signOutButton;
  protected FormView closeButton;

  /**
   * One instance serves both buttons and tells them apart by identity.
   */
  private TapListener tapListener;

  public SubscriptionView(ScreenNavigator navigator,
      ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override protected void onInit() {
    super.onInit();
    rootLayout.setContentInsets(new Insets(0, 0, 0, Units.scale(30)));

    signOutButton = ThemeFactory.createFormView();
    signOutButton.setTextSize(Units.scale(13));
    signOutButton.setAlignment(ModeFlags.MODE_ONE);
    signOutButton.setStyle(ColorPalette.PINE_GREEN);
    // For SUBSCRIPTION, getPreviousScreen returns INTRODUCTION, so the sign-out label is shown;
    // the button is hidden only when the previous step is neither INTRODUCTION nor
    // JOIN_WITH_EMAIL.
    ScreenNavigator.Screen prev = ScreenNavigator.getPreviousScreen(screen);
    if (prev != null && (prev == ScreenNavigator.Screen.INTRODUCTION || prev == ScreenNavigator.Screen.JOIN_WITH_EMAIL)) {
      signOutButton.setText(Strings.User.SIGN_OUT.value());
    } else {
      signOutButton.setHidden(true);
    }
    // The buttons and title are added to this view itself, while the footer goes into the root
    // layout with its content insets.
    addChild(signOutButton);

    closeButton = ThemeFactory.createFormView();
    // A cross glyph serves as the close icon.
    closeButton.setText("\u2715");
    closeButton.setTextSize(Units.scale(22));
    closeButton.setAlignment(ModeFlags.MODE_TWO);
    closeButton.setStyle(ColorPalette.PINE_GREEN);
    closeButton.setSize(Units.scale(44), Units.scale(44));
    closeButton.setHorizontalSizing(ModeFlags.MODE_THREE);
    addChild(closeButton);


    titleLabel = ThemeFactory.createTextStyle(TextView2.FontSize.SIZE_1);
    titleLabel.setHorizontalSizing(ModeFlags.MODE_TWO);
    titleLabel.setText(Strings.Subscription.BAYAN_SUBSCRIPTION.value());
    titleLabel.setAlignment(ModeFlags.MODE_TWO);
    titleLabel.setHeight(Units.scale(36));
    addChild(titleLabel);

    footer = new SubscriptionActivityView(true);
    footer.setCursor(Color2.WHITE.withAlpha(0));
    footer.setMargins(new Insets(0, Units.scale(70), 0, 0));
    footer.setHorizontalSizing(ModeFlags.MODE_TWO);

    rootLayout.addChild(footer);

    // Set when the view is built, so it holds even if the user leaves without closing.
    UserSettings.getInstance().setOnboardingSubscriptionScreenShown(true);
  }

  @Override protected void bindListeners() {
    tapListener = new TapListener();
    signOutButton.addListener(Frame.EventType.TAP, tapListener);
    closeButton.addListener(Frame.EventType.TAP, tapListener);
  }


  @Override public void bringToFront2() {
    super.bringToFront2();

    double contentWidth = rootLayout.getContentFrame().getWidth();

    // The sign-out button sits at a fixed scaled offset and is sized to fit its text.
    signOutButton.setOrigin(new Point2(Units.scale(20), Units.scale(10)));
    Size signOutSize = signOutButton.getContentSize();
    signOutButton.setSizeValue(signOutSize);
    // The close button is pinned to the top-right corner of this view, not of the rootLayout.
    closeButton.setOrigin(new Point2(getWidth() - closeButton.getWidth(), 0));

    // The title is centred on the root layout's horizontal midpoint and shares the sign-out
    // button's anchor height, so the two line up.
    titleLabel.measure(contentWidth);
    titleLabel.setAnchorPoint(new Point2(rootLayout.getWidth() / 2, signOutButton.getAnchorPoint().getY()));

    // The footer takes the full content width and the content height less its top margin; a
    // content height of 600 with a margin of 70 leaves 530.
    footer.setSize(rootLayout.getContentFrame().getWidth(), rootLayout.getContentFrame().getHeight()
        - footer.getMargins().top);

    // The root layout is laid out first, then the footer with its new size.
    rootLayout.bringToFront2();
    footer.bringToFront2();
  }

  private final class TapListener implements Item.ItemFilter {
    @Override public boolean accept(Item item, EventBus.EventKey key, int code,
        Event event) {
      // Going back from SUBSCRIPTION reaches INTRODUCTION, and ScreenNavigator signs the user out
      // whenever it shows that screen.
      if (item == signOutButton) {
        // Switch to the previous screen to sign out.
        navigator.returnToPreviousScreen();
      } else if (item == closeButton){
        // From SUBSCRIPTION the navigator uses getDefaultScreen: IHDA with a current session,
        // otherwise the session switcher or session creation when sessions are allowed, otherwise
        // the introduction.
        navigator.advanceToNextScreen();
      }
      // The tap is consumed whichever item sent it.
      return true;
    }
  }
}
