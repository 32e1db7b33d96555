/*
 * Lets a signed-in user pick one of their sessions or start a new one, as the SESSION_SWITCHER
 * step of ScreenNavigator's flow. onInit takes the session list from the app component's page view
 * and places it in the root layout. bindListeners then routes the list's three actions back into
 * the navigator, so onInit must have run first. Picking a session makes it current and moves
 * forward, which ScreenNavigator resolves to the IHDA screen whenever a user is signed in.
 */
package io.bayan.quran.view.auth;

import io.bayan.common.event.Event;
import io.bayan.common.event.EventBus;
import io.bayan.common.layout.Item;
import io.bayan.common.graphics.Insets;
import io.bayan.common.graphics.ModeFlags;
import io.bayan.common.event2.OffsetEvent;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.device.Device;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.color.ColorPalette;
import io.bayan.quran.view.session2.SessionItemView;
import io.bayan.quran.view.session2.SessionListView;

/** Shows a list to the user where he can select a session to continue. */
public final class SessionSwitcherView extends BaseScreen {
  /**
   * Obtained from the page view's getOverlayPanel rather than built by this class.
   */
  private SessionListView sessionList;

  public SessionSwitcherView(ScreenNavigator navigator,
      ScreenNavigator.Screen screen) {
    super(navigator, screen);
  }

  @Override protected void onInit() {
    super.onInit();

    if (Device.isTablet()) {
      rootLayout.setContentInsets(new Insets(Units.scale(40), Units.scale(20), Units.scale(40), Units.scale(40)));
    }

    sessionList = AppBootstrap.getAppComponent().getPageView()
        .getOverlayPanel();
    sessionList.setHorizontalSizing(ModeFlags.MODE_TWO);
    sessionList.setCursor(ColorPalette.primaryColor);
    rootLayout.addChild(sessionList);
  }

  @Override protected void bindListeners() {
    sessionList.addListener(
        SessionListView.ListAction.SESSION_ITEM_VIEW_SELECT, new Item.ItemFilter() {
          @Override public boolean accept(Item item, EventBus.EventKey key, int code, Event event) {
            ((SessionItemView) ((OffsetEvent) event).offset).session.makeCurrent();
            UserSettings.getInstance();
            UserSettings.reload();
            navigator.advanceToNextScreen();

            return true;
          }
        });
    sessionList.addListener(
        SessionListView.ListAction.CREATE_NEW_SESSION_TAP,
        new Item.ItemFilter() {
          @Override public boolean accept(Item item, EventBus.EventKey key, int code, Event event) {
            // Goes straight to session creation, bypassing advanceToNextScreen's choice.
            navigator.showScreen(ScreenNavigator.Screen.CREATE_SESSION,
                SwipeBehavior.Direction.FORWARD);
            return true;
          }
        });

    sessionList.addListener(SessionListView.ListAction.CLOSE_BUTTON_TAP, new Item.ItemFilter() {

      @Override
      public boolean accept(Item item, EventBus.EventKey key, int code, Event event) {
        // From SESSION_SWITCHER the previous screen is INTRODUCTION, and ScreenNavigator signs the
        // user out whenever it shows that screen.
        navigator.returnToPreviousScreen();
        return true;
      }
      
    });
  }

  @Override public void bringToFront2() {
    super.bringToFront2();
    // The list fills the root layout's content frame, which on tablets is narrowed by the insets
    // set in onInit; the root layout then runs its own layout pass with the list in place.
    sessionList.setFrame(rootLayout.getContentFrame());
     
    rootLayout.bringToFront2();
  }
}
