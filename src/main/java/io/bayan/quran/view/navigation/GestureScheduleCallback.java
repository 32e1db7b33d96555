/*
 * Schedules the navigator to hide when the callback finishes.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;

final class GestureScheduleCallback implements VoidCallback {

  final QuranNavigator.GestureHandler gestureHandler;

  GestureScheduleCallback(QuranNavigator.GestureHandler gestureHandler) {
    this.gestureHandler = gestureHandler;
  }

  @Override
  public final void onSuccess() {
    gestureHandler.navigator.scheduleHide(true);
  }

  @Override
  public final void onError(Exception e) {
    // Failure is handled like success, so the hide is always scheduled and no error is reported.
    gestureHandler.navigator.scheduleHide(true);
  }

}
