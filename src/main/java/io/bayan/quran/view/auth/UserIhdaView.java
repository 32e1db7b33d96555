/*
 * Screen that first shows an ImageDownloadView built around the app's player panel while
 * NotificationView.verifyUser runs. If verification succeeds, the download view is replaced by the
 * notification view and a close button appears; if it fails, the error is logged and the navigator
 * moves on. A close tap also advances. bringToFront2 sizes both views to the screen bounds and
 * pins the close button to the top right.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Point2;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.linear.FormView;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.page.ImageDownloadView;
import io.bayan.common.layout.Frame;
import io.bayan.quran.view.subscription.NotificationView;

public final class UserIhdaView extends BaseScreen {
  protected FormView closeButton;
  protected ImageDownloadView contentPane;
  /**
   * Created in onInit but added as a child only after verifyUser succeeds.
   */
  NotificationView notificationView;


  public UserIhdaView(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override
  protected final void onInit() {
    super.onInit();
    DownloadableContentView downloadableContentView =
        AppBootstrap.getAppComponent().getPageView().getPlayerPanel();
    // Depends on AppBootstrap's component and its page view being available when this screen is
    // built.
    contentPane = new ImageDownloadView(downloadableContentView);
    contentPane.setHorizontalSizing(ModeFlags.MODE_TWO);
    contentPane.setMode(ImageDownloadView.DownloadMode.MODE_ONE);
    addChild(contentPane);

    closeButton = ThemeFactory.createFormView();
    closeButton.setText("\u2715");
    closeButton.setTextSize(Units.scale(22.0));
    closeButton.setAlignment(ModeFlags.MODE_TWO);
    closeButton.setStyle(ColorPalette.PINE_GREEN);
    closeButton.setSize(Units.scale(44.0), Units.scale(44.0));
    closeButton.setAlignment(ModeFlags.MODE_THREE);
    // Hidden until verification succeeds, so it cannot be tapped while the download view is
    // showing.
    closeButton.setHidden(true);
    addChild(closeButton);

    notificationView = new NotificationView();
    // Verification starts during construction; success swaps the download view for the
    // notification view.
    notificationView.verifyUser(new VoidCallback() {
      @Override
      public void onSuccess() {
        removeChild(contentPane);
        addChild(notificationView);
        closeButton.setHidden(false);
        closeButton.bringToFront();
      }

      @Override
      public void onError(Exception e) {
        Logger.errorException(e);
        // Failure shows no alert; the screen is simply skipped.
        navigator.advanceToNextScreen();
      }
    });
  }

  @Override
  protected final void bindListeners() {
    closeButton.addListener(Frame.EventType.TAP, new Item.ItemFilter() {
      @Override
      public boolean accept(Item source, EventKey eventKey, int pointerId, Event event) {
        navigator.advanceToNextScreen();
        return true;
      }
    });
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    // Both views get the full bounds whether or not they are attached, so the swap needs no
    // further layout.
    contentPane.setFrame(getBoundsRect());
    notificationView.setFrame(getBoundsRect());

    // Pins the button to the top right corner: x is width minus button width, so a 375-wide screen
    // with a 44-wide button gives 331.
    closeButton.setOrigin(new Point2(getWidth() - closeButton.getWidth(), 0.0));
  }
}
