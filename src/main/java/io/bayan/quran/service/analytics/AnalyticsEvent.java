/*
 * Enumerates the analytics events the app can log, each constant carrying an ordered list of the
 * AnalyticsParam keys that belong to it. The constructor wraps its varargs array in a fixed-size
 * list, and getCacheKey turns the constant's name into a lower-case key. The parameter lists are
 * fixed when the enum is initialized, and the type keeps no other state.
 */
package io.bayan.quran.service.analytics;

import io.bayan.common.cache.CacheKeyed;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * getCacheKey derives its string from the constant name, so renaming a constant changes the key it
 * returns.
 */
public enum AnalyticsEvent implements CacheKeyed {
    //Basic events
    APP_OPEN(AnalyticsParam.ANNOUNCEMENT_ID, AnalyticsParam.ANNOUNCEMENT_ID),
    /**
     * LOGIN and SIGN_UP take the same four parameters, so only the event itself tells them apart.
     */
    LOGIN(AnalyticsParam.USER_ID, AnalyticsParam.USER_ROLE, AnalyticsParam.USER_MIGRATE_FROM_GUEST, AnalyticsParam.USER_LOGIN_METHOD),
    SIGN_UP(AnalyticsParam.USER_ID, AnalyticsParam.USER_ROLE, AnalyticsParam.USER_MIGRATE_FROM_GUEST, AnalyticsParam.USER_LOGIN_METHOD),
    SIGN_OUT(AnalyticsParam.USER_ID),
    LINK_ACCOUNT(AnalyticsParam.USER_ID, AnalyticsParam.USER_ROLE, AnalyticsParam.USER_LOGIN_METHOD),
    RESET_PASSWORD(AnalyticsParam.USER_ID),

    SEARCH(AnalyticsParam.SEARCH_TERM),
    LOAD_MORE_RESULTS(AnalyticsParam.SEARCH_TERM),

    SHARE(AnalyticsParam.SHARE_CONTENT_TYPE, AnalyticsParam.MUSHAF_ID, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.WORD_ID, AnalyticsParam.WORD_TEXT, AnalyticsParam.BOOK_ID, AnalyticsParam.BOOK_NAME),

    //Audio playback
    PLAY_TRACK(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.MUSHAF_ID, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.WORD_ID, AnalyticsParam.WORD_TEXT, AnalyticsParam.SYLLABLE_ID, AnalyticsParam.SYLLABLE_TEXT, AnalyticsParam.RECITATION_ID, AnalyticsParam.RECITATION_NAME),
    /**
     * The pause, next and previous events carry only CONTEXT, while PLAY_TRACK carries the full
     * position and recitation details.
     */
    PAUSE_TRACK(AnalyticsParam.CONTEXT),
    NEXT_TRACK(AnalyticsParam.CONTEXT),
    PREVIOUS_TRACK(AnalyticsParam.CONTEXT),

    //Permissions
    GRANT_PERMISSION(AnalyticsParam.PERMISSION_NAME, AnalyticsParam.PERMISSION_GRANT_STATE),

    //Activity
    ACTIVITY_STREAM_ACTION(AnalyticsParam.ACTIVITY_STREAM_CARD_NAME, AnalyticsParam.ACTIVITY_STREAM_ACTION_NAME, AnalyticsParam.ANNOUNCEMENT_ID, AnalyticsParam.IHDA_ID),

    //Purchases events
    RESTORE_PURCHASES(AnalyticsParam.CONTEXT),
    PURCHASE_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.VALUE, AnalyticsParam.CURRENCY),

    //Selection events
    SELECT_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER),

    //View events
    VIEW_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT),
    VIEW_ITEM_CONTENT(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER),

    //Audio download
    DOWNLOAD_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.RECITATION_ID, AnalyticsParam.RECITATION_NAME, AnalyticsParam.MEDIA_QUALITY, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VALUE),

    /**
     * Each list keeps the order of its constructor arguments. For example, VIEW_ITEM_LIST starts
     * with CONTEXT then ITEM_CATEGORY, while VIEW_ITEM starts with ITEM_ID.
     */
    VIEW_ITEM_LIST(AnalyticsParam.CONTEXT, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.LANGUAGE, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER),
    FILTER_ITEM_LIST(AnalyticsParam.CONTEXT, AnalyticsParam.ITEM_CATEGORY),
    CHANGE_VISIBLE_STATE(AnalyticsParam.CONTEXT, AnalyticsParam.VIEW_NAME, AnalyticsParam.VISIBLE),
    CHANGE_OPTION(AnalyticsParam.CONTEXT, AnalyticsParam.ITEM_ID, AnalyticsParam.OPTION_OLD_VALUE, AnalyticsParam.OPTION_NEW_VALUE),

    //Generic events
    GESTURE(AnalyticsParam.CONTEXT, AnalyticsParam.GESTURE_TYPE, AnalyticsParam.VIEW_NAME, AnalyticsParam.PREMIUM_FEATURE, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.WORD_ID, AnalyticsParam.WORD_TEXT, AnalyticsParam.ORIENTATION, AnalyticsParam.PAGE_NUMBER, AnalyticsParam.PREVIOUS_PAGE_NUMBER),

    ZOOM_VIEW(AnalyticsParam.VIEW_NAME, AnalyticsParam.ZOOM_FACTOR, AnalyticsParam.CONTEXT),
    NAVIGATE(AnalyticsParam.JUZ_NUMBER, AnalyticsParam.HIZB_NUMBER, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.PAGE_NUMBER),
    BOOKMARK_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.BOOKMARKED, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER),

    //My library events
    ADD_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.COUNT, AnalyticsParam.RECITATION_ID, AnalyticsParam.RECITATION_NAME),
    DELETE_ITEM(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT, AnalyticsParam.SURAH_NUMBER, AnalyticsParam.VERSE_NUMBER, AnalyticsParam.RECITATION_ID, AnalyticsParam.RECITATION_NAME),

    //Video
    PLAY_VIDEO(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT),
    STREAM_VIDEO(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT),
    PLAY_VIDEO_SAMPLE(AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT),

    ADD_EMAIL_GIFT_TARGET(AnalyticsParam.USER_EMAIL),
    ADD_PHONE_GIFT_TARGET(AnalyticsParam.USER_PHONE),

    //Prayer Times
    CHANGE_PRAYER_OPTION(AnalyticsParam.PRAYER_TYPE, AnalyticsParam.CONTEXT, AnalyticsParam.ITEM_ID, AnalyticsParam.OPTION_OLD_VALUE, AnalyticsParam.OPTION_NEW_VALUE),
    SELECT_PRAYER_OPTION(AnalyticsParam.PRAYER_TYPE, AnalyticsParam.PRAYER_ON_TIME_OPTION, AnalyticsParam.ITEM_ID, AnalyticsParam.ITEM_NAME, AnalyticsParam.ITEM_CATEGORY, AnalyticsParam.CONTEXT);

    /**
     * The field is package-private, so code in this package reads it directly. It is a fixed-size
     * view backed by the varargs array: add or remove throws UnsupportedOperationException, and
     * set writes through to the array.
     */
    final List<AnalyticsParam> mParameters;
    /**
     * Called with no arguments, this would give an empty list rather than null, but every constant
     * here passes at least one parameter.
     */
    AnalyticsEvent(AnalyticsParam... params) {
        mParameters = Arrays.asList(params);
    }

    @Override
    public final String getCacheKey() {
        return name().toLowerCase(Locale.ROOT);
    }
}
