/*
 * Clears the navigator's flingActive flag when run, which lets a later fling be treated as new.
 */
package io.bayan.quran.view.navigation;

final class FlingResetRunnable implements Runnable {

  final QuranNavigator.GestureHandler gestureHandler;

  FlingResetRunnable(QuranNavigator.GestureHandler gestureHandler) {
    this.gestureHandler = gestureHandler;
  }

  @Override
  public final void run() {
    gestureHandler.navigator.flingActive = false;
  }
}
