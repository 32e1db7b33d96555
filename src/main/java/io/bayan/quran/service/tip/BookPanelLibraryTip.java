/*
 * Decides whether the library tip may appear and stores its shown flag; marking it shown is what
 * unlocks BookContentDoubleTapTip.
 */
package io.bayan.quran.service.tip;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;

public final class BookPanelLibraryTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().isTipBookPanelLibraryShown()) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        // Unlike the book-content tips, a null reader view blocks this tip: it needs an existing
        // view whose selected section is the library.
        if (quranView == null || !quranView.selectedItem.section.isLibrary()) {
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
        return Strings.Tip.LIBRARY_TEXT.value();
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipBookPanelLibraryShown", shown);
    }
}
