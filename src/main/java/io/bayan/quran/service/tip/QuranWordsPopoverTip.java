/*
 * Tip for the word popover, offered only while the navigator reports its word frame as active, in
 * a Quran section, once appRunCount reaches 1. Its anchor is that word frame's rectangle, moved
 * into screen coordinates with its size unchanged.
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

public final class QuranWordsPopoverTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipWordContentPopoverShown", false)) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        // A missing view passes on to the checks below.
        if (quranView != null && !quranView.selectedItem.section.isQuran()) {
            return false;
        }

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        // Unlike the reader view check above, a null navigator blocks the tip, and the word frame
        // must also be active at the moment of the check.
        if (navigator == null || !navigator.isWordFrameActive()) {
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
        return Strings.Tip.QURAN_WORDS_POPOVER_TEXT.value();
    }

    @Override
    public Bounds getOrigin() {

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        if (navigator == null) {
            Logger.error("quran navigator view is null!");
            return null;
        }

        // A null frame is logged and makes showTip fail. This is only reached when the caller
        // passed no origin, because otherwise showTip does not call getOrigin.
        Bounds wordBouns = navigator.getWordFrameRect();
        if (wordBouns == null) {
            Logger.error("can't find origin of quran word popover!");
            return null;
        }

        Point2 point = navigator.convertToScreen(wordBouns.getOrigin());

        return new Bounds(point, wordBouns.getSize());
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipWordContentPopoverShown", shown);
    }
}
