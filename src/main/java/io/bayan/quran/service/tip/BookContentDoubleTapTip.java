/*
 * Decides whether the book-content double-tap tip may appear, supplies its text and records in
 * UserSettings that it was shown. It is the middle link of a chain: it waits until the book panel
 * library tip has been marked shown, and BookContentShareTip in turn waits for this one.
 */
package io.bayan.quran.service.tip;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;

public final class BookContentDoubleTapTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().isTipBookContentDoubleTapShown()) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        // A null reader view passes this check; only a selected section that is not the library
        // blocks the tip.
        if (quranView != null && !quranView.selectedItem.section.isLibrary()) {
            return false;
        }

        if (!UserSettings.getInstance().isTipBookPanelLibraryShown() ) {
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
        return Strings.Tip.BOOK_DOUBLE_TAP_TEXT.value();
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipBookContentDoubleTapShown", shown);
    }
}
