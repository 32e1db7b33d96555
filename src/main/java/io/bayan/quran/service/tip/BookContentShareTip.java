/*
 * Decides whether the book-content share tip may appear and stores its shown flag under
 * "tipBookContentShareShown". It runs only after the double-tap tip has been marked shown, so it
 * comes last in the book-tip chain.
 */
package io.bayan.quran.service.tip;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;

public final class BookContentShareTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipBookContentShareShown", false)) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        if (quranView != null && !quranView.selectedItem.section.isLibrary()) {
            return false;
        }

        if (!UserSettings.getInstance().isTipBookContentDoubleTapShown() ) {
            return false;
        }

        // A missing appRunCount reads as 0, so the tip stays hidden until the stored count is at
        // least 1.
        long appRunCount = UserSettings.getInstance().getLong("appRunCount", 0);
        if (appRunCount < 1) {
            return false;
        }

        return true;
    }

    @Override
    public String getText() {
        return Strings.Tip.BOOK_SHARE_TEXT.value();
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipBookContentShareShown", shown);
    }
}
