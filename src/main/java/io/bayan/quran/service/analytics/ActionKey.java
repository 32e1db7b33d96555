/*
 * Names user actions for analytics as enum constants. Each constant carries a fixed reference
 * name, and that name, not the constant's Java name, is what getCacheKey hands out as the key for
 * the action.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

/**
 * Action keys that directly represent user actions, not service methods.
 */


public enum ActionKey implements CacheKeyed
{

    // reader actions,
    JUZ_NAME("JuzName"),
    SURAH_NAME("SurahName"),
    BOOKMARK("Bookmark"),
    PAGE_OPTIONS("PageOptions"),
    PLAYER("Player"),
    SEARCH("Search"),
    PAGE_SLIDER("PageSlider"),

    // Learn
    PRONOUNCE("Pronounce"),

    // Player

    // Top
    ADVANCED_CONTROLS("AdvancedControls"),
    RECITATION("Recitation"),
    // Bottom controller
    PHONICS_OPTIONS("PhonicsOptions"),
    REPEAT_RANGE("RepeatRange"),
    REPEAT_VERSE("RepeatVerse"),
    PAUSE("Pause"),
    PLAY("Play"),
    NEXT("Next"),
    PREVIOUS("Previous"),
    // Phonics options
    SWITCH_SYLLABLES("SwitchSyllables"),
    SWITCH_ONE_WORD("SwitchOneWord"),
    SWITCH_TWO_WORDS("SwitchTwoWords"),
    SWITCH_VERSE("SwitchVerse"),
    REPEAT_SYLLABLE("RepeatSyllable"),
    REPEAT_ONE_WORD("RepeatOneWord"),
    REPEAT_TWO_WORDS("RepeatTwoWords"),

    // Options
    INCREASE_FONT_SIZE("IncreaseFontSize"),
    DECREASE_FONT_SIZE("DecreaseFontSize"),
    SCROLL_SYNC("ScrollSync"),
    BOOK_TITLE("BookTitle"),
    OPTIONS("Options"),

    // SignIn Related
    SIGNIN("SignIn"),
    FACEBOOK("Facebook"),
    GOOGLE("Google"),
    EMAIL("Email"),
    PHONE_NUMBER("PhoneNumber"),
    CLOSE("Close"),
    MIGRATE_FROM_GUEST("MigrateFromGuest"),
    JOIN("Join"),
    CONTINUE("Continue"),
    SIGNUP("SignUp"),
    FORGOT_PASSWORD("ForgotPassword"),
    /**
     * The key here is "Beta", so the constant name and its key do not match in the usual way:
     * BAYAN_BETA yields "Beta".
     */
    BAYAN_BETA("Beta"),
    SUBSCRIPTION("Subscription"),
    SUBSCRIPTIONS("Subscriptions"),
    USER_INFO("UserInfo"),

    // Bookmarks
    BOOKMARKS("Bookmarks"),

    // Notes
    NOTES("Notes"),
    ADD("Add"),
    DELETE("Delete"),
    EDIT("Edit"),
    CONFIRM_DELETE("ConfirmDelete"),
    SHARE("Share"),
    NOTE_ICON("NoteIcon"),
    MORE_CONTENT("MoreContent"),

    /**
     * These two verse keys follow the notes group without a heading of their own.
     */
    START_VERSE("StartVerse"),
    END_VERSE("EndVerse"),

    // Store
    STOP_DOWNLOAD("StopDownload"),
    DOWNLOAD("Download"),
    STOP_SAMPLE("StopSample"),
    PLAY_SAMPLE("PlaySample"),
    SAVE("Save"),
    LINK_WITH_FACEBOOK("LinkWithFacebook"),
    LINK_WITH_GOOGLE("LinkWithGoogle"),
    SIGNOUT("SignOut"),
    SAMPLE("Sample"),
    /**
     * The key is "Bookstore" with a lower-case s, not "BookStore", so code matching keys by string
     * must use this exact spelling.
     */
    BOOK_STORE("Bookstore"),
    DONE("Done"),
    SHOW_TWO_BOOKS("ShowTwoBooks"),
    RESTORE_PURCHASES("RestorePurchases"),
    QUALITY("Quality"),
    FONT_FAMILY("FontFamily"),

    // Theme
    VIDEO_PREVIEW("VideoPreview"),

    // videos
    VIDEO_SAMPLE("VideoSample"),

    // Gifting
    SEND_GIFT("SendGift"),
    GIFT_PACK("GiftPack"),
    ADD_TARGET("AddTarget"),
    DELETE_TARGET("DeleteTarget"),
    GIFT_CONTACTS("GiftContacts"),
    GIFT_BOX("GiftBox"),
    CANCEL_GIFT("CancelGift"),
    RETURN_TO_GIFT("ReturnToGift"),
    COMPLETE_LATER("CompleteLater"),
    COMPLETE_GIFT("CompleteGift"),
    CREATE_NEW_GIFT("CreateNewGift"),
    REPORT_GIFT("ReportGift"),
    ACCEPT_GIFT("AcceptGift"),
    DECLINE_GIFT("DeclineGift"),
    CAMPAIGN_NOTE("CampaignNote"),

    // Prayer
    PRAYER_OPTIONS("PrayerOptions"),
    QIBLAH("Qiblah"),

    // Athkar
    ATHKAR("Athkar"),
    THIKR_CATEGORY_ITEM("ThikrCategoryItem"),
    THIKR_ITEM("ThikrItem"),

    /**
     * The lone semicolon ends the constant list so the field, constructor and method can follow.
     */
    ;

    /**
     * Holds the string each constant was declared with. It is set once in the constructor and is
     * the only per-constant state.
     */
    private final String mReferenceName;

    private ActionKey(String referenceName)
    {
        mReferenceName = referenceName;
    }

    /**
     * Returns the declared reference name unchanged. For example, REPEAT_TWO_WORDS gives
     * "RepeatTwoWords" and SIGNIN gives "SignIn". Some keys differ only by a trailing s, such as
     * "Bookmark" and "Bookmarks" or "Subscription" and "Subscriptions", so they stay distinct.
     */
    @Override
    public final String getCacheKey()
    {
        return mReferenceName;
    }
}
