/*
 * When run, picks a scroll direction from a fling offset and starts propagation on the gesture
 * handler's navigator.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.geometry.Offset;

final class FlingDirectionRunnable implements Runnable {

  final QuranNavigator.GestureHandler gestureHandler;
  final Offset fling;

  FlingDirectionRunnable(QuranNavigator.GestureHandler gestureHandler, Offset fling) {
    this.gestureHandler = gestureHandler;
    this.fling = fling;
  }

  @Override
  public final void run() {
    // Only a positive Y offset maps to UP. Zero or any negative offset maps to DOWN, so an offset
    // of 0 scrolls DOWN.
    int direction = (fling.getOffsetY() > 0)? QuranNavigator.ScrollDirection.UP: QuranNavigator.ScrollDirection.DOWN;
    gestureHandler.navigator.startPropagation(direction);
  }
}
