/*
 * Tip for the instant word content, gated like the instant verse tip but anchored on a word on
 * screen. getOrigin picks the content block at the center of the navigator, finds the word nearest
 * that block's own center, and maps the word's frame into navigator coordinates and then into
 * screen coordinates. Any step that finds nothing, or a word not fully inside the navigator,
 * yields null.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.util.Logger;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.layout.word.WordLayout;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.content.ContentBlockView;
import io.bayan.quran.view.content.QuranContentView;
import io.bayan.quran.view.navigation.QuranNavigator;

public final class InstantWordTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipInstantWordContentShown", false)) {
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
        return Strings.Tip.INSTANT_WORD_TEXT.value();
    }

    @Override
    public Bounds getOrigin() {

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        if (navigator == null) {
            Logger.error("quran navigator view is null!");
            return null;
        }

        // Stays null through every failed branch below, so all of them end at the single error log
        // and null return after the if chain.
        Bounds bounds = null;
        // The probe point is the navigator's center in its own coordinates; for example, bounds of
        // 800×600 give (400, 300).
        ContentBlockView view = navigator.contentViewAt(new Point2(navigator.getBoundsRect().getWidth() / 2d,  navigator.getBoundsRect().getHeight() / 2d));
        if (view == null) {
            Logger.warn("Can't get a content view at the center of quran navigator!");
        } else if (!(view instanceof QuranContentView)) {
            Logger.warn("Content view at the center of navigator is not a quran content view!");
        } else {
            QuranContentView quranContentView = (QuranContentView) view;

            // Searched in the content view's own coordinates, starting from its center, so the
            // chosen word is the one closest to the middle of that block.
            WordLayout wordLayout = quranContentView.findNearestWord(new Point2(quranContentView.getWidth() / 2d, quranContentView.getHeight() / 2d));
            if (wordLayout == null) {
                Logger.warn("Can't get a nearest word ring layout!");
            } else {
                // The word's layout frame is re-expressed relative to the navigator so that it can
                // be compared with the navigator's bounds.
                bounds = quranContentView.toRelativeFrame(navigator, wordLayout.toLayout());
                // Only a word that lies inside the navigator's visible area counts
                if (!navigator.getBoundsRect().containsRect(bounds)) {
                    bounds = null;
                }
            }
        }

        if (bounds == null) {
            Logger.error("can't find origin of instant word content tip!");
            return null;
        }

        Point2 point = navigator.convertToScreen(bounds.getOrigin());

        return new Bounds(point, bounds.getSize());
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipInstantWordContentShown", shown);
    }
}
