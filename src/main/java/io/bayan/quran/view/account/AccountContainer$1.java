package io.bayan.quran.view.account;

import io.bayan.common.layout.linear.SwipeBehavior;

/**
 * Deferred screen switch that shows the given screen with an animated transition.
 */
final class AccountContainer$1 implements Runnable {
  final AccountContainer container;
  final AccountContainer.Screen screen;

  AccountContainer$1(AccountContainer container, AccountContainer.Screen screen) {
    this.container = container;
    this.screen = screen;
  }

  public final void run() {
    this.container.showScreen(this.screen, SwipeBehavior.Direction.FORWARD, null);
  }
}
