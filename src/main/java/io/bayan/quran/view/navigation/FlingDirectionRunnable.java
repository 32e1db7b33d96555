package io.bayan.quran.view.navigation;

import io.bayan.common.layout.geometry.Fling;

final class FlingDirectionRunnable implements Runnable {

  final QuranNavigator.GestureHandler gestureHandler;
  final Fling fling;

  FlingDirectionRunnable(QuranNavigator.GestureHandler gestureHandler, Fling fling) {
    this.gestureHandler = gestureHandler;
    this.fling = fling;
  }

  @Override
  public final void run() {
    // A positive velocity scrolls UP; zero or a negative velocity scrolls DOWN.
    int direction = (fling.velocity > 0)? QuranNavigator.ScrollDirection.UP: QuranNavigator.ScrollDirection.DOWN;
    gestureHandler.navigator.startPropagation(direction);
  }
}
