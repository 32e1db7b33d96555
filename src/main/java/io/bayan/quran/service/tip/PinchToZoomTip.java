/*
 * Tip for pinch-to-zoom, shown in a Quran section once appRunCount reaches 1. Its anchor does not
 * follow any content: getOrigin returns a small fixed box centered in the navigator's bounds.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.util.Logger;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.MutableContentBox;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.navigation.QuranNavigator;

public final class PinchToZoomTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipZoomingShown", false)) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        if (quranView != null && !quranView.selectedItem.section.isQuran()) {
            return false;
        }

        long appRunCount = UserSettings.getInstance().getLong("appRunCount", 0);
        if (appRunCount < 1) {
            return false;
        }

        return true;
    }

    @Override
    public String getText() {
        return Strings.Tip.PINCH_TO_ZOOM_TEXT.value();
    }

    @Override
    public Bounds getOrigin() {

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        if (navigator == null) {
            Logger.error("quran navigator view is null!");
            return null;
        }

        Bounds navBounds = navigator.getBoundsRect();
        // A 10 by 10 box; its starting origin of (0, 0) is overwritten by the two setters below.
        MutableContentBox bounds = new MutableContentBox(0, 0, 10, 10);
        // Centers the box: origin = navigator origin + half the navigator size − half the box
        // size. With navigator bounds at (0, 0) sized 800×600, the box lands at (395, 295).
        bounds.setOriginX(navBounds.getX() + navBounds.getWidth() / 2 - bounds.getWidth() / 2);
        bounds.setOriginY(navBounds.getY() + navBounds.getHeight() / 2 - bounds.getHeight() / 2);

        // No convertToScreen call is made, so the box stays in the same coordinates as
        // getBoundsRect.
        return bounds;
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipZoomingShown", shown);
    }
}
