/*
 * Hosts the account screens in a swipe pager on a themed panel. Each screen view is built lazily
 * and cached per screen in an EnumMap. The default screen depends on the current user: guest info
 * for no user or a guest, user info otherwise, and the constructor shows it. currentView tracks
 * the view last switched in. popCurrentScreen clears it, the cache entry and the pager item
 * together, so the next showScreen rebuilds that view.
 */
package io.bayan.quran.view.account;

import io.bayan.common.layout.Frame;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.layout.linear.SwipeBehavior;
import io.bayan.common.layout.linear.Painter;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.VoidCallback;
import io.bayan.quran.device.Device;
import io.bayan.quran.user.User;
import io.bayan.quran.view.color.ColorPalette;

import java.util.EnumMap;
import java.util.Map;

public final class AccountContainer extends Frame {
  private SwipeBehavior pager;
  private Painter panel;
  private Map<AccountContainer.Screen, AccountBaseView> screens;
  AccountBaseView currentView;

  public enum Screen {
    USER_INFO, GUEST_INFO
  }

  public AccountContainer() {
    super();
    screens = new EnumMap<>(Screen.class);

    setCursor(ColorPalette.backgroundColor);

    panel = ThemeFactory.createPainter();
    addChild(panel);

    pager = new SwipeBehavior();
    pager.setEnabled(true);
    panel.addChild(pager);

    showDefaultScreen();
  }

  @Override
  public final void bringToFront2() {
    super.bringToFront2();
    panel.setFrame(getBoundsRect());
    panel.setFillType(getBoundsRect().getSize());
    // On tablets the pager is clamped to the theme's default size and centered in the panel; for
    // example, bounds of 1024x768 against a default of 600x800 give a 600x768 pager centered
    // horizontally. On other devices it fills the bounds.
    if (Device.isTablet()) {
      pager.setSize(Math.min(getBoundsRect().getWidth(), ThemeFactory.defaultSize.getWidth()),
          Math.min(getBoundsRect().getHeight(), ThemeFactory.defaultSize.getHeight()));
      pager.setOrigin(Bounds.centerIn(panel.getSize(), pager.getSize()).getOrigin());
    } else {
      pager.setFrame(getBoundsRect());
    }
  }

  public final void showDefaultScreen() {
    showScreen(defaultScreen(), SwipeBehavior.Direction.REMOVE, null);
  }

  public final void showScreen(AccountContainer.Screen screen, int transitions, VoidCallback callback) {
    AccountBaseView view = screens.get(screen);
    if (view == null) {
      switch (screen) {
        case USER_INFO:
          view = new UserInfoView(this, Screen.USER_INFO);
          break;
        case GUEST_INFO:
          view = new GuestInfoView(this, Screen.GUEST_INFO);
          break;
      }
      if (view != null) {
        screens.put(screen, view);
      }
    }
    if (view == null) {
      Logger.error("No view is found for the given screen!");
    } else if (view != pager.item) {
      currentView = view;
      pager.switchItem((Item) view, transitions, (VoidCallback) null);
    }
  }

  static Screen defaultScreen() {
    User user = User.getCurrentUser();
    return (user == null || user.isGuest()) ? Screen.GUEST_INFO : Screen.USER_INFO;
  }

  /** Drops the current screen from the pager and the cache, so the next showScreen builds it anew. */
  public final void popCurrentScreen() {
    if (currentView != null) {
      screens.remove(currentView.getScreen());
      pager.removeChild((Item) currentView);
      pager.item = null;
      currentView = null;
    }
  }

  public final void refresh() {
    // showDefaultScreen runs first so that a change of user switches screens before the current
    // view reloads its data.
    showDefaultScreen();
    currentView.refresh();
  }

  static final class ShowScreenTask implements Runnable {
    final AccountContainer container;
    final AccountContainer.Screen screen;

    ShowScreenTask(AccountContainer container, AccountContainer.Screen screen) {
      this.container = container;
      this.screen = screen;
    }

    public final void run() {
      this.container.showScreen(this.screen, SwipeBehavior.Direction.FORWARD, null);
    }
  }
}
