/*
 * Closes a snapshot's popover when run, but only if the presenter's frame is in PRESENTING or
 * DISMISSING mode. The mode comes from the presenter, while the popover id comes from the snapshot
 * scene.
 */
package io.bayan.quran.view.component;

import io.bayan.common.layout.ComponentStates;
import io.bayan.common.layout.Scene;
import io.bayan.quran.controller.activity.PopoverActivity;

final class PopoverDismissTask implements Runnable {
  final BasePresenter presenter;
  final Scene scene;

  PopoverDismissTask(BasePresenter presenter, Scene scene) {
    this.presenter = presenter;
    this.scene = scene;
  }

  @Override
  public final void run() {
    final BasePresenter snapshot = (BasePresenter) scene;

    switch (presenter.getFrame().getLayerMode()) {
      case ComponentStates.STATE_PRESENTING:
      case ComponentStates.STATE_DISMISSING:
        PopoverActivity.dismissPopover(snapshot.getPopoverId());
        break;
    }
  }
}
