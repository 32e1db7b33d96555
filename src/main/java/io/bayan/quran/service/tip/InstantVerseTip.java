/*
 * Tip for the instant verse content, offered while a Quran section is selected or no reader view
 * exists, once appRunCount reaches 1. Its anchor is the navigator's verse menu rectangle, with the
 * origin converted to screen coordinates and the size kept.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.util.Logger;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.navigation.QuranNavigator;

public final class InstantVerseTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipInstantVerseContentShown", false)) {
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
        return Strings.Tip.INSTANT_VERSE_TEXT.value();
    }

    @Override
    public Bounds getOrigin() {

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        // Both null checks log and return null; showTip then fails the request, because it only
        // calls getOrigin when the caller passed no origin of its own.
        if (navigator == null) {
            Logger.error("quran navigator view is null!");
            return null;
        }

        Bounds menuBounds = navigator.getVerseMenuRect();
        if (menuBounds == null) {
            Logger.error("can't find origin of verse menu!");
            return null;
        }

        // Only the origin point is converted; the width and height are reused as they are, so the
        // result is the menu rectangle moved into screen space.
        Point2 point = navigator.convertToScreen(menuBounds.getOrigin());

        return new Bounds(point, menuBounds.getSize());
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipInstantVerseContentShown", shown);
    }
}
