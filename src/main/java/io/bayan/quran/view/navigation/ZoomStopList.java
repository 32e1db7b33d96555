/*
 * Snapshots the navigator's zoom stops into a separate list, keeping a reference to that
 * navigator.
 */
package io.bayan.quran.view.navigation;

import java.util.ArrayList;

final class ZoomStopList extends ArrayList<QuranNavigator.ZoomStop> {

  final QuranNavigator navigator;

  ZoomStopList(QuranNavigator navigator) {

    super();

    this.navigator = navigator;

    // The elements are copied once at construction, so later changes to navigator.zoomStops do not
    // appear here. zoomStops must be non-null at that point.
    for (QuranNavigator.ZoomStop e: navigator.zoomStops)
      add(e);
  }
}
