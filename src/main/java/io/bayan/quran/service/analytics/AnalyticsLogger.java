/*
 * Turns app entities such as users, verses, words, books, pages, recitations and prayer slots into
 * analytics events and hands them to the scheduler from the app component. Most public methods
 * fill an EnumMap keyed by AnalyticsParam, often starting from buildItemParams, and pass it with
 * an AnalyticsEvent to sendEvent. sendEvent flattens each value to a string, long, double or null
 * under the parameter's lowercase key. In debuggable builds sendEvent throws when the event does
 * not declare a parameter, so a new parameter must be declared on the event before any caller adds
 * it. The user id and user properties skip sendEvent and go straight to the scheduler.
 */
package io.bayan.quran.service.analytics;

import android.content.pm.ApplicationInfo;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.common.cache.CacheKeyed;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.geometry.ViewBounds;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.auth.AuthProvider;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.card.AnnouncementCard;
import io.bayan.quran.card.CardAction;
import io.bayan.quran.card.CardHelper;
import io.bayan.quran.card.ReceivedIhdaCard;
import io.bayan.quran.book.Book;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.Session;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.SubscriptionTier;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.prayer.PrayerSlot;
import io.bayan.quran.service.share.ShareSource;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.user.User;
import io.bayan.quran.view.navigation.MenuItem2;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every entry point is static; an instance only supplies the three abstract hooks at the end,
 * which share names and argument shapes with the scheduler calls made here.
 */
public abstract class AnalyticsLogger {


    public static void identifyUser(User user) {
        // A null user clears the tracked id by passing null; otherwise the numeric id is sent as
        // text, so id 42 becomes "42".
        String userId = user != null ? String.valueOf(user.getId()) : null;
        AppBootstrap.getAppComponent().getScheduler().setUserId(userId);
    }

    public static void setAppLanguage(Language language) {
        // The language is stored by its cache key under the "app_language" property, so a null
        // language throws NullPointerException here.
        AppBootstrap.getAppComponent().getScheduler().setUserProperty("app_language", language.getCacheKey());
    }

    public static void setAccessLevel(SubscriptionTier subscriptionTier) {
        // The tier's cache key becomes the "access_level" user property; as with the language, a
        // null tier throws.
        AppBootstrap.getAppComponent().getScheduler().setUserProperty("access_level", subscriptionTier.getCacheKey());
    }

    public static void logLinkAccount(User user, AuthProvider authProvider) {
        // The user must be non-null; the provider object goes in as is, and sendEvent later turns
        // it into text.
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.USER_ID, user.getId());
        params.put(AnalyticsParam.USER_ROLE, user.getRole());
        params.put(AnalyticsParam.USER_LOGIN_METHOD, authProvider);
        sendEvent(AnalyticsEvent.LINK_ACCOUNT, params);
    }

    /**
     * Shared by logLogin and logSignUp, which differ only in the event they pass; the
     * guest-migration flag is sent as a boolean converted to text by sendEvent.
     */
    private static void logAccountEvent(AnalyticsEvent event, User user, boolean migrateFromGuest, AuthProvider authProvider) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.USER_ID, user.getId());
        params.put(AnalyticsParam.USER_ROLE, user.getRole());
        params.put(AnalyticsParam.USER_MIGRATE_FROM_GUEST, migrateFromGuest);
        params.put(AnalyticsParam.USER_LOGIN_METHOD, authProvider);
        sendEvent(event, params);
    }

    public static void logLogin(User user, boolean migrateFromGuest, AuthProvider authProvider) {
        logAccountEvent(AnalyticsEvent.LOGIN, user, migrateFromGuest, authProvider);
    }

    public static void logSignUp(User user, boolean migrateFromGuest, AuthProvider authProvider) {
        logAccountEvent(AnalyticsEvent.SIGN_UP, user, migrateFromGuest, authProvider);
    }

    public static void logAppShare() {
        logShare(ShareSource.APP, null, null, null);
    }

    /**
     * Verse, word and book are each optional, and each adds its own parameters only when it is
     * non-null; logAppShare passes all three as null, so only the share type and mushaf id are
     * sent.
     */
    public static void logShare(
            ShareSource shareSource,
            Verse verse,
            Word word,
            Book book) {

        // Without a current session there is no mushaf id, so the event is dropped after logging
        // an error rather than sent without it.
        Session session = Session.getCurrent();
        if (session == null) {
            Logger.error("Current session is null!");
            return;
        }

        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.SHARE_CONTENT_TYPE, shareSource);
        params.put(AnalyticsParam.MUSHAF_ID, session.getMushaf().getId());
        if (verse != null) {
            params.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
            params.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        }
        if (word != null) {
            params.put(AnalyticsParam.WORD_ID, word.getId());
            params.put(AnalyticsParam.WORD_TEXT, word.getNaskhText());
        }
        if (book != null) {
            params.put(AnalyticsParam.BOOK_ID, book.getId());
            // The book object itself is the name value; sendEvent sends its cache key if it is
            // CacheKeyed, otherwise its toString.
            params.put(AnalyticsParam.BOOK_NAME, book);
        }

        sendEvent(AnalyticsEvent.SHARE, params);
    }

    /**
     * The card and action objects are flattened to text by sendEvent, and card-specific ids are
     * added only for the two card types checked below.
     */
    public static void logActivityStreamAction(CardHelper card, CardAction action) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.ACTIVITY_STREAM_CARD_NAME, card);
        params.put(AnalyticsParam.ACTIVITY_STREAM_ACTION_NAME, action);
        if (card instanceof AnnouncementCard) {
            AnnouncementCard announcementCard = (AnnouncementCard) card;
            params.put(AnalyticsParam.ANNOUNCEMENT_ID, announcementCard.announcement.getId());
        }
        if (card instanceof ReceivedIhdaCard) {
            ReceivedIhdaCard ihdaCard = (ReceivedIhdaCard) card;
            // A received gift card with no gift still logs the action, just without an IHDA_ID.
            if (ihdaCard.ihda != null) {
                params.put(AnalyticsParam.IHDA_ID, ihdaCard.ihda.getId());
            }
        }
        sendEvent(AnalyticsEvent.ACTIVITY_STREAM_ACTION, params);
    }

    /**
     * Logs the purchase of the given book.
     **/
    public static void logPurchase(Book book) {
        String itemId = String.valueOf(book.getId());
        // fromBook yields null for a book that is neither a VerseBook nor a WordBook, and
        // buildItemParams then leaves the category out.
        ItemCategory itemCategory = ItemCategory.fromBook(book);
        double price = book.getProduct().getPrice();
        Map<AnalyticsParam, Object> params = buildItemParams(
                itemId,
                book,
                itemCategory,
                AnalyticsListSource.BOOKSTORE_LIST);

        // The price is a double, so sendEvent keeps it as a double; the currency is always the
        // fixed text "USD".
        params.put(AnalyticsParam.VALUE, price);
        params.put(AnalyticsParam.CURRENCY, "USD");
        sendEvent(AnalyticsEvent.PURCHASE_ITEM, params);
    }

    /**
     * The extras are merged after the base item parameters, so an extra with the same key as a
     * base entry replaces it; a null or empty map adds nothing.
     */
    private static void logSelectItemWithExtras(String itemId,
                                                CacheKeyed item,
                                                ItemCategory itemCategory,
                                                AnalyticsListSource asl,
                                                Map<AnalyticsParam, Object> extras
    ) {
        Map<AnalyticsParam, Object> params = buildItemParams(itemId, item, itemCategory, asl);

        if (!MapUtils.isEmpty(extras)) {
            params.putAll(extras);
        }

        sendEvent(AnalyticsEvent.SELECT_ITEM, params);
    }

    public static void logSelectItemById(long id,
                                         CacheKeyed item,
                                         ItemCategory itemCategory,
                                         AnalyticsListSource asl) {
        // The numeric id is sent in decimal text, for example 17 becomes "17".
        logSelectItemWithExtras(String.valueOf(id), item, itemCategory, asl, null);
    }

    public static void logSelectItem(CacheKeyed item, AnalyticsListSource asl) {
        // The cache key serves as the item id, and with no item and no category the item name
        // falls back to that same key.
        logSelectItemWithExtras(item.getCacheKey(), null, null, asl, null);
    }

    public static void logVerseMenuClick(MenuItem2 menuItem, Verse verse) {
        Map<AnalyticsParam, Object> extras = newParams();
        extras.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());

        // The menu item's cache key is its id and the menu item is its name, with the verse's
        // surah and verse numbers added as extras.
        logSelectItemWithExtras(menuItem.getCacheKey(), menuItem, ItemCategory.MENU_ITEM, AnalyticsListSource.VERSE_MENU, extras);
    }

    /**
     * Same merge rule as logSelectItemWithExtras: extras are applied last and override matching
     * base keys, but the event is VIEW_ITEM_CONTENT.
     */
    private static void logViewItemContent(
            String itemId,
            CacheKeyed item,
            ItemCategory itemCategory,
            AnalyticsListSource asl,
            Map<AnalyticsParam, Object> extras) {
        Map<AnalyticsParam, Object> params = buildItemParams(itemId, item, itemCategory, asl);

        if (!MapUtils.isEmpty(extras)) {
            params.putAll(extras);
        }

        sendEvent(AnalyticsEvent.VIEW_ITEM_CONTENT, params);
    }

    /**
     * The verse is both the id source, through its numeric id, and the item name, through
     * sendEvent's conversion of the verse object.
     */
    public static void logVerseView(Verse verse) {
        Map<AnalyticsParam, Object> extras = newParams();
        extras.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        logViewItemContent(
                String.valueOf(verse.getId()),
                verse,
                ItemCategory.VERSE,
                AnalyticsListSource.QURAN_PAGE,
                extras
        );
    }

    public static void logWordView(Word word) {
        Map<AnalyticsParam, Object> extras = newParams();
        // Surah and verse numbers are reached through the word's verse, so the word must have one.
        extras.put(AnalyticsParam.SURAH_NUMBER, word.getVerse().getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, word.getVerse().getNumber());
        logViewItemContent(
                String.valueOf(word.getId()),
                word,
                ItemCategory.WORD,
                AnalyticsListSource.QURAN_PAGE,
                extras);
    }

    /**
     * recitation and surah are optional and each adds parameters only when non-null; the size in
     * megabytes is sent as VALUE and stays a double.
     */
    public static void logDownload(String itemId,
                                   CacheKeyed item,
                                   ItemCategory itemCategory,
                                   Recitation recitation,
                                   Surah surah,
                                   double sizeMb,
                                   AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> params = buildItemParams(itemId, item, itemCategory, asl);
        if (recitation != null) {
            params.put(AnalyticsParam.RECITATION_ID, recitation.getId());
            params.put(AnalyticsParam.RECITATION_NAME, recitation);
            params.put(AnalyticsParam.MEDIA_QUALITY, recitation.getSelectedQuality());
        }
        if (surah != null) {
            params.put(AnalyticsParam.SURAH_NUMBER, surah.getNumber());
        }
        params.put(AnalyticsParam.VALUE, sizeMb);
        sendEvent(AnalyticsEvent.DOWNLOAD_ITEM, params);
    }

    public static void logRecitationPartDownload(Recitation recitation,
                                                 Surah surah,
                                                 long partNumber,
                                                 double sizeMb,
                                                 AnalyticsListSource asl) {
        // The id pads the part number to three digits after the surah id, so surah id 2 with part
        // 5 gives "2_005"; a part of 1000 or more is written in full, unpadded.
        logDownload(String.format(Locale.ENGLISH, "%d_%03d", surah.getId(), partNumber),
                new CacheKeyed() {
                    @Override
                    public final String getCacheKey() {
                        return String.format(Locale.ENGLISH, "%s_%03d", surah.getCacheKey(), partNumber);
                    }
                },
                ItemCategory.RECITATION_PART,
                recitation,
                surah,
                sizeMb,
                asl
        );
    }

    /**
     * Context and category are put in as cache-key strings directly, so both must be non-null
     * here, unlike buildItemParams, which accepts a null category.
     */
    private static void logViewItemList(ItemCategory itemCategory,
                                        AnalyticsListSource asl,
                                        Map<AnalyticsParam, Object> extras) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.CONTEXT, asl.getCacheKey());
        params.put(AnalyticsParam.ITEM_CATEGORY, itemCategory.getCacheKey());
        if (!MapUtils.isEmpty(extras)) {
            params.putAll(extras);
        }
        sendEvent(AnalyticsEvent.VIEW_ITEM_LIST, params);
    }

    public static void logViewItemListSimple(ItemCategory itemCategory, AnalyticsListSource asl) {
        logViewItemList(itemCategory, asl, null);
    }

    public static void logBookstoreView(Language language) {
        // A single-entry map holding the language object, which sendEvent later flattens to text.
        Map<AnalyticsParam, Object> extras = buildParam(AnalyticsParam.LANGUAGE, language);
        logViewItemList(ItemCategory.BOOKSTORE, AnalyticsListSource.BOOK_PANEL, extras);
    }

    public static void logJuzView() {
        logViewItemList(ItemCategory.JUZ, AnalyticsListSource.QURAN_PAGE, null);
    }

    public static void logSurahView() {
        logViewItemList(ItemCategory.SURAH, AnalyticsListSource.QURAN_PAGE, null);
    }

    public static void logVerseMenuView(Verse verse) {
        Map<AnalyticsParam, Object> extras = newParams();
        extras.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        logViewItemList(ItemCategory.MENU_ITEM, AnalyticsListSource.QURAN_PAGE, extras);
    }

    /**
     * newState is a Boolean, so a null state reaches sendEvent and is sent as a null value rather
     * than true or false.
     */
    public static void logVisibleState(String stateful,
                                       Boolean newState,
                                       AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> params = newParams();

        params.put(AnalyticsParam.CONTEXT, asl);
        params.put(AnalyticsParam.VIEW_NAME, stateful);
        params.put(AnalyticsParam.VISIBLE, newState);

        sendEvent(AnalyticsEvent.CHANGE_VISIBLE_STATE, params);
    }

    public static void logAudioPlayerVisibility(boolean newState) {
        logVisibleState("AudioPlayer", newState, AnalyticsListSource.QURAN_PAGE);
    }

    public static void logAdvancedControlsVisibility(boolean newState, AnalyticsListSource asl) {
        logVisibleState("AdvancedControls", newState, asl);
    }

    /**
     * Both values are sent under fixed old and new keys whatever their types, and sendEvent
     * decides per value whether it becomes a long, a double or text.
     */
    public static void logOptionChange(String optionId,
                                       Object newValue,
                                       Object oldValue,
                                       AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.CONTEXT, asl);
        params.put(AnalyticsParam.ITEM_ID, optionId);

        params.put(AnalyticsParam.OPTION_OLD_VALUE, oldValue);
        params.put(AnalyticsParam.OPTION_NEW_VALUE, newValue);

        sendEvent(AnalyticsEvent.CHANGE_OPTION, params);
    }

    /**
     * Only the new flag is known here, so the old value is taken to be its negation.
     */
    public static void logMigrateFromGuest(boolean migrateFromGuest) {
        logOptionChange(
                "MigrateFromGuest",
                migrateFromGuest,
                !migrateFromGuest,
                AnalyticsListSource.USER_INFO);
    }

    /**
     * Font size stays a double through sendEvent, whereas the play-time counts below are sent as
     * longs.
     */
    public static void logFontSizeChange(double newValue, double oldValue, AnalyticsListSource asl) {
        logOptionChange("FontSize", newValue, oldValue, asl);
    }

    public static void logZoomFactorChange(double newValue, double oldValue) {
        logOptionChange("ZoomFactor", newValue, oldValue, AnalyticsListSource.QURAN_PAGE);
    }

    public static void logRangePlayTimes(int newValue, int oldValue) {
        logOptionChange("RangePlayTimes", newValue, oldValue, AnalyticsListSource.AUDIO_PLAYER);
    }

    public static void logVersePlayTimes(int newValue, int oldValue, AnalyticsListSource asl) {
        logOptionChange("VersePlayTimes", newValue, oldValue, asl);
    }

    public static void logNavigateToPage(Page page) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.PAGE_NUMBER, page.getNumber());
        sendEvent(AnalyticsEvent.NAVIGATE, params);
    }

    /**
     * BOOKMARKED records the new state, true for added and false for removed; extras are merged
     * last and override matching keys.
     */
    public static void logBookmark(String bookmarkName,
                                   CacheKeyed bookmarkable,
                                   ItemCategory itemType,
                                   Boolean newState,
                                   AnalyticsListSource asl,
                                   Map<AnalyticsParam, Object> extras) {
        Map<AnalyticsParam, Object> params = buildItemParams(bookmarkName, bookmarkable, itemType, asl);
        params.put(AnalyticsParam.BOOKMARKED, newState);
        if (!MapUtils.isEmpty(extras)) {
            params.putAll(extras);
        }
        sendEvent(AnalyticsEvent.BOOKMARK_ITEM, params);
    }

    private static void logBookmarkSimple(String id,
                                          CacheKeyed bookmarkable,
                                          ItemCategory itemType,
                                          Boolean newState,
                                          AnalyticsListSource asl) {
        logBookmark(id, bookmarkable, itemType, newState, asl, null);
    }

    public static void logPageBookmarked(Page page) {
        // Always logged as an added bookmark from the Quran page context, with the page's numeric
        // id as item id.
        logBookmarkSimple(String.valueOf(page.getId()), page, ItemCategory.PAGE, true, AnalyticsListSource.QURAN_PAGE);
    }

    public static void logPageUnbookmark(Page page, AnalyticsListSource asl) {
        // The removal variant takes the context from the caller, since a page can be unbookmarked
        // from more than one place.
        logBookmarkSimple(String.valueOf(page.getId()), page, ItemCategory.PAGE, false, asl);
    }

    public static void logVerseUnbookmark(Verse verse, AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> extras = newParams();
        extras.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        // The bookmarked flag is false: this logs the removal of a verse bookmark.
        logBookmark(
                String.valueOf(verse.getId()),
                verse,
                ItemCategory.VERSE,
                false,
                asl,
                extras
        );
    }

    /**
     * Builds the same item parameters as a bookmark event but without the BOOKMARKED flag, then
     * merges extras over them.
     */
    public static void logDeleteItem(String bookmarkName,
                                     CacheKeyed bookmarkable,
                                     ItemCategory itemType,
                                     AnalyticsListSource asl,
                                     Map<AnalyticsParam, Object> extras) {
        Map<AnalyticsParam, Object> params = buildItemParams(bookmarkName, bookmarkable, itemType, asl);
        if (!MapUtils.isEmpty(extras)) {
            params.putAll(extras);
        }
        sendEvent(AnalyticsEvent.DELETE_ITEM, params);
    }

    public static void logNoteDelete(Note note, AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> extras = newParams();
        // The note must be tied to a verse, since its surah and verse numbers are read through it.
        extras.put(AnalyticsParam.SURAH_NUMBER, note.getVerse().getSurah().getNumber());
        extras.put(AnalyticsParam.VERSE_NUMBER, note.getVerse().getNumber());
        logDeleteItem(
                String.valueOf(note.getId()),
                note,
                ItemCategory.NOTE,
                asl,
                extras
        );
    }

    /**
     * Each gesture event carries context, gesture type and view name; extras are merged last and
     * can override any of these.
     */
    private static void logGesture(String viewName,
                                   GestureType gestureType,
                                   AnalyticsListSource asl,
                                   Map<AnalyticsParam, Object> extras) {

        Map<AnalyticsParam, Object> parameters = newParams();
        parameters.put(AnalyticsParam.CONTEXT, asl);
        parameters.put(AnalyticsParam.GESTURE_TYPE, gestureType);
        parameters.put(AnalyticsParam.VIEW_NAME, viewName);
        if (!MapUtils.isEmpty(extras)) {
            parameters.putAll(extras);
        }
        sendEvent(AnalyticsEvent.GESTURE, parameters);
    }

    public static void logTapItem(ActionKey key, AnalyticsListSource asl) {
        // The action key's cache key serves as the view name; the long-press variant below differs
        // only in gesture type.
        logGesture(key.getCacheKey(), GestureType.TAP, asl, null);
    }

    public static void logLongPressItem(ActionKey key, AnalyticsListSource asl) {
        logGesture(key.getCacheKey(), GestureType.LONG_PRESS, asl, null);
    }

    public static void logPremiumFeatureNotice(String viewName, ProductFeature feature) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.PREMIUM_FEATURE, feature);
        // A premium notice is always logged as a tap in the notice view, with the feature object
        // as the extra parameter.
        logGesture(viewName, GestureType.TAP, AnalyticsListSource.NOTICE_VIEW, params);
    }

    public static void logVerseWordGesture(String viewName,
                                           GestureType gestureType,
                                           Verse verse,
                                           Word word) {
        Map<AnalyticsParam, Object> params = newParams();

        // Verse and word are optional; a call with neither sends only the base gesture parameters.
        if (verse != null) {
            params.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
            params.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        }
        if (word != null) {
            params.put(AnalyticsParam.WORD_ID, word.getId());
            params.put(AnalyticsParam.WORD_TEXT, word.getNaskhText());
        }

        logGesture(viewName, gestureType, AnalyticsListSource.QURAN_PAGE, params);
    }

    public static void logPageFlick(ViewBounds orientation, boolean isFlick, long oldPageNumber, long newPageNumber) {

        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.ORIENTATION, orientation);
        params.put(AnalyticsParam.PAGE_NUMBER, newPageNumber);
        params.put(AnalyticsParam.PREVIOUS_PAGE_NUMBER, oldPageNumber);

        // isFlick picks FLICK, otherwise SWIPE; both page numbers are sent as longs, and the
        // orientation object is turned into text by sendEvent.
        logGesture("QuranPage",
                isFlick ? GestureType.FLICK : GestureType.SWIPE,
                AnalyticsListSource.QURAN_PAGE,
                params);
    }

    public static void logPlayTrack(String itemId,
                                    ItemCategory category,
                                    Recitation recitation,
                                    Verse verse,
                                    Word word,
                                    Syllable syllable,
                                    AnalyticsListSource asl) {

        Session session = Session.getCurrent();
        // Unlike logShare, a missing session drops the event silently, with no error logged.
        if (session == null) return;

        // No item object is given, so the item name is the item id itself.
        Map<AnalyticsParam, Object> params = buildItemParams(itemId, null, category, asl);

        params.put(AnalyticsParam.MUSHAF_ID, session.getMushaf().getId());

        if (verse != null) {
            params.put(AnalyticsParam.SURAH_NUMBER, verse.getSurah().getNumber());
            params.put(AnalyticsParam.VERSE_NUMBER, verse.getNumber());
        }
        if (word != null) {
            params.put(AnalyticsParam.WORD_ID, word.getId());
            params.put(AnalyticsParam.WORD_TEXT, word.getNaskhText());
        }
        if (syllable != null) {
            params.put(AnalyticsParam.SYLLABLE_ID, syllable.getId());
            params.put(AnalyticsParam.SYLLABLE_TEXT, syllable.getText());
        }
        if (recitation != null) {
            params.put(AnalyticsParam.RECITATION_ID, recitation.getId());
            params.put(AnalyticsParam.RECITATION_NAME, recitation);
        }

        sendEvent(AnalyticsEvent.PLAY_TRACK, params);
    }

    public static void logVersePlay(Verse verse, Recitation recitation, AnalyticsListSource asl) {
        logPlayTrack(
                String.valueOf(verse.getId()),
                ItemCategory.VERSE,
                recitation,
                verse,
                null,
                null,
                asl
        );
    }

    public static void logWordPlay(Word word, AnalyticsListSource asl) {
        // The recitation logged is always the one found by id 21, not one chosen by the caller; if
        // the lookup gives null, logPlayTrack leaves out the recitation parameters.
        Recitation abdulBaset = Recitation.findRecitation(21L);
        logPlayTrack(
                String.valueOf(word.getId()),
                ItemCategory.WORD,
                abdulBaset,
                word.getVerse(),
                word,
                null,
                asl
        );
    }

    public static void logPauseTrack(AnalyticsListSource asl) {
        // A single CONTEXT parameter is sent, with the list source flattened to text by sendEvent.
        logEventParam(AnalyticsEvent.PAUSE_TRACK, AnalyticsParam.CONTEXT, asl);
    }


    public static void logZoomView(
            String viewName, double percent, AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> params = newParams();
        params.put(AnalyticsParam.VIEW_NAME, viewName);
        // The zoom percent is a double and is sent unchanged as a double.
        params.put(AnalyticsParam.ZOOM_FACTOR, percent);
        params.put(AnalyticsParam.CONTEXT, asl);

        sendEvent(AnalyticsEvent.ZOOM_VIEW, params);
    }

    public static void logPrayerTimesView() {
        logViewItemList(ItemCategory.PRAYER, AnalyticsListSource.PRAYER_TIME_LIST, null);
    }

    public static void logPrayerOptionChange(String optionId, PrayerSlot slot, boolean isEnabled) {
        Map<AnalyticsParam, Object> params = newParams();

        params.put(AnalyticsParam.CONTEXT, AnalyticsListSource.PRAYER_OPTIONS);
        params.put(AnalyticsParam.ITEM_ID, optionId);
        // Only the new enabled flag is known, so the old value is taken to be its negation, as in
        // logMigrateFromGuest.
        params.put(AnalyticsParam.OPTION_OLD_VALUE, !isEnabled);
        params.put(AnalyticsParam.OPTION_NEW_VALUE, isEnabled);

        // The slot's id, not the slot object, identifies the prayer, and the context is always the
        // prayer options screen.
        params.put(AnalyticsParam.PRAYER_TYPE, slot.getId());
        sendEvent(AnalyticsEvent.CHANGE_PRAYER_OPTION, params);
    }

    public static void logPrayerOptionSelect(PrayerSlot slot,
                                             boolean enabled,
                                             String name,
                                             CacheKeyed cacheKeyed) {
        // The option name is the item id, and the given CacheKeyed is the item name, which falls
        // back to that name if it is null.
        Map<AnalyticsParam, Object> params = buildItemParams(name, cacheKeyed, ItemCategory.PRAYER, AnalyticsListSource.PRAYER_OPTIONS);

        params.put(AnalyticsParam.PRAYER_TYPE, slot.getId());
        params.put(AnalyticsParam.PRAYER_ON_TIME_OPTION, enabled);

        sendEvent(AnalyticsEvent.SELECT_PRAYER_OPTION, params);
    }

    public static void logAthkarCategoryView() {
        logViewItemList(ItemCategory.ATHKAR, AnalyticsListSource.THIKR_CATEGORY, null);
    }

    public static void logAthkarView() {
        logViewItemList(ItemCategory.ATHKAR, AnalyticsListSource.ATHKAR, null);
    }


    public static void logEventParam(AnalyticsEvent eventType, AnalyticsParam param, Object value) {
        // Wraps one key and value into a fresh EnumMap and sends it as the whole parameter set.
        sendEvent(eventType, buildParam(param, value));
    }

    /**
     * Converts the typed map into string keys and flat values, checking each key against the event
     * in debuggable builds, then forwards it once to the scheduler.
     */
    public static void sendEvent(AnalyticsEvent eventType, Map<AnalyticsParam, Object> params) {
        Map<String, Object> realParams = new HashMap<>();
        for (Map.Entry<AnalyticsParam, Object> entry : params.entrySet()) {
            AnalyticsParam key = entry.getKey();
            // In debug builds, reject parameters the event does not declare
            if ((BayanApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // The thrown exception aborts the whole event, so nothing is tracked for it, not
                // even the valid parameters.
                if (!eventType.mParameters.contains(key)) {
                    throw new RuntimeException("passed key is not declared in event parameters: " +
                            "(evnet: " + eventType + ", parameter: " + key + ")");
                }
            }
            Object value = entry.getValue();
            // BigDecimal, Double and Float become a double; every other Number becomes a long, so
            // Integer 7 is sent as 7L and Short or Byte widen the same way.
            if (value instanceof Number) {
                Number number = (Number) value;
                boolean isDouble = number instanceof BigDecimal ||
                        (number instanceof Double) ||
                        number instanceof Float;

                value = isDouble ? (Object) number.doubleValue() : (Object) number.longValue();
            } else if (value instanceof CacheKeyed) {
                value = ((CacheKeyed) value).getCacheKey();
            } else if (!(value instanceof String) && value != null) {
                value = value.toString();
            }
            // The key is the parameter's lowercase constant name, so SURAH_NUMBER is sent as
            // "surah_number".
            realParams.put(key.getCacheKey(), value);
        }

        // The event is identified by its own cache key; one trackEvent call carries all of the
        // converted parameters.
        AppBootstrap.getAppComponent().getScheduler().trackEvent(eventType.getCacheKey(), realParams);
    }

    /**
     * ITEM_ID and CONTEXT are always put, even when null; ITEM_NAME is the item if given,
     * otherwise the id, and ITEM_CATEGORY is added only for a non-null category.
     */
    public static Map<AnalyticsParam, Object> buildItemParams(String itemId,
                                                              CacheKeyed item,
                                                              ItemCategory itemType,
                                                              AnalyticsListSource asl) {
        Map<AnalyticsParam, Object> map = newParams();
        map.put(AnalyticsParam.ITEM_ID, itemId);
        if (item != null) {
            map.put(AnalyticsParam.ITEM_NAME, item);
        } else {
            map.put(AnalyticsParam.ITEM_NAME, itemId);
        }
        if (itemType != null) {
            map.put(AnalyticsParam.ITEM_CATEGORY, itemType);
        }
        map.put(AnalyticsParam.CONTEXT, asl);
        return map;
    }

    private static Map<AnalyticsParam, Object> buildParam(AnalyticsParam param,
                                                          Object value) {
        // Shares newParams' EnumMap, so the parameter must be non-null while the value may be
        // null.
        Map<AnalyticsParam, Object> map = newParams();
        map.put(param, value);
        return map;
    }

    public static Map<AnalyticsParam, Object> newParams() {
        // An EnumMap iterates in the enum's declaration order and throws on a null key, but
        // accepts null values.
        return new EnumMap<>(AnalyticsParam.class);
    }

    /**
     * The hooks a concrete subclass implements to receive the event key with flattened parameters,
     * the user id and user properties.
     */
    protected abstract void trackEvent(String eventKey, Map<String, Object> parameters);
    protected abstract void setUserId(String id);
    protected abstract void setUserProperty(String property, String value);
}
