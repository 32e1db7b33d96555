/*
 * Decides whether the tip about the current page on another device may appear, which needs a
 * current user with device pages, and stores its shown flag under
 * "tipCurrentPageOnOtherDeviceShown".
 */
package io.bayan.quran.service.tip;

import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.ViewMode;

public final class CurrentPageOnOtherDeviceTip extends Tip {

    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipCurrentPageOnOtherDeviceShown", false)) {
            return false;
        }

        QuranView quranView = AppBootstrap.getAppComponent().getReaderView();

        // Only the HOME section blocks the tip; a null view or any other section passes.
        if (quranView != null && quranView.selectedItem.section == ViewMode.HOME) {
            return false;
        }

        User user = User.getCurrentUser();
        if (user == null || !user.hasDevicePages()) {
            return false;
        }

        long appRunCount = UserSettings.getInstance().getLong("appRunCount", 0);
        // Needs a stored appRunCount of at least 3: a count of 2 blocks the tip and 3 lets it
        // through.
        if (appRunCount < 3) {
            return false;
        }

        return true;
    }

    @Override
    public String getText() {
        return Strings.Tip.CURRENT_PAGE_ON_OTHER_DEVICE_TEXT.value();
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipCurrentPageOnOtherDeviceShown", shown);
    }
}
