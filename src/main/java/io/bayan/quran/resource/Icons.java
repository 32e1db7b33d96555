package io.bayan.quran.resource;

import io.bayan.common.device.Platform;
import io.bayan.common.graphics.Picture;
import io.bayan.quran.app.AppBootstrap;

/**
 * Holds shared Picture constants only; nothing here is created per instance.
 */
public final class Icons {

    /**
     * Every picture is fetched when this class is first initialized. AppBootstrap's app component
     * must therefore be ready before any field here is touched.
     */
    public final static class NoticeIcon {
        /**
         * Must stay the first static field. Static initializers run in textual order, and every
         * picture below reads this client.
         */
        private static final BaseApiClient bapiClient = AppBootstrap.getAppComponent().getApiClient();

        public static final Picture HOME = bapiClient.getPicture("Home");
        /**
         * Not final because the static block below picks a platform-specific value. It is null
         * until that block has run.
         */
        public static Picture HOME_SELECTED;
        public static final Picture STAR = bapiClient.getPicture("Star");
        public static Picture STAR_SELECTED;
        public static final Picture USER = bapiClient.getPicture("User");
        public static Picture USER_SELECTED;
        public static final Picture READING = bapiClient.getPicture("Reading");
        public static Picture READING_SELECTED;
        public static final Picture BOOKS = bapiClient.getPicture("Books");
        public static Picture BOOKS_SELECTED;
        public static final Picture TUTORIAL = bapiClient.getPicture("Tutorial");
        public static Picture TUTORIAL_SELECTED;
        public static final Picture GIFT = bapiClient.getPicture("Gift");
        public static Picture GIFT_SELECTED;
        public static final Picture SHARE_MEDIUM = bapiClient.getPicture("Share-Medium");
        public static Picture SHARE_MEDIUM_SELECTED;
        public static final Picture SETTINGS = bapiClient.getPicture("Settings");
        public static Picture SETTINGS_SELECTED;
        public static final Picture PRAYER = bapiClient.getPicture("Prayer");
        public static Picture PRAYER_SELECTED;
        public static final Picture SUBHA = bapiClient.getPicture("Subha");
        public static Picture SUBHA_SELECTED;

        public static final Picture CHECKMARK_OFF = bapiClient.getPicture("CheckmarkOff");
        public static final Picture CHECKMARK_ON = bapiClient.getPicture("CheckmarkOn");
        public static final Picture MORE = bapiClient.getPicture("More");
        public static final Picture VIDEO = bapiClient.getPicture("Video");
        public static Picture VIDEO_SELECTED;
        public static final Picture PLAY = bapiClient.getPicture("Play");

        public final static Picture COVER_BORDER = bapiClient.getPicture("CoverBorder");
        public static final Picture CLOSE_CIRCLED = bapiClient.getPicture("CloseCircled");
        public static final Picture QURAN_KAREEM = bapiClient.getPicture("QuranKareem");
        public static final Picture ADD = bapiClient.getPicture("Add");
        public static final Picture SAVE = bapiClient.getPicture("Save");
        public static final Picture BACK = bapiClient.getPicture("Back");
        public static final Picture INFO = bapiClient.getPicture("Info");
        public static final Picture BAYAN_QURAN_AR = bapiClient.getPicture("BayanQuran-Ar");
        public static final Picture DELETE = bapiClient.getPicture("Delete");
        public static final Picture CLOSE = bapiClient.getPicture("Close");
        public static final Picture ARROW_LEFT = bapiClient.getPicture("Arrow-Left");
        public static final Picture ARROW_RIGHT = bapiClient.getPicture("Arrow-Right");


        public static final Picture USER_BIG = bapiClient.getPicture("User-Big");
        public static final Picture SHARE_BIG = bapiClient.getPicture("Share-Big");
        public static final Picture GIFT_BIG = bapiClient.getPicture("Gift-Big");
        public static final Picture HOME_BIG = bapiClient.getPicture("Home-Big");

        public static final Picture CHECKMARK_FILLED = bapiClient.getPicture("Checkmark-Filled");
        public static final Picture CHECKMARK_FILLED_BIG = bapiClient.getPicture("Checkmark-Filled-Big");

        public static final Picture LOCATION = bapiClient.getPicture("Location");
        public static final Picture COMPASS = bapiClient.getPicture("Compass");
        public static final Picture ALARM = bapiClient.getPicture("Alarm");
        /**
         * Blank final, so the static block must assign it exactly once on every path. It is set
         * after the platform branch.
         */
        public static final Picture ALARM_SELECTED;

        public static final Picture LOGO_GOLD = bapiClient.getPicture("Logo-Gold");
        public static final Picture QURAN_BORDER_BOTTOM = bapiClient.getPicture("QuranBorder-Bottom");
        public static final Picture SEARCH = bapiClient.getPicture("Search");
        public static final Picture PLAYER = bapiClient.getPicture("Player");
        public static final Picture PLAYER_SELECTED;
        public static final Picture FONT = bapiClient.getPicture("Font");
        public static final Picture BOOKMARK = bapiClient.getPicture("Bookmark");
        public static final Picture BOOKMARK_SELECTED;

        static {
            // On Android the selected state reuses the plain icons
            if (Platform.isAndroid()) {
                // Static initialization has already filled HOME and the rest by this point. Each
                // selected field becomes the same object as its plain icon, so a reference
                // comparison of the two is true on Android only.
                HOME_SELECTED = HOME;
                STAR_SELECTED = STAR;
                USER_SELECTED = USER;
                READING_SELECTED = READING;
                BOOKS_SELECTED = BOOKS;
                TUTORIAL_SELECTED = TUTORIAL;
                GIFT_SELECTED = GIFT;
                SETTINGS_SELECTED = SETTINGS;
                VIDEO_SELECTED = VIDEO;
                PRAYER_SELECTED = PRAYER;
                SHARE_MEDIUM_SELECTED = SHARE_MEDIUM;
                SUBHA_SELECTED = SUBHA;
            }
            else {
                // Other platforms load a separate picture named after the plain one plus
                // "-Selected", e.g. "Home" gives "Home-Selected".
                HOME_SELECTED = bapiClient.getPicture("Home-Selected");
                STAR_SELECTED = bapiClient.getPicture("Star-Selected");
                USER_SELECTED = bapiClient.getPicture("User-Selected");
                READING_SELECTED = bapiClient.getPicture("Reading-Selected");
                BOOKS_SELECTED = bapiClient.getPicture("Books-Selected");
                TUTORIAL_SELECTED = bapiClient.getPicture("Tutorial-Selected");
                GIFT_SELECTED = bapiClient.getPicture("Gift-Selected");
                SETTINGS_SELECTED = bapiClient.getPicture("Settings-Selected");
                VIDEO_SELECTED = bapiClient.getPicture("Video-Selected");
                PRAYER_SELECTED = bapiClient.getPicture("Prayer-Selected");
                SHARE_MEDIUM_SELECTED = bapiClient.getPicture("Share-Medium-Selected");
                SUBHA_SELECTED = bapiClient.getPicture("Subha-Selected");

            }

            // These three always load their own "-Selected" picture, on Android too, whatever the
            // branch above chose.
            ALARM_SELECTED = bapiClient.getPicture("Alarm-Selected");
            PLAYER_SELECTED = bapiClient.getPicture("Player-Selected");
            BOOKMARK_SELECTED = bapiClient.getPicture("Bookmark-Selected");
        }
    }
}
