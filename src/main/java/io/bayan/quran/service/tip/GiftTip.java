/*
 * Tip with no view conditions: it passes once appRunCount reaches 3 and is suppressed for good
 * once its "tipGiftShown" flag is set.
 */
package io.bayan.quran.service.tip;

import io.bayan.quran.resource.Strings;
import io.bayan.quran.user.UserSettings;

final class GiftTip extends  Tip {
    @Override
    public boolean shouldShow() {
        if (UserSettings.getInstance().getBoolean("tipGiftShown", false)) {
            return false;
        }

        long appRunCount = UserSettings.getInstance().getLong("appRunCount", 0);
        // A missing count reads as 0, so it blocks the tip.
        if (appRunCount < 3) {
            return false;
        }

        return true;
    }

    @Override
    public String getText() {
        return Strings.Tip.GIFT_TEXT.value();
    }

    @Override
    public void setShown(boolean shown) {
        UserSettings.getInstance().setBoolean("tipGiftShown", shown);
    }
}
