/*
 * Supplies the app's user-facing texts as constants of nested enums, each constant carrying its
 * English default, and resolves each one to a localized string on request. initialize loads the
 * bundled key=value text of a language into a cached map and makes that language the current
 * locale. Each constant's value() then passes the current or a given language, with its default,
 * to localize. localize builds a lookup key from the enum's simple name and the constant's name,
 * asks the app's refresher for a language-prefixed value first, then falls back to the bundled
 * map, and finally to the English default. The cached map and locale are static state shared by
 * all the enums, and initialize must run before any no-argument value() call.
 */
package io.bayan.quran.resource;

import com.google.common.base.CaseFormat;

import io.bayan.common.Language;
import io.bayan.common.text.NamedValue;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.app.AppBootstrap;

import java.util.HashMap;
import java.util.Map;

/**
 * Final, so it cannot be subclassed; all lookup state is static and shared by every nested enum
 * below.
 */
public final class Strings {

    /**
     * Cache of the bundled key=value strings for the language held in locale; localize reads it
     * only when asked for that same language. It starts as an empty map, and initialize replaces
     * the whole map rather than adding to it, so keys from a previous language do not linger.
     */
    private static Map<String, String> defaultStrings = new HashMap<>();
    /**
     * Current language used by the no-argument value() of each enum. It is null until initialize
     * runs, so initialize must be called before value() is used; value(Language) reads it only to
     * decide whether the cached map can be reused.
     */
    private static Language locale;

    /**
     * Shared labels used across screens. Each constant's lookup key is "Common_" plus its name in
     * upper camel case, so ERROR_TITLE is looked up as Common_ErrorTitle and UNKNOWN_ERROR_MESSAGE
     * as Common_UnknownErrorMessage. Renaming a constant or the enum changes its key, and stored
     * translations under the old key then stop matching.
     */
    public enum Common implements NamedValue {
        ACCEPT("Accept"),
        ALL("All"),
        BACK("Back"),
        CANCEL("Cancel"),
        CLOSE("Close"),
        CONTINUE("Continue"),
        CREATE("Create"),
        DECLINE("Decline"),
        DELETE("Delete"),
        DISMISS("Dismiss"),
        DONE("Done"),
        EDIT("Edit"),
        ENABLE("Enable"),
        ERROR_TITLE("Error"),
        FROM("From"),
        HOME("Home"),
        INTERNAL_ERROR_TITLE("Internal Error"),
        LOADING("Loading..."),
        MORE("More"),
        NEXT("Next"),
        OK("OK"),
        /**
         * The key is Common_Options, derived from the constant name rather than its text, so the
         * English text can change without affecting lookups.
         */
        OPTIONS("Add Books"),
        OTHER("Other"),
        PREVIOUS("Previous"),
        REMOVE("Remove"),
        REPORT("Report"),
        RETRY("Retry"),
        SAMPLE("Sample"),
        SAVE("Save"),
        SEARCH("Search"),
        SERVER_ERROR_TITLE("Server Error"),
        SETTINGS("Settings"),
        SHARE("Share"),
        TO("To"),
        UNKNOWN_ERROR_MESSAGE("So sorry! Please try again or contact support."),
        UNKNOWN_ERROR_TITLE("Unknown Error"),
        VIEW("View");

        /**
         * English text returned when no translation is found; it is also what comes back for
         * Language.DEFAULT when the skip setting is on.
         */
        private final String mValue;

        Common(final String value) {
            mValue = value;
        }

        /**
         * Resolves against the current locale at call time instead of caching a result, so a later
         * initialize with another language changes what every constant returns without touching
         * the enums.
         */
        @Override
        public final String value() {
            return value(locale);
        }

        /**
         * Lets a caller ask for a language other than the current locale; if it differs from
         * locale, localize reparses that language's bundled strings on each call because only the
         * current locale's map is cached.
         */
        public final String value(final Language language) {
            return localize(this, language, mValue);
        }


    }

    /**
     * Gift-flow texts keyed with the Gift prefix, e.g. GIFT_DRAFT_GIFT_ALERT_CREATE_NEW becomes
     * Gift_GiftDraftGiftAlertCreateNew. CANCEL here is Gift_Cancel, kept apart from Common_Cancel
     * by the prefix. Some defaults hold paragraph breaks written as Java escapes; translations
     * supply them as a literal backslash-n, which both lookup paths turn into newlines.
     */
    public enum Gift implements NamedValue {
        ADD_FROM_FACEBOOK("Add from Facebook"),
        CAMPAIGN("Campaign Gift"),
        CANCEL("Cancel Gift"),
        CANCEL_GIFT_MESSAGE("Your changes will be discarded, do you still want to cancel the gift?"),
        COMPLETE_GIFT("Complete Gift"),
        COMPLETE_GIFT_MESSAGE("Do you want to complete this gift later? Any changes you made will be discarded."),
        COMPLETE_LATER("Complete Later"),
        CONTACTS("Contacts"),
        DECLINE_GIFT_MESSAGE("Are you sure you want to decline this gift?"),
        DECLINE_GIFT_TITLE("Decline Gift"),
        ENTER_CODE("Enter Gift Code"),
        GIFT("Gift"),
        GIFTBOX("Giftbox"),
        GIFT_APP_MESSAGE("Share the reward of users you invite to read the Quran throughout the lifetime of their device!\n\nYour gift page will appear upon app launch and includes your custom message or request for prayer (for example, for yourself, your parents, or your family).\n\nYour sponsorship supports the full-time development team and future features of Acme Quran."),
        GIFT_APP_TITLE("Gift Acme Quran to Anyone"),
        GIFT_CARD("Gift Card"),
        GIFT_CODE("Gift Code"),
        GIFT_DRAFT_GIFT_ALERT_CREATE_NEW("Create New Gift"),
        GIFT_DRAFT_GIFT_ALERT_MESSAGE("You have an incomplete gift. Do you want to complete it?"),
        GIFT_SENT_MESSAGE("Your gift has been sent."),
        GIFT_SENT_TITLE("Gift Sent"),
        GIFT_TEXT_PLACEHOLDER("Write your gift message here"),
        GIFT_TEXT_REQUIRED_MESSAGE("Please complete your gift message before sending."),
        GLOBAL_CAMPAIGN("Muslims worldwide"),
        INCOMPLETE_DATA_TITLE("Incomplete Data"),
        INFO("Gift Info"),
        INSUFFICIENT_QUANTITY_MESSAGE("The chosen gift quantity is insufficient, please increase it and try again."),
        INSUFFICIENT_QUANTITY_TITLE("Insufficient Quantity"),
        LAST_GIFT_NOT_SENT_BY_OTHER_USER_MESSAGE("There is a pending gift purchased by another Acme user that must be completed and sent before you can purchase a new gift."),
        LAST_GIFT_NOT_SENT_MESSAGE("Last purchased gift must be completed before creating a new one."),
        MULTIPLE_PERSONS("Multiple People"),
        NOT_SENT("Not Sent"),
        NO_GIFTS("No gifts."),
        PERSONAL_GIFT("Personal Gift"),
        PRICE("Gift Price"),
        PURCHASING("Purchasing Gift..."),
        QUANTITY("Gift Quantity"),
        QUANTITY_LIMIT_REACHED_MESSAGE("Sorry, you can not add more users. You reached the limit for this gift."),
        QUANTITY_REQUIRED_MESSAGE("Please choose a gift quantity."),
        QUANTITY_UNCHANGEABLE_MESSAGE("The chosen gift quantity is insufficient. Quantity can not be increased while completing the gift."),
        RECEIVED("Received"),
        REDEEM("Redeem Gift Code"),
        REPORTING("Reporting Gift..."),
        REPORT_GIFT_AFTER_DECLINE_MESSAGE("Do you want to report this gift?"),
        REPORT_GIFT_MESSAGE("Are you sure you want to report this gift?"),
        REPORT_GIFT_TITLE("Report Gift"),
        RETURN_TO_GIFT("Return to Gift"),
        SEND("Send Gift"),
        SENDER_NAME_PLACEHOLDER("Sender (Leave blank for anonymous)"),
        SENDING("Sending Gift..."),
        SENDING_ERROR_MESSAGE("Your Gift can not be sent right now, please try again later."),
        SEND_CAMPAIGN_NOTE("Send to anyone by entering their email below. Any remaining gifts will be sent on your behalf to users worldwide."),
        SEND_FREE_GIFT("Send Free Gift"),
        SEND_FREE_GIFTS("Send Free Gifts"),
        SEND_GIFTS_NOTICE_MESSAGE("This feature is currently only available to users in Australia (sending and receiving)."),
        SEND_TO("Send To"),
        SENT("Sent"),
        UPDATING("Updating Gift..."),
        USERS_HAVE_GIFT_MESSAGE("Some users have already received gifts, please remove them and try again."),
        USERS_HAVE_GIFT_TITLE("Invalid User(s)"),
        USER_HAS_GIFT("This user already received a gift."),
        USER_TARGETS_REQUIRED_MESSAGE("You should add one or more users."),
        VALIDATING_CODE("Validating Code..."),
        VALIDATING_USERS_MESSAGE("There are some users that are still being validated, wait until they are validated or remove them and try again."),
        VALIDATING_USERS_TITLE("Validating Users");

        private final String mValue;

        Gift(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * DOWNLOADING_X and PROCESSING_X carry a %s placeholder; value() returns the text unformatted,
     * leaving the placeholder for the caller, so a translation under Download_DownloadingX needs
     * the same %s to work with the same arguments.
     */
    public enum Download implements NamedValue {
        COMPLETED("Download complete."),
        DOWNLOAD("Download"),
        DOWNLOADED("Downloaded"),
        DOWNLOADING("Downloading..."),
        DOWNLOADING_X("Downloading %s..."),
        ERROR_MESSAGE("An error occurred while downloading!"),
        ERROR_TITLE("Downloading Error"),
        IGNORE("Ignore"),
        PROCESSING("Processing..."),
        PROCESSING_ERROR_MESSAGE("An error occurred while processing. Please try again later."),
        PROCESSING_X("Processing %s..."),
        RESUME("Resume"),
        RESUME_DOWNLOADS_MESSAGE("There are some incomplete downloads. Do you want to resume them?"),
        RESUME_DOWNLOADS_TITLE("Resume Downloads");

        private final String mValue;

        Download(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keys are Font_Font, Font_Fonts and Font_Size; the prefix comes from the enum's simple name,
     * so even the constant FONT gets its own key.
     */
    public enum Font implements NamedValue {
        FONT("Font"),
        FONTS("Fonts"),
        SIZE("Font Size");

        private final String mValue;

        Font(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * ONE_BOOK and X_BOOKS are separate entries for the singular and the %d count form, so
     * choosing between them happens outside this enum; X_BOOKS maps to the key Book_XBooks.
     */
    public enum Book implements NamedValue {
        BOOKS("Books"),
        BOOKSTORE("Bookstore"),
        DUAL_COLUMNS("Two Columns"),
        GET_MORE("Add More Content"),
        LIBRARY("Library"),
        MY_LIBRARY("My Library"),
        NO_BOOKS("No books."),
        ONE_BOOK("1 Book"),
        PURCHASING("Purchasing Book..."),
        SCROLL_SYNC("Sync Columns"),
        X_BOOKS("%d Books");

        private final String mValue;

        Book(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Pairs such as DOWNLOAD_ONE_REMAINING and DOWNLOAD_X_REMAINING split the one and many cases;
     * the X forms take a number through %d, so a translation of Limit_SessionXLocked must keep
     * exactly one placeholder.
     */
    public enum Limit implements NamedValue {
        DOWNLOAD_ONE_REMAINING("You have one free download."),
        DOWNLOAD_X_REMAINING("You have %d free downloads."),
        REACHED_TITLE("You reached the limit!"),
        RECITATION_SELECT_DEFAULT("Select your default recitation."),
        SESSION_ONE_LOCKED("You have one session locked"),
        SESSION_ONE_REMAINING("You can add one free session."),
        SESSION_X_LOCKED("You have %d sessions locked"),
        SESSION_X_REMAINING("You can add %d free sessions."),
        SIGN_UP_MESSAGE("To access more content and features a user account is required. Please take a moment to sign up."),
        SIGN_UP_TITLE("Create an Account"),
        SUBSCRIBE_MESSAGE("To access all content and features, you must have an active subscription. Please subscribe."),
        SUBSCRIBE_TITLE("Subscribe to Acme Pro");

        private final String mValue;

        Limit(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keys resolve as Note_Note, Note_Notes and Note_NoNotes.
     */
    public enum Note implements NamedValue {
        NOTE("Note"),
        NOTES("Notes"),
        NO_NOTES("No notes.");

        private final String mValue;

        Note(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * WELCOME_TITLE's default holds real line breaks from Java escapes; its translation is looked
     * up as Onboarding_WelcomeTitle and may use literal backslash-n for the same breaks.
     */
    public enum Onboarding implements NamedValue {
        WELCOME_TEXT(""),
        WELCOME_TITLE("Welcome to the\nAll-New\nAcme Quran\n");

        private final String mValue;

        Onboarding(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Texts come in MESSAGE and TITLE pairs; the case conversion turns RECEIVE_SMS_TITLE into
     * Permission_ReceiveSmsTitle, lowercasing every letter after the first of each word, so
     * translation keys must use that casing.
     */
    public enum Permission implements NamedValue {
        ACCOUNTS_MESSAGE("Grant permission to read your email address from your device to pre-fill."),
        ACCOUNTS_TITLE("Read Email Address"),
        CONTACTS_MESSAGE("Grant permission to access your contacts for you to choose from."),
        CONTACTS_TITLE("Contacts Permission"),
        PHONE_STATE_MESSAGE("Grant permission to read your phone number from your device to pre-fill."),
        PHONE_STATE_TITLE("Read Phone Number"),
        RECEIVE_SMS_MESSAGE("Grant permission to read your SMS code from your device to pre-fill."),
        RECEIVE_SMS_TITLE("Read SMS Code");

        private final String mValue;

        Permission(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * The key follows the constant name as spelled, so SYLLABELS is looked up as
     * Phonics_Syllabels; renaming the constant would change the key.
     */
    public enum Phonics implements NamedValue {
        NOT_AVAILABLE_MESSAGE("Phonics is currently only available for Surah Fatiha and the 30th Juz' (chapter) of the Quran. Do you want to try it on Surah Fatiha?"),
        ONE_WORD("One Word"),
        PAUSE_BETWEEN_SEGMENTS("Pause after every segment"),
        PHONICS("Phonics"),
        SYLLABELS("Syllables"),
        TRY("Let me try it"),
        TWO_WORDS("Two Words");

        private final String mValue;

        Phonics(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * PLAY_RANGE_X_TIMES and PLAY_VERSE_X_TIMES take a count through %d and map to
     * Player_PlayRangeXTimes and Player_PlayVerseXTimes.
     */
    public enum Player implements NamedValue {
        FINE_TUNING_NOTE("Slide your finger down for fine tuning"),
        PLAY("Play"),
        PLAYING_ERROR_MESSAGE("An error occurred while playing!"),
        PLAYING_ERROR_TITLE("Playing Error!"),
        PLAYING_SAMPLE_ERROR_MESSAGE("An error occurred while playing sample!"),
        PLAY_FROM("Play From"),
        PLAY_RANGE_FOREVER("Play range forever"),
        PLAY_RANGE_X_TIMES("Play verse range %d times"),
        PLAY_TO("Play To"),
        PLAY_VERSE_FOREVER("Play verse forever"),
        PLAY_VERSE_X_TIMES("Play each verse %d times"),
        REPEAT_OFF("Repeat disabled"),
        STREAMING_ERROR_MESSAGE("An error occurred while streaming!"),
        STREAMING_ERROR_TITLE("Streaming Error");

        private final String mValue;

        Player(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * NOTIFICATION_PRAYER_BEFORE_TIME_MESSAGE holds two placeholders in order, %d then %s, so
     * formatting it with 10 and "Asr" gives "10 minutes to Asr."; a translation must keep both.
     * The MONTH_ constants share the Prayer prefix, e.g. Prayer_MonthRamadan.
     */
    public enum Prayer implements NamedValue {
        COMPASS_CALIBRATION("To get better accuracy, calibrate your device by moving it in a figure 8 motion."),
        CURRENT_LOCATION("Current Location"),
        LOCATION_DENIED_NOTICE_MESSAGE("Location service denied. Make sure to give the app the permission to get device location."),
        LOCATION_DISABLED_NOTICE_MESSAGE("Location service disabled. Please enable location in your device settings."),
        LOCATION_ERROR_MESSAGE("Could not get your device location. Device location is required to use this feature."),
        LOCATION_GOOGLE_PLAY_SERVICES_NOT_AVAILABLE("Could not get location. Google Play Services not available!"),
        LOCATION_GPS_ENABLE_REQUEST_MESSAGE("Do you want to turn GPS on to get device location?"),
        LOCATION_PERMISSION_MESSAGE("The app will use your current location to show accurate prayer times."),
        LOCATION_PERMISSION_REQUEST_MESSAGE("Do you want to give the app location permission?"),
        MATHHAB("Calculation Madh'hab"),
        MATHHAB_HANAFI("Hanafi"),
        MATHHAB_SHAFI("Shafi, Malaki, Hanbali"),
        METHOD("Calculation Method"),
        METHOD_EGYPTIAN("Egyptian"),
        METHOD_GULF("Gulf"),
        METHOD_KARACHI("Karachi"),
        METHOD_KUWAIT("Kuwait"),
        METHOD_MOON_SIGHTING_COMMITTEE("Moon Sighting Committee"),
        METHOD_MUSLIM_WORLD_LEAGUE("Muslim World League"),
        METHOD_NORTH_AMERICA("North America"),
        METHOD_QATAR("Qatar"),
        METHOD_UMM_AL_QURA("Umm AlQura"),
        MONTH_JUMADAI("Jumada I"),
        MONTH_JUMADAII("Jumada II"),
        MONTH_MUHARRAM("Muharram"),
        MONTH_RABII("Rabi I"),
        MONTH_RABIII("Rabi II"),
        MONTH_RAJAB("Rajab"),
        MONTH_RAMADAN("Ramadan"),
        MONTH_SAFAR("Safar"),
        MONTH_SHAABAN("Shaaban"),
        MONTH_SHAWWAL("Shawwal"),
        MONTH_THULHIJJA("Thul-Hijja"),
        MONTH_THULQIAADAH("Thul-Qiaadah"),
        NOTIFICATION_PRAYER_BEFORE_TIME_MESSAGE("%d minutes to %s."),
        NOTIFICATION_PRAYER_ON_TIME_MESSAGE("Time of %s is now."),
        NOTIFICATION_SOUND_AZAN_NAME("Athan %d"),
        NOTIFICATION_SOUND_NONE("None"),
        PRAYER_ASR("Asr"),
        PRAYER_BEFORE_TIME_OPTIONS("Before Time Reminder Options"),
        PRAYER_DHUHR("Dhuhr"),
        PRAYER_FAJR("Fajr"),
        PRAYER_ISHA("Isha"),
        PRAYER_MAGHRIB("Maghrib"),
        PRAYER_NOTIFCATION_REQUEST_MESSAGE("Notifications should be enabled to receive prayer times notifications."),
        PRAYER_ON_TIME_OPTIONS("On Time Reminder Options"),
        PRAYER_OPTIONS("Prayer Options"),
        PRAYER_TIMES("Prayer Times"),
        PRAYER_TIMES_OPTIONS("Prayer Times Options"),
        QIBLA("Qiblah"),
        QIBLA_DIRECTION_TITLE("Qiblah angle from direction of your device"),
        REMIND_BEFORE_TIME("Remind Before Time"),
        REMIND_BEFORE_TIME_MINUTES("%d minutes"),
        REMIND_ON_TIME("Remind On Time"),
        SHUROUQ("Sunrise"),
        SOUND("Sound"),
        TIME("Time"),
        TIME_LEFT("Time Left"),
        UPDATING_LOCATION("Updating Location...");

        private final String mValue;

        Prayer(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * ERROR_TITLE here is keyed Purchase_ErrorTitle, distinct from Common_ErrorTitle and
     * Download_ErrorTitle, so each can be translated on its own.
     */
    public enum Purchase implements NamedValue {
        BUY("Buy"),
        ERROR_MESSAGE("An error occurred while trying to purchase!"),
        ERROR_TITLE("Purchasing Error"),
        FREE("FREE"),
        INTERNAL_ERROR_MESSAGE("Sorry, this product can't be purchased right now. Please try again later."),
        RESTORE_PURCHASES("Restore Purchases"),
        RESTORE_SUCCESS_MESSAGE("Purchases restored successfully."),
        RESTORE_SUCCESS_TITLE("Purchases Restored"),
        RESTORING_PURCHASES("Restoring purchases...");

        private final String mValue;

        Purchase(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * PAGE_MODE_FULL_SCREEN becomes Quran_PageModeFullScreen. JUZ's apostrophe needs no escaping
     * in the bundled file, since loadStrings treats only the first '=' of a line as special.
     */
    public enum Quran implements NamedValue {
        HIZB("Hizb"),
        HIZB_LIST("Hizb List"),
        JUZ("Juz'"),
        JUZ_LIST("Juz' List"),
        PAGE("Page"),
        PAGE_MODE_FULL_SCREEN("Full Screen Page"),
        PAGE_MODE_NORMAL("Default Page"),
        PAGE_MODE_ZOOMED("Zoomed Page"),
        PINCH_TO_ZOOM("Pinch to Zoom"),
        QURAN("Quran"),
        SAJDAH("Sajdah"),
        SURAH("Surah"),
        SURAHS("Surahs"),
        SURAH_LIST("Surah List"),
        VERSE("Verse");

        private final String mValue;

        Quran(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * DELETE_FILES_TITLE and DELETE_FILES_MESSAGE share names with the Video enum, but the prefix
     * keeps Recitation_DeleteFilesTitle and Video_DeleteFilesTitle apart.
     */
    public enum Recitation implements NamedValue {
        COMPLETE_QURAN("Complete Quran"),
        DELETE_FILES_MESSAGE("Are you sure you want to delete this recitation?"),
        DELETE_FILES_TITLE("Delete Recitation Files"),
        MY_RECITATIONS("My Recitations"),
        RECITATIONS("Recitations"),
        SELECT("Select recitation");

        private final String mValue;

        Recitation(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keys take the Resource prefix, e.g. Resource_MushafDatabase.
     */
    public enum Resource implements NamedValue {
        DELETING_FILES("Deleting Files..."),
        IMAGES("Images"),
        INITIALIZING("Downloading Resources..."),
        MUSHAF_DATABASE("Quran Data");

        private final String mValue;

        Resource(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * X_MATCHES_FOUND uses %s rather than %d, so when formatted it accepts any argument, a number
     * or a string; its key is Search_XMatchesFound.
     */
    public enum Search implements NamedValue {
        NO_MATCHES_FOUND("No matches found."),
        SHORT_WORD_NOTE("Type longer word to search"),
        SHOW_MORE("Show More"),
        TYPE_TO_SEARCH("Type to search"),
        X_MATCHES_FOUND("%s matches found");

        private final String mValue;

        Search(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * DELETE here is Session_Delete, separate from Common_Delete; MUSHAF_NAME and SELECT_MUSHAF
     * keep their names in the keys, Session_MushafName and Session_SelectMushaf.
     */
    public enum Session implements NamedValue {
        ALL_SESSIONS("All Sessions"),
        ALL_SESSIONS_NOTE("Show bookmarks and notes from all sessions"),
        COPY_NOTE("Copy data to another session"),
        DELETE("Remove Session"),
        DELETE_NOTE("Removing this session will delete all of its notes, bookmarks, and other data!"),
        INFO("Session Info"),
        MUSHAF_NAME("Version"),
        NAME("Session Name"),
        NAME_PLACEHOLDER("Enter Session Name"),
        NEW("New Session"),
        SELECT_MUSHAF("Select a Version"),
        SESSIONS("Sessions"),
        SWITCHING_NOTE("Switching Session..."),
        TARGET_SESSION_NOTE("Select target session");

        private final String mValue;

        Session(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keyed with the Settings prefix, e.g. Settings_KeepScreenOnTitle and
     * Settings_DisplayLanguage.
     */
    public enum Settings implements NamedValue {
        ABOUT("About"),
        ACKNOWLEDGMENTS("Acknowledgments"),
        DISPLAY("User Interface"),
        DISPLAY_LANGUAGE("User Interface Language"),
        GENERAL("General"),
        KEEP_SCREEN_ON_MESSAGE("As long as the app is visible to the user, keep the device's screen turned on and bright."),
        KEEP_SCREEN_ON_TITLE("Keep Screen On"),
        ORIGINAL_QURAN_PAGE_MESSAGE("Changes numerals and other items on the page from your current language to the original."),
        ORIGINAL_QURAN_PAGE_TITLE("Original Quran Page"),
        VERSION_TITLE("Version");

        private final String mValue;

        Settings(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keys are Share_AppMessage, Share_AppTitle and Share_SharedViaAppNote. The '#' inside
     * APP_MESSAGE's text is plain text; in the bundled file only a '#' at the very start of a line
     * marks a comment.
     */
    public enum Share implements NamedValue {
        APP_MESSAGE("Acme Quran: Next-Generation #Quran App with Word Definitions, Phonics, Translations, Recitations & Library"),
        APP_TITLE("Share Acme Quran"),
        SHARED_VIA_APP_NOTE("Shared via Acme Quran");

        private final String mValue;

        Share(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * MONTHLY_SUBSCRIPTION and YEARLY_SUBSCRIPTION put a literal '$' before %s, which format
     * syntax reads as a plain dollar sign then the placeholder, so formatting with "4.99" gives
     * "Monthly ($4.99/month)". ENDS_AFTER and RENEWS_AFTER take a day count through %d.
     */
    public enum Subscription implements NamedValue {
        ACTIVE("Active"),
        BAYAN_SUBSCRIPTION("Acme Pro Subscription"),
        CANCELED("Canceled"),
        ENDS_AFTER("Ends after %d days"),
        ENDS_TODAY("Ends today"),
        EXPIRED("Expired"),
        FREE_SUBSCRIPTION("Free Subscription"),
        FREE_SUBSCRIPTIONS("Free Subscriptions"),
        GET_FREE_SUBSCRIPTIONS("Get Free Subscriptions"),
        GIFT_SUBSCRIPTION("Gift Subscription"),
        GIFT_SUBSCRIPTION_WITH_MUHDI("Gift Subscription From: %s"),
        INVITATION_SUBSCRIPTION("You were awarded this subscription by inviting people to Acme Quran"),
        INVITATION_SUBSCRIPTION_ONE_WEEK("You were awarded one free week subscription by inviting people to Acme Quran"),
        INVITATION_SUBSCRIPTION_X_WEEKS("You were awarded a %d week subscription for inviting people to Acme Quran"),
        INVITED_SUBSCRIPTION("You received this free subscription"),
        ITEM_TITLE_ONE_WEEK("1 Week Subscription"),
        MONTHLY_SUBSCRIPTION("Monthly ($%s/month)"),
        NO_SUBSCRIPTIONS("No subscriptions."),
        ONE_MONTH("One Month"),
        ONE_WEEK("One Week"),
        ONE_YEAR("One Year"),
        PENDING("Pending"),
        PRIVACY_POLICY("Privacy Policy"),
        PURCHASING_SUBSCRIPTION("Purchasing..."),
        RENEWS_AFTER("Renews after %d days"),
        RENEWS_TODAY("Renews today"),
        SUBSCRIBE("Subscribe"),
        SUBSCRIPTIONS("Subscriptions"),
        SUBSCRIPTION_DESCRIPTION("Subscription description Subscription description Subscription description Subscription description Subscription description"),
        SUBSCRIPTION_EXPIRED_MESSAGE("Your subscription has expired."),
        SUBSCRIPTION_FEATURE_BOOKS("Unlimited Downloads of Popular Books & Tafseer"),
        SUBSCRIPTION_FEATURE_QURAN_PHONICS("Quran Phonics (Fatiha & Juz' Amma/30th Chapter)"),
        SUBSCRIPTION_FEATURE_QURAN_WORDS("Quran Words (Whole Quran)"),
        SUBSCRIPTION_FEATURE_RECITATIONS("Unlimited Gapless Recitations (28 Streaming or Download)"),
        SUBSCRIPTION_FEATURE_SESSIONS("Quran Sessions"),
        SUBSCRIPTION_MESSAGE("Subscribe now for premium content and features:"),
        SUBSCRIPTION_NOTICE("Subscription will auto-renew. By subscribing you agree to"),
        TERMS_CONDITIONS("Terms and Conditions"),
        TITLE_MONTHLY("Monthly Subscription"),
        TITLE_ONE_MONTH("1 Month Subscription"),
        TITLE_ONE_YEAR("1 Year Subscription"),
        TITLE_TWO_WEEKS("2 Week Subscription"),
        TITLE_YEARLY("Yearly Subscription"),
        TWO_WEEKS("Two Weeks"),
        YEARLY_SUBSCRIPTION("Yearly ($%s/year)");

        private final String mValue;

        Subscription(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Inside Strings the simple name System refers to this enum and hides java.lang.System, so
     * code in this class that needs the standard class must write java.lang.System in full. Keys
     * look like System_InternetOffTitle.
     */
    public enum System implements NamedValue {
        GOOGLE_AUTHENTICATION_REQUIRED_MESSAGE("Authentication is required. You need to sign into your Google Account."),
        INSUFFICIENT_DISK_SPACE_MESSAGE("Insufficient Disk Space"),
        INTERNET_OFF_MESSAGE("Your Internet connection appears to be offline."),
        INTERNET_OFF_TITLE("Connection Problem"),
        STORAGE_INACCESSIBLE_MESSAGE("The app can not access device storage. If you are connecting your device to a computer, please turn off USB storage.");

        private final String mValue;

        System(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Hint texts keyed with the Tip prefix, e.g. Tip_BookDoubleTapText; none of them take
     * placeholders.
     */
    public enum Tip implements NamedValue {
        BOOK_DOUBLE_TAP_TEXT("Double tap any paragraph to switch to the corresponding verse."),
        BOOK_SHARE_TEXT("Long press any paragraph to share it with your friends."),
        CURRENT_PAGE_ON_OTHER_DEVICE_TEXT("Tap here then select Bookmarks to see the current page on your other devices."),
        GIFT_TEXT("Tap here to see your gifts and send gifts to your friends."),
        INSTANT_VERSE_TEXT("Long press here to see  instant verse content."),
        INSTANT_WORD_TEXT("Long press here to see instant word content."),
        LIBRARY_TEXT("Tap here to see book library."),
        PINCH_TO_ZOOM_TEXT("Pinch to zoom in the text."),
        QURAN_WORDS_POPOVER_TEXT("Tap here to see more content."),
        VERSE_MENU_TEXT("Tap here to see verse menu.");

        private final String mValue;

        Tip(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Account and sign-in texts; PASSWORD_RESET_MESSAGE's default holds a Java newline and is
     * keyed User_PasswordResetMessage, while SIGN_UP_IN becomes User_SignUpIn.
     */
    public enum User implements NamedValue {
        ACCOUNT_EMAIL("Email"),
        ACCOUNT_FACEBOOK("Facebook"),
        ACCOUNT_GOOGLE("Google"),
        ACCOUNT_PHONE_NUMBER("Mobile Number"),
        ADD("Add User"),
        ANONYMOUS("Anonymous"),
        CHECKING_EMAIL_ADDRESS("Confirming email address..."),
        EMAIL_ADDRESS("Email Address"),
        FIRST_NAME("First Name"),
        GUEST("Guest User"),
        INFO("User Info"),
        INVALID_EMAIL_MESSAGE("Enter a valid email address and try again."),
        INVALID_EMAIL_TITLE("Invalid Email Address"),
        INVALID_PHONE_MESSAGE("Enter a valid phone number and try again."),
        INVALID_PHONE_TITLE("Invalid Phone Number"),
        LAST_NAME("Last Name"),
        LINK_WITH_FACEBOOK("Connect to Facebook"),
        LINK_WITH_GOOGLE("Connect to Google"),
        ME("Me"),
        MIGRATE_FROM_GUEST("Migrate from Guest Account"),
        NO_USERS("No users."),
        PASSWORD("Password"),
        PASSWORD_RESET_MESSAGE("Your password has been reset.\nPassword reset instructions have been sent to your email address."),
        PASSWORD_RESET_TITLE("Password Reset"),
        PHONE_COUNTRY_CODE("Country Code"),
        PHONE_NUMBER("Phone Number"),
        RESETTING_PASSWORD("Resetting password..."),
        RESET_PASSWORD("Forgot your password?"),
        SIGNING_IN("Signing in..."),
        SIGNING_IN_AS_GUEST("Signing in as guest..."),
        SIGNING_UP("Signing up..."),
        SIGN_IN("Sign In"),
        SIGN_IN_PROBLEM_MESSAGE("Sorry, we can not sign you in using this method. Try using another method to sign in please."),
        SIGN_IN_PROBLEM_TITLE("Sign In Error"),
        SIGN_OUT("Sign Out"),
        SIGN_OUT_MESSAGE("Are you sure you want to sign out?"),
        SIGN_UP("Sign Up"),
        SIGN_UP_IN("Sign Up or Log In"),
        SIGN_UP_IN_WITH("Or:"),
        UPDATING_INFO("Updating User Info..."),
        UPDATING_USER_INFO_ERROR_MESSAGE("Sorry, we can not update your account now. Please try again later.");

        private final String mValue;

        User(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Keys take the Video prefix, e.g. Video_NoVideos.
     */
    public enum Video implements NamedValue {
        DELETE_FILES_MESSAGE("Are you sure you want to delete this video?"),
        DELETE_FILES_TITLE("Delete Video File"),
        NO_VIDEOS("No videos."),
        VIDEO("Video"),
        VIDEOS("Videos");

        private final String mValue;

        Video(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * Its one constant ATHKAR is looked up as Athkar_Athkar; the key comes from the constant's
     * name, not from its English text, which is spelled differently.
     */
    public enum Athkar implements NamedValue {
        ATHKAR("Adhkar");

        private final String mValue;

        Athkar(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * CURRENT_PAGE_ON_OTHER_DEVICES maps to Bookmark_CurrentPageOnOtherDevices.
     */
    public enum Bookmark implements NamedValue {
        BOOKMARK("Bookmark"),
        BOOKMARKS("Bookmarks"),
        CURRENT_PAGE_ON_OTHER_DEVICES("Current Page on Other Devices"),
        NO_BOOKMARKS("No bookmarks."),
        PAGE_BOOKMARKS("Page Bookmarks"),
        UNBOOKMARK("Unbookmark"),
        VERSE_BOOKMARKS("Verse Bookmarks");

        private final String mValue;

        Bookmark(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * RECEIVED_GIFT_SUBSCRIPTION_TITLE takes one %s argument. BAYAN_PRO_WELCOME_MESSAGE keeps its
     * constant name in the key, Card_BayanProWelcomeMessage, whatever text it shows.
     */
    public enum Card implements NamedValue {
        BAYAN_PRO_WELCOME_MESSAGE("Congratulations!\n\nYour Acme Pro subscription has started. You now have access to all features."),
        BAYAN_PRO_WELCOME_TITLE("Welcome to Acme Pro!"),
        FEATURE_TRY("Try It"),
        FREE_SUBSCRIPTION_MESSAGE("Send free gifts or share Acme Quran with friends and you get a free subscription every time someone registers an account!"),
        NONE_AVAILABLE("Activity Stream"),
        READ_MORE("Read More"),
        RECEIVED_GIFT_CARD_TITLE("You received a Gift Page with a message"),
        RECEIVED_GIFT_SUBSCRIPTION_TITLE("You received a Free Subscription for %s");

        private final String mValue;

        Card(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    /**
     * NAME is keyed App_Name; PUSH_NOTIFCATION_ALERT_TITLE is looked up as
     * App_PushNotifcationAlertTitle, spelled as the constant is.
     */
    public enum App implements NamedValue {
        BAYAN_PRO("Acme Pro"),
        EXIT_NOTE("Press back once more to exit"),
        NAME("Acme Quran"),
        PUSH_NOTIFCATION_ALERT_MESSAGE("Enable notifications to get early access to new content and features."),
        PUSH_NOTIFCATION_ALERT_TITLE("Push Notifications"),
        PUSH_NOTIFCATION_DISABLED_NOTICE_MESSAGE("Remote notification denied. To re-enable again, open Settings app and turn on Remote Notification for this app."),
        SHARE_APP_SEND_GIFTS_DESCRIPTION("Send a free gift message to your friends and when they register you receive one free week subscription to Acme Pro!"),
        SHARE_APP_SHARE_WITH_FRIENDS_DESCRIPTION("Share Acme Quran with your friends and when they register you receive one free week subscription to Acme Pro!"),
        SHARE_APP_SHARE_WITH_FRIENDS_TITLE("Share with Friends"),
        UPCOMING_FEATURES_MESSAGE("\u2022 Quran Sessions\n\u2022 Quran Words (Whole Quran)\n\u2022 Quran Phonics (Fatiha & Juz' Amma/30th Chapter)\n\u2022 Unlimited Downloads of Popular Books & Tafseer\n\u2022 Unlimited Gapless Recitations (28 Streaming or Download)"),
        UPCOMING_FEATURES_TITLE("Premium Content & Features:");

        private final String mValue;

        App(final String value) {
            mValue = value;
        }

        @Override
        public final String value() {
            return value(locale);
        }

        public final String value(final Language language) {
            return localize(this, language, mValue);
        }
    }

    //region Localization

    public static void initialize(final Language language) {
        // The map is loaded before locale is assigned: if loadStrings throws, the cached map and
        // locale keep their earlier matching pair. Calling this again with another language
        // replaces both and changes the result of every no-argument value().
        defaultStrings = loadStrings(language);
        locale = language;
    }

    /**
     * Returns defaultValue untouched when the defaultLanguageSkipEnabled setting is true and the
     * language is Language.DEFAULT; otherwise tries the refresher store, then the bundled file,
     * then the default. For Common.ERROR_TITLE with the setting off, the key is Common_ErrorTitle,
     * and a language whose mISOCode1 were "fr" would ask the refresher for fr_Common_ErrorTitle.
     */
    public static String localize(final NamedValue enumValue, final Language language, final String defaultValue) {
        String result = defaultValue;

        // The setting is read on every call, so changing it takes effect on the next lookup
        // without a new initialize. With the setting off, Language.DEFAULT still goes through both
        // lookups.
        if (!AppSettings.getInstance().getBoolean("defaultLanguageSkipEnabled", false) || language != Language.DEFAULT) {
            // getClass() yields the enum type itself because no constant declares a class body;
            // its simple name, without the outer class, becomes the prefix, e.g. Common.
            final String prefix = enumValue.getClass().getSimpleName();
            final String suffix = enumValue.name();
            // Guava converts the constant name to upper camel case: DOWNLOADING_X becomes
            // DownloadingX and PLAY_RANGE_X_TIMES becomes PlayRangeXTimes, giving
            // Download_DownloadingX and Player_PlayRangeXTimes.
            final String key = prefix + "_" + CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, suffix);
            // The refresher store is shared across languages, so its key carries the language code
            // in front; the bundled file is already per language and is looked up with the bare
            // key.
            final String valueKey = language.mISOCode1 + "_" + key;

            // First, try the language-prefixed key in the app's string store
            String localized = AppBootstrap.getAppComponent().getRefresher().resolveValue(valueKey);

            // An empty or null result from the refresher counts as missing and falls through to
            // the bundled file; only a non-empty value wins.
            if (StringUtils.isNullOrEmpty(localized) == false) {
                // The pattern touches only the two-character backslash-n pair, so other escapes
                // such as backslash-t stay literal and text that already holds real newlines is
                // unchanged.
                result = localized.replaceAll("\\\\n", "\n"); // replace raw `\n` string with `\n`
            } else {
                // Second, fall back to the bundled key=value strings of the language
                Map<String, String> strings = (language == Strings.locale) ? defaultStrings : loadStrings(language);
                // Only the current locale's map is cached; any other language is parsed afresh by
                // loadStrings on each lookup.
                String foundString = strings.get(key);

                // A key present in the file with an empty value is returned as an empty string,
                // unlike the refresher path where empty falls through; only an absent key keeps
                // the English default.
                if (foundString != null) {
                    result = foundString;
                }
            }
        }

        return result;
    }

    /**
     * Parses one language's localization text into a new map on each call; nothing is cached here.
     */
    private static Map<String, String> loadStrings(final Language language) {
        // Load localized strings
        Map<String, String> strings = new HashMap<>();
        // Null or empty content yields an empty map, so every lookup for that language ends at its
        // default text.
        String content = ResourceLocator.getInstance().getLocalizationContent(language);

        if (!StringUtils.isNullOrEmpty(content)) {
            // Splits on \r\n, a lone \r, or \n, so text with any of these line endings parses the
            // same.
            String[] lines = content.split("\\r\\n?|\\n");

            for (String line : lines) {
                // Blank lines and lines whose first character is '#' are skipped; a '#' later in a
                // line is kept. Nothing is trimmed, so a key written as "Common_Ok = OK" is stored
                // as "Common_Ok " with a trailing space and no lookup matches it.
                if (!StringUtils.isNullOrEmpty(line) && !line.startsWith("#")) {
                    // The limit of 2 splits only on the first '=', so Common_Ok=A=B gives key
                    // Common_Ok and value A=B; a line ending in '=' still yields two parts, the
                    // second empty.
                    String[] keyAndValue = line.split("=", 2);

                    // A line with no '=' splits into a single part and is logged instead of
                    // stored.
                    if (keyAndValue != null && keyAndValue.length == 2) {
                        // A later line with the same key overwrites an earlier one. Literal
                        // backslash-n pairs in the value become newlines, matching the refresher
                        // path in localize.
                        strings.put(keyAndValue[0], keyAndValue[1].replaceAll("\\\\n", "\n"));
                    } else {
                        Logger.warn("Can't parse localization line: " + line);
                    }
                }
            }
        }

        // The caller receives a fresh map; initialize keeps it as the cache for locale, while
        // localize uses it for one lookup only.
        return strings;
    }

    //endregion

}
