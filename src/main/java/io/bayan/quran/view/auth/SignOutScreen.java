package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.layout.Item;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.user.UserManager;
import io.bayan.quran.view.content.DownloadableContentView;
import io.bayan.quran.view.signout.SignOutPanel;

public final class SignOutScreen extends BaseScreen {

  SignOutPanel signOutPanel;

  public SignOutScreen(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override
  protected final void onInit() {
    super.onInit();

    DownloadableContentView downloadableContentView = AppBootstrap.getAppComponent().getViewComponent().getDownloadableContentView();

    signOutPanel = new SignOutPanel(downloadableContentView);
    signOutPanel.setMode(ModeFlags.FLEXIBLE);
    addItem(signOutPanel);
  }

  @Override
  protected final void bindListeners() {

    signOutPanel.addFilter(SignOutPanel.Outcome.USER_SHOULD_SIGNOUT, new Item.ItemFilter() {
      @Override
      public final boolean matches(Item item, EventBus.EventKey eventKey, int id, Event event) {

        // The user is signed out before a screen is chosen, so the choice reflects the signed-out
        // state.
        UserManager.getInstance().signOut();

        navigator.selectScreenForUser();
        return true;
      }
    });

  }

  @Override
  public final void layoutContent() {
    super.layoutContent();

    signOutPanel.setLayoutBounds(getContentBounds());

  }

}
