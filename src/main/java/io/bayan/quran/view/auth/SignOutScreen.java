/*
 * Builds the screen that offers sign-out: onInit wraps the app's player panel in an
 * ImageDownloadView, and a USER_SHOULD_SIGNOUT event from that view signs the user out and lets
 * the navigator choose the next screen.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.Item;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.page.ImageDownloadView;

public final class SignOutScreen extends BaseScreen {

  ImageDownloadView signOutPanel;

  public SignOutScreen(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override
  protected final void onInit() {
    super.onInit();

    // The player panel comes from the app component's page view, so AppBootstrap must already be
    // set up when onInit runs.
    DownloadableContentView downloadableContentView = AppBootstrap.getAppComponent().getPageView().getPlayerPanel();

    signOutPanel = new ImageDownloadView(downloadableContentView);
    signOutPanel.setWrapContent(true);
    addChild(signOutPanel);
  }

  @Override
  protected final void bindListeners() {

    signOutPanel.addListener(ImageDownloadView.DownloadAction.USER_SHOULD_SIGNOUT, new Item.ItemFilter() {
      @Override
      public final boolean accept(Item item, EventBus.EventKey eventKey, int id, Event event) {

        // Sign-out completes before selectScreenForUser is called, so the screen choice is made
        // for the signed-out state.
        UserManager.getInstance().signOut();

        navigator.selectScreenForUser();
        return true;
      }
    });

  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    // The panel is sized to this screen's own content frame, not to a child layout's.
    signOutPanel.setLayoutBounds(getContentFrame());

  }

}
