package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.util.Units;
import io.bayan.common.layout.Item;
import io.bayan.quran.device.Device;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.signup.CreationPanel;
import io.bayan.quran.view.session.SessionView;

public final class CreationScreen extends BaseScreen {

  private CreationPanel creationPanel;

  public CreationScreen(ScreenNavigator navigator, ScreenNavigator.Screen previousScreen) {
    super(navigator, previousScreen);
  }

  @Override
  protected final void onInit() {
    super.onInit();

    // Tablets get extra insets around the panel; phones use the scene's defaults.
    if (Device.isTablet()) {
      scene.setInsets(new Insets(Units.scale(40), Units.scale(20), Units.scale(40), Units.scale(40)));
    }

    creationPanel = new CreationPanel();
    creationPanel.setCentered(true);
    creationPanel.setMode(ModeFlags.FLEXIBLE);
    creationPanel.setBackgroundColor(ColorPalette.primaryColor);
    scene.addItem(creationPanel);
  }

  @Override
  protected final void bindListeners() {
    creationPanel.addFilter(CreationPanel.Outcome.CREATION_SUCCESS, new Item.ItemFilter() {
      @Override
      public final boolean matches(Item item, EventBus.EventKey eventKey, int id, Event event) {

        ((SessionView)event).session.end();

        // The settings are reloaded only after the session has ended, so they are read for the
        // newly created account.
        UserSettings.getInstance();
        UserSettings.reload();

        // Returning true marks the event as handled.
        navigator.advanceToNextScreen();

        return true;
      }
    });

    creationPanel.addFilter(CreationPanel.Outcome.BACK_BUTTON_TAP, new Item.ItemFilter() {
      @Override
      public final boolean matches(Item item, EventBus.EventKey eventKey, int id, Event event) {
        navigator.returnToPreviousScreen();
        return true;
      }
    });
  }

  @Override
  public final void layoutContent() {
    super.layoutContent();

    // The panel fills the scene's content frame, which includes the tablet insets, and the scene
    // is then laid out again.
    creationPanel.setLayoutBounds(scene.getContentFrame());

    scene.layoutContent();
  }
}
