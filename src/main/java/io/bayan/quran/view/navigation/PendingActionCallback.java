/*
 * Runs the navigator's pending action once the awaited operation succeeds. On failure it does
 * nothing, so the pending action is left unhandled.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;

final class PendingActionCallback implements VoidCallback {

  final QuranNavigator navigator;

  PendingActionCallback(QuranNavigator navigator) {
    this.navigator = navigator;
  }

  @Override
  public final void onSuccess() {
    navigator.handlePendingAction();
  }

  @Override
  public final void onError(Exception e) {
    // Errors are ignored here.
  }
}
