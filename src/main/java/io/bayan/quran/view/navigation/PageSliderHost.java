/*
 * Platform side of the page slider. The shared PageSliderView reaches the native slider only
 * through these calls, and passes it the page being read.
 */
package io.bayan.quran.view.navigation;

import io.bayan.common.callback.VoidCallback;
import io.bayan.common.layout.Scene;
import io.bayan.quran.entity.Page;

/**
 * The platform's page slider under a PageSliderView.
 */
public interface PageSliderHost extends Scene {

    double getSeekBarWidth();

    void refreshSlider();

    void notifyReady(VoidCallback callback);

    void setPage(Page page);

    boolean isInteractive();
}
