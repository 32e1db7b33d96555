/*
 * Singleton that holds gift and invite state and pulls codes out of incoming links.
 */
package io.bayan.quran.service.gift;

import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;

import java.util.Locale;

public final class GiftService {
    private static GiftService sInstance = new GiftService();
    public static final String INVITE_PATH = String.format(Locale.ENGLISH, "/%s/", "invite");
    public static final String GIFTS_PATH = String.format(Locale.ENGLISH, "/%s/", "gifts");
    public String inviteMessage;
    public String giftMessage;
    public GiftType giftType;
    private long giftId;

    public enum GiftType {
        INVITE,
        RECEIVED_GIFT
    }

    public static GiftService getInstance() {
        return sInstance;
    }

    private GiftService() {
    }


    /**
     * The invite and gift checks run independently, and each keeps everything after the first
     * marker; a url ending in /invite/ stores an empty code. A link ending in /gifts/57 sets
     * giftId to 57, while /gifts/57?x fails to parse, is logged and leaves giftId unchanged. A
     * null url throws NullPointerException.
     */
    public void parseGiftId(String url)
    {
        // An invite link's code is kept where sign-up reads it (AppSettings.getInviteCode).
        String[] inviteParts = url.split(INVITE_PATH, 2);
        if (inviteParts.length == 2)
        {
            AppSettings.getInstance().setString("receivedInviteCode", inviteParts[1]);
        }
        String[] giftIdParts = url.split(GIFTS_PATH, 2);
        if (giftIdParts != null && giftIdParts.length == 2)
        {
            String giftIdString = giftIdParts[1];
            try {
                giftId = Long.parseLong(giftIdString);
            } catch (NumberFormatException e) {
                Logger.errorException(e);
            }
        }
    }

}
