/*
 * Abstract base for navigator-driven screens, giving each one a vertical root layout and shared
 * error alerts. The constructor stores the navigator and screen, then calls onInit and then
 * bindListeners. Subclasses build their views in onInit after calling super, so rootLayout already
 * exists, and attach tap handlers in bindListeners. bringToFront2 resizes rootLayout to the
 * content frame. handleError turns any exception into one of three alerts.
 */
package io.bayan.quran.view.auth;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.api.ApiException;
import io.bayan.common.layout.Frame;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.graphics.Insets;
import io.bayan.common.layout.linear.FlexLayout;
import io.bayan.common.util.Logger;
import io.bayan.quran.network.ApiBase;
import io.bayan.quran.resource.Strings;

public abstract class BaseScreen extends Frame {
  protected FlexLayout rootLayout;
  /**
   * With j2objc this field becomes a weak reference in translated code, so the screen does not
   * keep its navigator alive.
   */
  @Weak
  protected ScreenNavigator navigator;
  protected ScreenNavigator.Screen screen;

  public BaseScreen(ScreenNavigator navigator, ScreenNavigator.Screen screen) {
    this.navigator = navigator;
    this.screen = screen;

    // These overridable calls run before subclass field initializers, so fields assigned in onInit
    // or bindListeners must not have initializers or they would be overwritten.
    onInit();
    bindListeners();
  }

  protected void onInit() {
    rootLayout = new FlexLayout(ViewBounds.VERTICAL);
    // Each inset is half of the matching default padding; subclasses may replace it after calling
    // super.
    rootLayout.setContentInsets(
        new Insets(
            ThemeFactory.defaultPadding.left / 2.0,
            ThemeFactory.defaultPadding.top / 2.0,
            ThemeFactory.defaultPadding.right / 2.0,
            ThemeFactory.defaultPadding.bottom / 2.0));
    addChild(rootLayout);
  }

  protected abstract void bindListeners();

  @Override
  public void bringToFront2() {
    super.bringToFront2();
    // Runs after the superclass pass so getContentFrame reflects the current layout.
    rootLayout.setFrame(getContentFrame());
  }

  public final ScreenNavigator.Screen getScreen() {
    return screen;
  }

  // Logs the error and shows an alert suited to its kind.
  protected static void handleError(Exception e) {
    Logger.errorException(e);
    if (e instanceof ApiException) {
      ApiException apiException = (ApiException) e;
      // Known API codes show the server's own message under the generic error title; other API
      // failures show the server-error title.
      if (ApiBase.isKnownErrorCode(apiException)) {
        ThemeFactory.showAlert(
            Strings.Common.ERROR_TITLE.value(),
            apiException.getMessage());
      } else {
        ThemeFactory.showAlert(
            Strings.Common.SERVER_ERROR_TITLE.value(),
            Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
      }
    } else {
      // Non-API exceptions never show their message, only the unknown-error text.
      ThemeFactory.showAlert(
          Strings.Common.UNKNOWN_ERROR_TITLE.value(),
          Strings.Common.UNKNOWN_ERROR_MESSAGE.value());
    }
  }
}
