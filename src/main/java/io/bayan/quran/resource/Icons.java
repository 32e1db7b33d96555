/*
 * Loads the app's icon pictures once, as static fields, from the resource catalog held by
 * AppBootstrap's app component. Icons holds the notice icon, and the nested NoticeIcon holds the
 * rest, looked up by name through one cached catalog reference. NoticeIcon runs its field
 * initializers in textual order and then its static block, which picks the selected-state pictures
 * for the platform. The first read of any field starts the whole load, so the app component must
 * already be available by then.
 */
package io.bayan.quran.resource;

import io.bayan.common.device.Platform;
import io.bayan.common.graphics.Picture;
import io.bayan.quran.app.AppBootstrap;

/**
 * Icons and NoticeIcon are initialized separately. Reading NOTICE_ICON loads only that one
 * picture, and first use of NoticeIcon does not initialize this outer class.
 */
public final class Icons {

    /**
     * The notice icon; DrawableItem compares against it by identity and draws it from UiUtils,
     * untinted. Reading it needs AppBootstrap's app component, like the pictures below.
     */
    public static final Picture NOTICE_ICON = AppBootstrap.getAppComponent().getResourceCatalog().getFontByName("Notice");

    /**
     * Each lookup here runs once, during this class's static initialization. If any lookup throws,
     * the class is left in an erroneous state, and later accesses fail with NoClassDefFoundError
     * instead of retrying.
     */
    public final static class NoticeIcon {
        /**
         * This field must stay above every picture field because static initializers run top to
         * bottom. If it were moved below a lookup, that lookup would dereference a still-null
         * catalog.
         */
        private static final ResourceLocator bapiClient = AppBootstrap.getAppComponent().getResourceCatalog();

        public static final Picture HOME = bapiClient.getFontByName("Home");
        /**
         * The non-final _SELECTED fields stay null until the static block below assigns them.
         * Because they are public and non-final, any caller can reassign them afterwards.
         */
        public static Picture HOME_SELECTED;
        public static final Picture STAR = bapiClient.getFontByName("Star");
        public static Picture STAR_SELECTED;
        public static final Picture USER = bapiClient.getFontByName("User");
        public static Picture USER_SELECTED;
        public static final Picture READING = bapiClient.getFontByName("Reading");
        public static Picture READING_SELECTED;
        public static final Picture BOOKS = bapiClient.getFontByName("Books");
        public static Picture BOOKS_SELECTED;
        public static final Picture TUTORIAL = bapiClient.getFontByName("Tutorial");
        public static Picture TUTORIAL_SELECTED;
        public static final Picture GIFT = bapiClient.getFontByName("Gift");
        public static Picture GIFT_SELECTED;
        public static final Picture SHARE_MEDIUM = bapiClient.getFontByName("Share-Medium");
        public static Picture SHARE_MEDIUM_SELECTED;
        public static final Picture SETTINGS = bapiClient.getFontByName("Settings");
        public static Picture SETTINGS_SELECTED;
        public static final Picture PRAYER = bapiClient.getFontByName("Prayer");
        public static Picture PRAYER_SELECTED;
        public static final Picture SUBHA = bapiClient.getFontByName("Subha");
        public static Picture SUBHA_SELECTED;

        public static final Picture CHECKMARK_OFF = bapiClient.getFontByName("CheckmarkOff");
        public static final Picture CHECKMARK_ON = bapiClient.getFontByName("CheckmarkOn");
        public static final Picture MORE = bapiClient.getFontByName("More");
        public static final Picture VIDEO = bapiClient.getFontByName("Video");
        public static Picture VIDEO_SELECTED;
        public static final Picture PLAY = bapiClient.getFontByName("Play");

        public final static Picture COVER_BORDER = bapiClient.getFontByName("CoverBorder");
        public static final Picture CLOSE_CIRCLED = bapiClient.getFontByName("CloseCircled");
        public static final Picture QURAN_KAREEM = bapiClient.getFontByName("QuranKareem");
        public static final Picture ADD = bapiClient.getFontByName("Add");
        public static final Picture SAVE = bapiClient.getFontByName("Save");
        public static final Picture BACK = bapiClient.getFontByName("Back");
        public static final Picture INFO = bapiClient.getFontByName("Info");
        public static final Picture BAYAN_QURAN_AR = bapiClient.getFontByName("BayanQuran-Ar");
        public static final Picture DELETE = bapiClient.getFontByName("Delete");
        public static final Picture CLOSE = bapiClient.getFontByName("Close");
        public static final Picture ARROW_LEFT = bapiClient.getFontByName("Arrow-Left");
        public static final Picture ARROW_RIGHT = bapiClient.getFontByName("Arrow-Right");


        public static final Picture USER_BIG = bapiClient.getFontByName("User-Big");
        public static final Picture SHARE_BIG = bapiClient.getFontByName("Share-Big");
        public static final Picture GIFT_BIG = bapiClient.getFontByName("Gift-Big");
        public static final Picture HOME_BIG = bapiClient.getFontByName("Home-Big");

        public static final Picture CHECKMARK_FILLED = bapiClient.getFontByName("Checkmark-Filled");
        public static final Picture CHECKMARK_FILLED_BIG = bapiClient.getFontByName("Checkmark-Filled-Big");

        public static final Picture LOCATION = bapiClient.getFontByName("Location");
        public static final Picture COMPASS = bapiClient.getFontByName("Compass");
        public static final Picture ALARM = bapiClient.getFontByName("Alarm");
        /**
         * This is a blank final, so Java requires the static block to assign it exactly once.
         * Unlike the twelve mutable selected fields, it is loaded by its own -Selected name on
         * every platform.
         */
        public static final Picture ALARM_SELECTED;

        public static final Picture LOGO_GOLD = bapiClient.getFontByName("Logo-Gold");
        public static final Picture QURAN_BORDER_BOTTOM = bapiClient.getFontByName("QuranBorder-Bottom");
        public static final Picture SEARCH = bapiClient.getFontByName("Search");
        public static final Picture PLAYER = bapiClient.getFontByName("Player");
        public static final Picture PLAYER_SELECTED;
        public static final Picture FONT = bapiClient.getFontByName("Font");
        public static final Picture BOOKMARK = bapiClient.getFontByName("Bookmark");
        public static final Picture BOOKMARK_SELECTED;

        public static final Picture WARNING_ICON = bapiClient.getFontByName("Warning");
        public static final Picture ERROR_ICON = bapiClient.getFontByName("Error");
        public static final Picture BACKGROUND = bapiClient.getFontByName("Background");
        public static final Picture SIGN_UP = bapiClient.getFontByName("SignUp");
        public static final Picture SUBSCRIBE = bapiClient.getFontByName("Subscribe");
        public static final Picture DOWNLOAD = bapiClient.getFontByName("Download");
        public static final Picture RECITATION = bapiClient.getFontByName("Recitation");
        public static final Picture PREMIUM = bapiClient.getFontByName("Premium");

        static {
            // On Android the selected state reuses the plain icons
            if (Platform.isAndroid()) {
                // Each of the twelve selected fields becomes the same Picture object as its plain
                // counterpart, so Android makes no extra lookups.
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
                // On other platforms each selected field gets its own lookup under the plain name
                // plus -Selected; for example, Share-Medium becomes Share-Medium-Selected.
                HOME_SELECTED = bapiClient.getFontByName("Home-Selected");
                STAR_SELECTED = bapiClient.getFontByName("Star-Selected");
                USER_SELECTED = bapiClient.getFontByName("User-Selected");
                READING_SELECTED = bapiClient.getFontByName("Reading-Selected");
                BOOKS_SELECTED = bapiClient.getFontByName("Books-Selected");
                TUTORIAL_SELECTED = bapiClient.getFontByName("Tutorial-Selected");
                GIFT_SELECTED = bapiClient.getFontByName("Gift-Selected");
                SETTINGS_SELECTED = bapiClient.getFontByName("Settings-Selected");
                VIDEO_SELECTED = bapiClient.getFontByName("Video-Selected");
                PRAYER_SELECTED = bapiClient.getFontByName("Prayer-Selected");
                SHARE_MEDIUM_SELECTED = bapiClient.getFontByName("Share-Medium-Selected");
                SUBHA_SELECTED = bapiClient.getFontByName("Subha-Selected");

            }

            // These three assignments sit outside the if/else, so the three final fields get their
            // single assignment whichever branch runs. Moving them into only one branch would fail
            // to compile.
            ALARM_SELECTED = bapiClient.getFontByName("Alarm-Selected");
            PLAYER_SELECTED = bapiClient.getFontByName("Player-Selected");
            BOOKMARK_SELECTED = bapiClient.getFontByName("Bookmark-Selected");
        }
    }
}
