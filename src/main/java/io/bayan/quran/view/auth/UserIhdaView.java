package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus.EventKey;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Point2;
import io.bayan.common.layout.style.Alignment;
import io.bayan.common.layout.widget.ActionButton;
import io.bayan.common.util.Logger;
import io.bayan.common.util.Units;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.pane.ContentPane;
import io.bayan.quran.view.subscription.NotificationView;

/**
 * The screen first shows downloadable content. If the user is verified, it replaces that with a
 * notification view and a close button. If verification fails, the screen moves on.
 */
public final class UserIhdaView extends BaseScreen {
  protected ActionButton closeButton;
  protected ContentPane contentPane;
  NotificationView notificationView;


  public UserIhdaView(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override
  protected final void onInit() {
    super.onInit();
    DownloadableContentView downloadableContentView =
        AppBootstrap.getAppComponent().getViewProvider().getDownloadableContentView();
    contentPane = new ContentPane(downloadableContentView);
    contentPane.setAlignment(Alignment.CENTER);
    contentPane.setSlot(ContentPane.Slot.PRIMARY);
    addChild(contentPane);

    closeButton = ThemeFactory.createButton();
    closeButton.setText("\u2715");
    closeButton.setTextSize(Units.scale(22.0));
    closeButton.setTextAlignment(Alignment.CENTER);
    closeButton.setTextColor(ColorPalette.PINE_GREEN);
    closeButton.resize(Units.scale(44.0), Units.scale(44.0));
    closeButton.setAlignment(Alignment.END);
    // Hidden until verification succeeds, so the user cannot skip while the check is running.
    closeButton.setHidden(true);
    addChild(closeButton);

    notificationView = new NotificationView();
    notificationView.verifyUser(new VoidCallback() {
      @Override
      public void onSuccess() {
        removeChild(contentPane);
        addChild(notificationView);
        closeButton.setHidden(false);
        // Brought to front after notificationView is added, so the later-added view does not cover
        // the button.
        closeButton.bringToFront();
      }

      @Override
      public void onError(Exception e) {
        Logger.errorException(e);
        // A verification failure is only logged. The user is moved on without an alert.
        navigator.advanceToNextScreen();
      }
    });
  }

  @Override
  protected final void bindListeners() {
    closeButton.addListener(Gesture.TAP, new Item.ItemFilter() {
      @Override
      public boolean onGesture(Item source, EventKey eventKey, int pointerId, Event event) {
        navigator.advanceToNextScreen();
        return true;
      }
    });
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    contentPane.setFrame(getBounds());
    // Both views get frames even though only one is attached at a time, so whichever is showing
    // fills the screen.
    notificationView.setFrame(getBounds());

    // Pinned to the top-right corner, using the fixed 44-unit size set in onInit.
    closeButton.setOrigin(new Point2(getWidth() - closeButton.getWidth(), 0.0));
  }
}
