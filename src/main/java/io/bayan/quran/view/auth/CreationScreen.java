/*
 * Builds the screen where a session is created: onInit lays out a CreateSessionView inside
 * rootLayout, bindListeners wires its success and back events to the ScreenNavigator, and
 * bringToFront2 sizes the panel. onInit must run before bindListeners, because bindListeners
 * dereferences creationPanel, which onInit creates.
 */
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
import io.bayan.quran.view.session2.CreateSessionView;
import io.bayan.quran.view.session.SessionView;

public final class CreationScreen extends BaseScreen {

  private CreateSessionView creationPanel;

  public CreationScreen(ScreenNavigator navigator, ScreenNavigator.Screen previousScreen) {
    super(navigator, previousScreen);
  }

  @Override
  protected final void onInit() {
    super.onInit();

    // Only on tablets is the content area inset, by scaled margins where one side gets 20 and the
    // other three get 40.
    if (Device.isTablet()) {
      rootLayout.setContentInsets(new Insets(Units.scale(40), Units.scale(20), Units.scale(40), Units.scale(40)));
    }

    creationPanel = new CreateSessionView();
    creationPanel.setDistribution(ModeFlags.MODE_TWO);
    creationPanel.setWrapContent(true);
    creationPanel.setCursor(ColorPalette.primaryColor);
    rootLayout.addChild(creationPanel);
  }

  @Override
  protected final void bindListeners() {
    // The event is cast to SessionView, so a success event of any other type would throw
    // ClassCastException before the session is made current or navigation happens.
    creationPanel.addListener(CreateSessionView.CreateSessionEvent.CREATION_SUCCESS, new Item.ItemFilter() {
      @Override
      public final boolean accept(Item item, EventBus.EventKey eventKey, int id, Event event) {

        ((SessionView)event).session.makeCurrent();

        UserSettings.getInstance();
        // Settings are reloaded only after the new session has been made current, and the
        // navigator advances only after that.
        UserSettings.reload();

        navigator.advanceToNextScreen();

        return true;
      }
    });

    creationPanel.addListener(CreateSessionView.CreateSessionEvent.BACK_BUTTON_TAP, new Item.ItemFilter() {
      @Override
      public final boolean accept(Item item, EventBus.EventKey eventKey, int id, Event event) {
        navigator.returnToPreviousScreen();
        return true;
      }
    });
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();

    // The panel takes the content frame after super.bringToFront2 has run, so it uses the frame as
    // the base class leaves it.
    creationPanel.setFrame(rootLayout.getContentFrame());

    rootLayout.bringToFront2();
  }
}
