/*
 * Brings toView in directly above fromView once the awaited step succeeds. It decides whether the
 * move can be seen, hides the view, adds it to the navigator if needed, then moves it by fly-in,
 * fade-in or a plain jump. Afterwards it records toView as the navigator's first view, finishes
 * the pending transition and continues upward propagation.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.util.Logger;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.view.content.ContentBlockView;

import java.util.concurrent.atomic.AtomicBoolean;

final class ScrollToViewCallback implements VoidCallback {

  final QuranNavigator navigator;
  final ContentBlockView fromView;
  final ContentBlockView toView;
  final AtomicBoolean propagate;

  ScrollToViewCallback(QuranNavigator navigator, ContentBlockView fromView, ContentBlockView toView, AtomicBoolean propagate) {
    this.navigator = navigator;
    this.fromView = fromView;
    this.toView = toView;
    this.propagate = propagate;
  }

  @Override
  public final void onSuccess() {

    // Places toView's bottom edge at fromView's top. For a fromView top of 100 and a toView height
    // of 300, top is −200.
    double top = fromView.getTop() - toView.getHeight();
    // Make sure we have non-zero intersection between the top view that we are bringing and whatever is on the top.
    boolean enableAnimation = ((toView.getHeight() + top > 0 && top < navigator.getHeight()) || toView.getY() == 0)? true : false;

    if (enableAnimation) {
      switch (navigator.animationSpec.style) {
        case FLY_OUT: {
          // FLY_OUT starts the view a full height above the origin, so it slides down into place.
          Point2 point = new Point2(toView.getLeft(), -toView.getHeight());
          toView.setTop(point.getY());
          break;
        }
        default:
          toView.setAlpha(0);
          break;
      }
    }
    // Alpha is zeroed on every path, so the view stays invisible until one of the branches below
    // shows it.
    toView.setAlpha(0);

    // The contains check keeps a view that is already present from being added a second time.
    if (! navigator.contentViews.contains(toView)) {
      navigator.addContentView(toView, propagate);
    }

    Point2 toPoint = new Point2(toView.getLeft(), top);

    if (enableAnimation) {
      switch (navigator.animationSpec.style) {
        case FLY_OUT: {
          toView.drawLayoutFor(toPoint, navigator.animationSpec.delayMillis, null);
          toView.setAlpha(1);
          break;
        }
        default:
          toView.setLayoutBoundsFor(toPoint);
          toView.animateAlpha(1, navigator.animationSpec.delayMillis);
          break;
      }
    }
    else {
      toView.setLayoutBoundsFor(toPoint);
      toView.setAlpha(1);
    }

    navigator.firstView = toView;

    // The pending transition is finished before propagation continues upward.
    navigator.finishPendingTransition();
    navigator.propagateUp(propagate);
  }

  @Override
  public final void onError(Exception e) {
    // On failure the error is logged and propagatingUp is cleared. No view is moved and firstView
    // stays unchanged.
    Logger.errorException(e);
    navigator.propagatingUp = false;
  }
}
