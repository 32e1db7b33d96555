/*
 * Tip pointing at the verse menu. It shows only while the user setting says it has not been shown,
 * the reader is not scrolled away from the top, and appRunCount is at least 1. It anchors to the
 * centre verse rectangle, converted to screen coordinates. setShown writes the same flag that
 * shouldShow checks.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.navigation.QuranNavigator;

final class VerseMenuTip extends Tip {
    @Override
    public final boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipVerseMenuShown", false)) {
            return false;
        }
        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        // A missing reader does not block the tip; only a page that is scrolled away from its
        // top does.
        if (navigator != null && !navigator.isScrolledToTop()) {
            return false;
        }
        // A stored appRunCount of 0, which is also the default, keeps the tip hidden.
        if (UserSettings.getInstance().getLong("appRunCount", 0L) >= 1) {
            return true;
        }

        return false;
    }

    @Override
    public final String getText() {
        return Strings.Tip.VERSE_MENU_TEXT.value();
    }

    /**
     * Returns null when there is no navigator or no centre verse.
     */
    @Override
    public final Bounds getOrigin() {
        Bounds origin = null;
        QuranNavigator quranNavigator = AppBootstrap.getAppComponent().getNavigator();
        if (quranNavigator == null) {
            Logger.error("quran navigator view is null!");
            return origin;
        }

        // find center verse view
        origin = quranNavigator.getCenterVerseRect();
        if (origin == null) {
            Logger.error("can't find origin of verse menu!");
            return null;
        }

        // Only the origin is converted to screen space. The size is kept, on the assumption that
        // the conversion does not scale.
        Point2 topLeft = quranNavigator.toScreenOrigin(origin.getOrigin());
        origin = new Bounds(topLeft, origin.getSize());
        return origin;
    }

    @Override
    public final void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipVerseMenuShown", shown);
    }
}
