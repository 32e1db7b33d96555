/*
 * Opens the reader's popover windows as separate activities started for result, and routes their
 * results back into navigation, analytics and caller callbacks. Each show method fills a Bundle
 * stored under the intent key "data" with a size, usually an anchor rectangle (viewX, viewY,
 * viewWidth, viewHeight), a theme and a preferred direction, then calls startActivityForResult
 * with a request code taken from the target activity. handlePopoverResult dispatches a returned
 * result on that same request code. Static state is shared across calls: resultCallback and
 * recitationCallback hold a caller's callback until its result arrives, the open flags mark which
 * list is showing, and dismissable records whether the latest popover may be dismissed, as read
 * through isDismissable.
 */
package io.bayan.quran.popover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teldatec.userdata.NoteEntry;
import com.teldatec.modes.BookmarkNoteMode;
import com.teldatec.components.popover.BasePopoverActivity;
import com.teldatec.controllers.activities.AudioSeekbarPopoverActivity;
import com.teldatec.controllers.activities.BaseActivity;
import com.teldatec.controllers.activities.BookPanelSettingsActivity;
import com.teldatec.controllers.activities.NoteActivity;
import com.teldatec.controllers.activities.PhonicsSettingsActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.RecitationListActivity;
import com.teldatec.controllers.activities.SearchActivity;
import com.teldatec.controllers.activities.VerseBooksActivity;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.userdata.BookmarkStore;
import com.teldatec.core.userdata.NoteStore;
import com.teldatec.quran.R;
import com.teldatec.views.RangeSeekBar;

import io.bayan.android.app.BayanApplication;
import io.bayan.android.util.ColorUtils;
import io.bayan.android.util.DimenUtils;
import io.bayan.android.util.mainthread.MainThreadExecutor;
import io.bayan.android.util.view.ViewUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.layout.Group;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.geometry.Point2;
import io.bayan.common.geometry.Size;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.controller.activity.NoteBookmarkSettingActivity;
import io.bayan.quran.controller.activity.PageSettingActivity;
import io.bayan.quran.controller.activity.PartListActivity;
import io.bayan.quran.controller.activity.PopoverActivity;
import io.bayan.quran.controller.activity.QuranWordActivity;
import io.bayan.quran.controller.activity.SurahListActivity;
import io.bayan.quran.controller.activity.TipActivity;
import io.bayan.quran.controller.activity.VerseMenuActivity;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Juz;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.analytics.AnalyticsEvent;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.AnalyticsParam;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.mediaplayer.Recitation;
import io.bayan.quran.view.component.BasePresenter;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.List;
import java.util.Map;

/**
 * Holds only static members, so its state is process-wide: a second list, search or page-settings
 * popover started before the first returns replaces the first caller's resultCallback.
 */
public final class PopoverLauncher {

    /**
     * Request codes are copied from each target activity so that handlePopoverResult can tell
     * which popover produced a result.
     */
    private final static int surahListRequest = SurahListActivity.REQUEST_CODE;
    /**
     * Set true just before the surah list starts and cleared in handlePopoverResult when the surah
     * list result arrives.
     */
    public static boolean surahListOpen;
    public static boolean surahListPending;
    /**
     * Written only by commitPendingState, which copies surahListPending into it.
     */
    public static boolean pendingCommitted;

    private final static int partListRequest = PartListActivity.REQUEST_CODE;
    public static boolean partListOpen;

    /**
     * Public because showNote and the note result branch also finish the verse menu through this
     * code.
     */
    public final static int verseMenuRequest = VerseMenuActivity.REQUEST_CODE;

    private final static int noteRequest = NoteActivity.REQUEST_CODE;

    private final static int searchRequest = SearchActivity.REQUEST_CODE;

    private final static int verseBooksRequest = VerseBooksActivity.REQUEST_CODE;

    private final static int bookPanelSettingsRequest = BookPanelSettingsActivity.REQUEST_CODE;

    private final static int recitationListRequest = RecitationListActivity.REQUEST_CODE;

    private final static int quranWordRequest = QuranWordActivity.REQUEST_CODE;

    private final static int audioSeekbarRequest = AudioSeekbarPopoverActivity.REQUEST_CODE;

    private final static int pageSettingRequest = PageSettingActivity.REQUEST_CODE;
    public static boolean pageSettingOpen;

    private final static int tipRequest = TipActivity.REQUEST_CODE;

    private final static int phonicsSettingsRequest = PhonicsSettingsActivity.REQUEST_CODE;

    private final static int noteBookmarkSettingRequest = NoteBookmarkSettingActivity.REQUEST_CODE;

    /**
     * Comes from a window-type value rather than an activity constant; results carrying it go to
     * handleBookmarkNoteIntent.
     */
    public final static int noteAndBookmarkRequest = BaseActivity.WindowType.NOTE_AND_BOOKMARK.get();

    /**
     * Shared by the surah list, part list, search and page settings popovers; handlePopoverResult
     * calls it with true for any result of those four, whether or not data came back.
     */
    private static ValueCallback<Boolean> resultCallback;

    /**
     * Receives false when the recitation list returns no extras or an unknown recitation id, and
     * true once a recitation has been applied.
     */
    private static ValueCallback<Boolean> recitationCallback;

    /**
     * Starts true; most show methods set it false, showTip, showVerseMenu, showAudioSeekbar and
     * showQuranWord set it true, and handlePopoverResult and initialize reset it to true.
     */
    private static boolean dismissable = true;

    /**
     * Resets dismissable to true.
     */
    public static void initialize() {
        dismissable = true;

        final QuranActivity quranActivity = QuranActivity.getInstance();
        if (quranActivity != null) {
        }
    }

    /**
     * Copies surahListPending into pendingCommitted.
     */
    public static void commitPendingState() {
        pendingCommitted = surahListPending;
    }

    /**
     * Opens the surah list anchored to anchorBounds and stores callback in resultCallback, which
     * handlePopoverResult later calls with true; the chosen surah comes back in the result's "id"
     * extra.
     */
    public static void showSurahList(Activity activity, Page currentPage, Bounds anchorBounds, ValueCallback<Boolean> callback) {

        dismissable = false;

        resultCallback = callback;

        Intent surahListIntent = new Intent(activity, SurahListActivity.class);

        Bundle bundle = new Bundle();

        // getDimension returns pixels as a float, and the cast drops the fraction, so 320.75
        // becomes 320.
        int width = (int) activity.getResources().getDimension(R.dimen.surah_list_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.surah_list_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        // The page id is narrowed to int for the bundle.
        bundle.putInt("currentPageId", (int) currentPage.getId());

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());


        bundle.putBoolean("handset", UiUtils.isHandset());

        // No action_bar_primary_color flag is in this bundle, so on a handset the status bar gets
        // the darkened popover body color.
        applyStatusBarStyle(bundle);

        surahListIntent.putExtra("data", bundle);

        // Set before the activity starts so the flag is already true while the list is showing.
        surahListOpen = true;

        activity.startActivityForResult(surahListIntent, surahListRequest);

    }

    /**
     * Opens page settings in a bubble above the anchor; unlike the list popovers it adds neither
     * the handset flag nor a status bar style.
     */
    public static void showPageSettings(Activity activity, Bounds anchorBounds, ValueCallback<Boolean> callback) {
        dismissable = false;

        resultCallback = callback;

        Intent pageSettingIntent = new Intent(activity, PageSettingActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) activity.getResources().getDimension(R.dimen.page_setting_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.page_setting_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        pageSettingIntent.putExtra("data", bundle);

        pageSettingOpen = true;

        activity.startActivityForResult(pageSettingIntent, pageSettingRequest);
    }

    /**
     * Opens the note editor for an existing note or for a verse; with both note and verse null the
     * only effect is that dismissable becomes false.
     */
    public static void showNote(Activity activity, Verse verse, NoteEntry note, Bounds anchorBounds) {

        dismissable = false;

        if (note != null || verse != null) {

            Intent noteIntent = new Intent(activity, NoteActivity.class);

            Bundle bundle = new Bundle();

            final int verseId, requestCode;

            int width = (int) activity.getResources().getDimension(R.dimen.note_popover_width);
            int height = (int) activity.getResources().getDimension(R.dimen.note_popover_height);

            bundle.putInt("width", width);
            bundle.putInt("height", height);

            bundle.putInt("viewX", (int) anchorBounds.getX());
            bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
            bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
            bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
            bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
            bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.DOWN.toString());

            bundle.putInt("body_background_color",
                    BayanApplication.resolveColor(R.color.popover_body_note_color));

            // 0 marks that no note exists yet; it changes only if a note is passed or found for
            // the verse.
            long noteId = note == null ? 0 : note.getId();

            // With only a verse, the bundle's requestCode becomes verseMenuRequest and the verse's
            // first stored note, if one exists, is opened; a verse with no notes keeps noteId 0
            // and empty text.
            if (note == null && verse != null) {
                requestCode = verseMenuRequest;
                verseId = (int) verse.getId();
                List<NoteEntry> notes = NoteStore.getInstance().getNotesForVerse((int) verse.getId());

                // open the verse's first existing note, if any
                if (!ListUtils.isEmpty(notes)) {
                    note = notes.get(0);
                    noteId = note.getId();
                }
            } else {
                // With a note given, the verse id comes from verse when it is also given,
                // otherwise from the note's own verse, and requestCode is 0.
                verseId = verse == null ? (int) note.getVerse().getId() : (int) verse.getId();
                requestCode = 0;
            }

            // The QuranActivity instance is used without a null check here, so one must exist when
            // a note is opened.
            QuranActivity quran = QuranActivity.getInstance();

            // finishActivity closes the verse menu that QuranActivity started with
            // verseMenuRequest, so the note editor does not open over it.
            quran.finishActivity(verseMenuRequest);


            // Empty defaults ensure the bundle always has noteText and noteDate, even for a new
            // note.
            String noteText = "";
            String noteDate = "";
            if (note != null) {
                noteText = note.getText();
                noteDate = note.getFormattedDate();
            }

            bundle.putString("noteDate", noteDate);

            bundle.putString("noteText", noteText);

            bundle.putInt("verseId", verseId);

            bundle.putLong("noteId", noteId);

            bundle.putInt("requestCode", requestCode);

            noteIntent.putExtra("data", bundle);

            activity.startActivityForResult(noteIntent, noteRequest);
        }

    }

    /**
     * Opens a tip bubble sized to its text by TipActivity.measureTip; hide_on_touch_inside lets a
     * touch inside the tip close it.
     */
    public static void showTip(Activity activity, String tip, Bounds anchorBounds) {

        dismissable = true;

        // The popover size comes from the measured text rather than from dimension resources.
        Size size = TipActivity.measureTip(tip);

        Intent tipIntent = new Intent(activity, TipActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("width", (int) size.getWidth());
        bundle.putInt("height", (int) size.getHeight());

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putBoolean("hide_on_touch_inside", true);
        bundle.putString("tipText", tip);
        bundle.putInt("body_background_color", BayanApplication.resolveColor(R.color.popover_body_tip_color));

        tipIntent.putExtra("data", bundle);

        activity.startActivityForResult(tipIntent, tipRequest);

    }

    /**
     * Shows an arbitrary content view in a dialog-themed popover. The request is registered with
     * PopoverActivity first, and the returned id serves both as the bundle's activity_id and as
     * the request code, so finishPopover can later finish this exact popover by that id.
     */
    public static void showPopover(Activity activity, View content, BasePresenter contentPresenter,
                                   Group actionBarGroup, Size popupSize, boolean fullScreen,
                                   PopoverActivity.PopoverDismissListener dismissListener) {
        dismissable = false;

        PopoverActivity.PopoverRequest popoverRequest = new PopoverActivity.PopoverRequest(content, actionBarGroup, contentPresenter, dismissListener);
        int requestId = PopoverActivity.register(popoverRequest);

        Intent intent = new Intent(activity, PopoverActivity.class);

        Bundle bundle = new Bundle();

        bundle.putInt("width", (int) popupSize.getWidth());
        bundle.putInt("height", (int) popupSize.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.DIALOG.toString());

        // Without fullScreen no preferred direction is put, and no anchor keys are set at all, so
        // the popover has no anchor rectangle.
        if (fullScreen)
            bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.FULL_SCREEN.toString());
        bundle.putBoolean("has_action_bar", actionBarGroup != null);
        // Must be put before applyStatusBarStyle, which reads this flag to choose colorPrimaryDark
        // for the status bar on handsets.
        bundle.putBoolean("action_bar_primary_color", true);
        bundle.putInt("activity_id", requestId);
        bundle.putBoolean("hide_on_touch_inside", false);
        bundle.putInt("body_background_color", BayanApplication.resolveColor(R.color.view_popover_body_color));
        // The window behind the popover is dimmed by half.
        bundle.putDouble("dim_amount", 0.5);

        if (fullScreen) {
            applyStatusBarStyle(bundle);
        }

        intent.putExtra("data", bundle);

        activity.startActivityForResult(intent, requestId);

    }

    /**
     * Looks up the registered request by its content view and resizes that request's window to
     * popupSize; only a size is passed, no position.
     */
    public static void setPopoverPosition(View content, Size popupSize) {
        PopoverActivity.PopoverRequest popoverRequest = PopoverActivity.findRequest(content);
        popoverRequest.window.resize(popupSize);
    }

    /**
     * Delegates to setPopoverPosition with the same arguments.
     */
    public static void updatePopoverPosition(View content, Size popupSize) {
        setPopoverPosition(content, popupSize);
    }

    /**
     * Mirrors showSurahList for the part list: same callback handling, POPOVER theme, handset flag
     * and status bar style, with partListOpen marking it as showing.
     */
    public static void showPartList(Activity activity, Page currentPage, Bounds anchorBounds, ValueCallback<Boolean> callback) {

        dismissable = false;

        resultCallback = callback;

        Intent partListIntent = new Intent(activity, PartListActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) activity.getResources().getDimension(R.dimen.part_list_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.part_list_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("currentPageId", (int) currentPage.getId());

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putBoolean("handset", UiUtils.isHandset());

        applyStatusBarStyle(bundle);

        partListIntent.putExtra("data", bundle);

        partListOpen = true;

        activity.startActivityForResult(partListIntent, partListRequest);

    }

    /**
     * Opens the verse menu above the verse. Its width is passed as maxWidth, leaving the final
     * width to the menu, while the height comes from resources.
     */
    public static void showVerseMenu(Activity activity, Verse verse, Bounds anchorBounds) {

        dismissable = true;

        Intent verseMenuIntent = new Intent(activity, VerseMenuActivity.class);

        Bundle bundle = new Bundle();

        // Caps the menu at 95% of the navigator view's width, so a 1080 px wide navigator gives a
        // maxWidth of 1026.
        int maxWidth = (int) (QuranViewFactory.getInstance().navigatorView.getWidth() * 0.95);

        int height = (int) (activity.getResources().getDimension(R.dimen.verse_menu_window_height));

        bundle.putInt("maxWidth", maxWidth);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putInt("verseId", (int) verse.getId());
        int juzNum = (int) verse.getHizb().getJuz().getNumber();
        int surahNum = (int) verse.getSurah().getNumber();
        // True for any verse in juz number 30 or in surah number 1; for surah 2 in juz 1 it is
        // false.
        boolean isFatiha = juzNum == 30 || surahNum == 1;
        bundle.putBoolean("phonics_enabled", isFatiha);

        verseMenuIntent.putExtra("data", bundle);

        activity.startActivityForResult(verseMenuIntent, verseMenuRequest);

    }

    /**
     * Opens search from the QuranActivity instance rather than from a passed activity, so that
     * instance must exist; its result is a verse id handled in handlePopoverResult.
     */
    public static void showSearch(Bounds anchorBounds, ValueCallback<Boolean> callback) {

        dismissable = false;

        resultCallback = callback;

        Intent searchIntent = new Intent(QuranActivity.getInstance(), SearchActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.search_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.search_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putBoolean("handset", UiUtils.isHandset());

        applyStatusBarStyle(bundle);

        searchIntent.putExtra("data", bundle);

        QuranActivity.getInstance().startActivityForResult(searchIntent, searchRequest);

    }

    /**
     * Opens the audio seekbar popover below either the current or the end verse marker of
     * rangeSeekbar; the surah, verse number and isFromCurrent travel as intent extras outside the
     * "data" bundle.
     */
    public static void showAudioSeekbar(RangeSeekBar rangeSeekbar, int mSurahNumber, int mVerseNumber, boolean isFromCurrent) {

        dismissable = true;

        Intent intent = new Intent(QuranActivity.getInstance(), AudioSeekbarPopoverActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.audio_seekbar_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.audio_seekbar_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        // getLocationOnScreen fills the array with screen x then y, giving the anchor in screen
        // coordinates.
        int location[] = new int[2];
        if (isFromCurrent) {
            rangeSeekbar.currentVerseView.getLocationOnScreen(location);
        } else {
            rangeSeekbar.endVerseView.getLocationOnScreen(location);
        }
        // The anchor's size comes from the seekbar's verse dimensions rather than from the
        // measured marker view.
        int viewWidth = rangeSeekbar.getVerseWidth();
        int viewHeight = rangeSeekbar.getVerseHeight();
        bundle.putInt("viewX", location[0]);
        bundle.putInt("viewY", location[1]);
        bundle.putInt("viewWidth", viewWidth);
        bundle.putInt("viewHeight", viewHeight);
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.DOWN.toString());
        bundle.putInt("body_background_color", BayanApplication.resolveColor(R.color.popover_page_info_color));

        intent.putExtra("data", bundle);
        intent.putExtra("surahId", mSurahNumber);
        intent.putExtra("mVerseNumber", mVerseNumber);
        intent.putExtra("isFromCurrent", isFromCurrent);
        QuranActivity.getInstance().startActivityForResult(intent, audioSeekbarRequest);

    }

    /**
     * Opens the verse books list anchored below a view inside the book panel, converting the
     * anchor's local position into window coordinates by hand.
     */
    public static void showVerseBooks(View anchorView, boolean isBookStore) {

        dismissable = false;

        Intent verseBooksIntent = new Intent(QuranActivity.getInstance(), VerseBooksActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.content_books_list_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.content_books_list_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        int margin = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.book_panel_header_medium_margin);
        int top = ContentBookPanel.getBookPanelView().getTop();
        int scrollY = ContentBookPanel.getBookPanelView().getScrollY();
        int statusBarHeight = 0;
        // Vertical offset of the panel content: its top minus its scroll plus the header margin;
        // top 100, scroll 30 and margin 16 give 86.
        int y = top - scrollY + margin + statusBarHeight;

        // The anchor's x is offset from the screen's horizontal middle: a 1200 px screen, margin
        // 16 and anchor left 40 give 600 + 16 + 40 = 656.
        bundle.putInt("viewX", (int) (io.bayan.android.util.DimenUtils.getScreenWidth() / 2) + margin + anchorView.getLeft());
        // With y = 86 from above and an anchor top of 10, viewY is 96.
        bundle.putInt("viewY", anchorView.getTop() + y);
        bundle.putInt("viewWidth", anchorView.getWidth());
        bundle.putInt("viewHeight", anchorView.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.DOWN.toString());

        bundle.putBoolean("handset", UiUtils.isHandset());

        applyStatusBarStyle(bundle);

        // Passed to the books activity inside the bundle to select its book store view.
        bundle.putBoolean("showBookStore", isBookStore);

        verseBooksIntent.putExtra("data", bundle);

        QuranActivity.getInstance().startActivityForResult(verseBooksIntent, verseBooksRequest);

    }

    /**
     * Opens the book panel settings in a bubble below anchorView, whose origin is first mapped
     * into the book panel view's coordinates.
     */
    public static void showBookPanelSettings(View anchorView, boolean isMultiContent) {

        Point2 point = ViewUtils.relativePosition(new Point2(0.0, 0.0), anchorView, ContentBookPanel.getBookPanelView());

        dismissable = false;

        Intent bookPanelSettingsIntent = new Intent(QuranActivity.getInstance(), BookPanelSettingsActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.content_books_panel_options_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.content_books_panel_options_window_height);

        // Extra options need more room: 100 dp is added, which is 200 px at a density of 2.
        if (BookPanelSettingsActivity.hasExtraOptions()) {
            height = height + (int) DimenUtils.dpToPx(100.0);
        }

        int statusBarHeight = UiUtils.getStatusBarHeight();

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) point.getX());
        // The status bar height is added to the panel-relative y so the anchor lines up in window
        // coordinates.
        bundle.putInt("viewY", (int) (statusBarHeight + point.getY()));
        bundle.putInt("viewWidth", anchorView.getWidth());
        bundle.putInt("viewHeight", anchorView.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.DOWN.toString());

        bookPanelSettingsIntent.putExtra("data", bundle);

        // multi_content is a separate intent extra, not part of the "data" bundle.
        bookPanelSettingsIntent.putExtra("multi_content", isMultiContent);

        QuranActivity.getInstance().startActivityForResult(bookPanelSettingsIntent, bookPanelSettingsRequest);

    }

    /**
     * Opens the note and bookmark settings above the anchor.
     */
    public static void showNoteBookmarkSettings(Activity activity, NoteBookmarkSettingActivity.NoteBookmarkSettingMode mode, Bounds anchorBounds) {

        dismissable = false;

        Intent intent = new Intent(activity, NoteBookmarkSettingActivity.class);

        // The mode is handed over through a static setter on the activity rather than through the
        // intent, so it must be set before the activity reads it, and a later call overwrites it.
        NoteBookmarkSettingActivity.setMode(mode);

        Bundle bundle = new Bundle();

        int width = (int) activity.getResources().getDimension(R.dimen.note_bookmark_setting_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.note_bookmark_setting_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) anchorBounds.getY());
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        intent.putExtra("data", bundle);

        activity.startActivityForResult(intent, noteBookmarkSettingRequest);

    }

    /**
     * Opens phonics settings above anchorView after mapping the view's origin into the navigator
     * view's coordinates.
     */
    public static void showPhonicsSettings(View anchorView) {

        Point2 point = ViewUtils.relativePosition(new Point2(0.0, 0.0), anchorView, QuranViewFactory.getInstance().navigatorView);

        Bounds anchorBounds = new Bounds(point.getX(), point.getY(), anchorView.getWidth(), anchorView.getHeight());

        dismissable = false;

        Intent phonicsSettingsIntent = new Intent(QuranActivity.getInstance(), PhonicsSettingsActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.phonics_settings_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.phonics_settings_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.BUBBLE.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        phonicsSettingsIntent.putExtra("data", bundle);

        QuranActivity.getInstance().startActivityForResult(phonicsSettingsIntent, phonicsSettingsRequest);

    }

    /**
     * Opens the recitation list and keeps callback in recitationCallback, which
     * handlePopoverResult answers with true or false.
     */
    public static void showRecitationList(View anchorView, ValueCallback<Boolean> callback) {

        recitationCallback = callback;

        dismissable = false;

        Intent recitationsIntent = new Intent(QuranActivity.getInstance(), RecitationListActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.recitation_list_window_width);
        int height = (int) QuranActivity.getInstance().getResources().getDimension(R.dimen.recitation_list_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        // A null anchorView is allowed; the bundle then carries no anchor keys at all.
        if (anchorView != null) {
            int location[] = new int[2];
            // getLocationInWindow gives coordinates relative to the window, unlike the screen
            // coordinates used by showAudioSeekbar.
            anchorView.getLocationInWindow(location);
            bundle.putInt("viewX", location[0]);
            bundle.putInt("viewY", location[1]);
            bundle.putInt("viewWidth", anchorView.getWidth());
            bundle.putInt("viewHeight", anchorView.getHeight());
        }
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putBoolean("handset", UiUtils.isHandset());

        applyStatusBarStyle(bundle);

        recitationsIntent.putExtra("data", bundle);

        QuranActivity.getInstance().startActivityForResult(recitationsIntent, recitationListRequest);

    }

    /**
     * Opens the word information popover for one word; the word id goes as a separate intent
     * extra, and closing it clears the highlight in handlePopoverResult.
     */
    public static void showQuranWord(Activity activity, Word word, Bounds anchorBounds) {

        dismissable = true;

        Intent wordIntent = new Intent(activity, QuranWordActivity.class);

        Bundle bundle = new Bundle();

        int width = (int) activity.getResources().getDimension(R.dimen.word_info_window_width);
        int height = (int) activity.getResources().getDimension(R.dimen.word_info_window_height);

        bundle.putInt("width", width);
        bundle.putInt("height", height);

        bundle.putInt("viewX", (int) anchorBounds.getX());
        bundle.putInt("viewY", (int) (anchorBounds.getY() - 0));
        bundle.putInt("viewWidth", (int) anchorBounds.getWidth());
        bundle.putInt("viewHeight", (int) anchorBounds.getHeight());
        bundle.putString("theme", BasePopoverActivity.PopoverTheme.POPOVER.toString());
        bundle.putString("preferredDirection", BasePopoverActivity.PopoverDirection.UP.toString());

        bundle.putBoolean("handset", UiUtils.isHandset());

        applyStatusBarStyle(bundle);

        wordIntent.putExtra("data", bundle);

        wordIntent.putExtra("wordId", word.getId());

        activity.startActivityForResult(wordIntent, quranWordRequest);

    }

    /**
     * Adds status bar keys only on handsets; elsewhere the bundle is left unchanged. The color
     * depends on the bundle's action_bar_primary_color flag, so callers must put that flag before
     * calling.
     */
    private static void applyStatusBarStyle(Bundle bundle) {
        if (UiUtils.isHandset()) {
            bundle.putBoolean("has_status_bar", true);

            int statusBarColor;

            if (bundle.getBoolean("action_bar_primary_color", false)) {
                statusBarColor = BayanApplication.resolveColor(R.color.colorPrimaryDark);
            } else {
                // Without the primary-color flag the status bar uses the popover body color
                // darkened by 0.5, the same value getPopoverBodyColor returns.
                statusBarColor = ColorUtils.darken(BayanApplication.resolveColor(R.color.popover_body_color), 0.5);
            }

            bundle.putInt("status_bar_color", statusBarColor);
        }
    }

    /**
     * Returns the popover body color darkened by 0.5.
     */
    public static int getPopoverBodyColor() {
        return ColorUtils.darken(BayanApplication.resolveColor(R.color.popover_body_color), 0.5);
    }

    /**
     * Does nothing when no QuranActivity instance exists; otherwise finishes the seekbar it
     * started with audioSeekbarRequest.
     */
    public static void closeAudioSeekbar() {
        QuranActivity quran = QuranActivity.getInstance();
        if (quran != null) {
            quran.finishActivity(audioSeekbarRequest);
        }
    }

    /**
     * Finishes the verse menu started by QuranActivity, or does nothing when there is no instance.
     */
    public static void closeVerseMenu() {
        QuranActivity quran = QuranActivity.getInstance();
        if (quran != null) {
            quran.finishActivity(verseMenuRequest);
        }
    }

    /**
     * Finishes the word popover started by QuranActivity, or does nothing when there is no
     * instance.
     */
    public static void closeQuranWord() {
        QuranActivity quran = QuranActivity.getInstance();
        if (quran != null) {
            quran.finishActivity(quranWordRequest);
        }
    }

    public static void closeTip() {
        QuranActivity quran = QuranActivity.getInstance();
        // Also skips the call while QuranActivity is already finishing.
        if (quran != null && !quran.isFinishing()) {
            quran.finishActivity(tipRequest);
        }
    }

    /**
     * Stores the canceled flag and result on the registered request, then finishes the activity
     * started with requestId; getRequest must find a request for that id, as its result is used
     * without a null check.
     */
    public static void finishPopover(Activity activity, int requestId, boolean isCanceled, Object data) {
        PopoverActivity.PopoverRequest popoverRequest = PopoverActivity.getRequest(requestId);
        popoverRequest.canceled = isCanceled;
        popoverRequest.result = data;
        activity.finishActivity(requestId);
    }

    /**
     * Broadcasts an AudioProgressChanged intent whose progress is the seekbar's window x plus
     * progress, so x 48 and progress 120 give 168.
     */
    public static void broadcastAudioProgress(RangeSeekBar rangeSeekbar, int progress, int mVerseNumber) {

        int location[] = new int[2];
        rangeSeekbar.getLocationInWindow(location);

        Intent intent = new Intent("AudioProgressChanged");
        int progressValue = location[0] + progress;

        intent.putExtra("progress", progressValue);
        intent.putExtra("mVerseNumber", mVerseNumber);

        BayanApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * A result may come back with no intent or with an intent without extras; both count as no
     * data.
     */
    private static boolean hasIntentExtras(Intent intent) {
        return intent != null && intent.getExtras() != null;
    }

    /**
     * Dispatches a finished popover's result by request code. dismissable is reset first, the
     * shared resultCallback fires for the four popovers that use it, and then one branch
     * navigates, updates state or refreshes views.
     */
    public static void handlePopoverResult(int requestCode, Intent data) {

        dismissable = true;

        // This runs before the branches and passes true even when the popover returned no data.
        if ((requestCode == surahListRequest || requestCode == partListRequest || requestCode == searchRequest || requestCode == pageSettingRequest) && resultCallback != null) {
            resultCallback.onSuccess(true);
        }

        // Clears the open flag, and with data looks up the surah by id, logs a navigation event
        // with its number and moves to the surah's start page.
        if (requestCode == surahListRequest) {

            surahListOpen = false;

            if (hasIntentExtras(data)) {
                Bundle bundle = data.getExtras();

                Surah surah = Surah.findSurahById(bundle.getInt("id"));

                Page page = surah.getStartPage();

                Map<AnalyticsParam, Object> params = AnalyticsLogger.newParams();
                params.put(AnalyticsParam.SURAH_NUMBER, surah.getNumber());
                AnalyticsLogger.sendEvent(AnalyticsEvent.NAVIGATE, params);

                QuranViewFactory.getInstance().navigateToPage(page);

            }

        } else if (requestCode == pageSettingRequest) {
            // Page settings only clear their open flag.
            pageSettingOpen = false;
        } else if (requestCode == PopoverLauncher.partListRequest) {

            // The part list returns an id and a mode name; the mode decides whether the id is a
            // juz or a hizb.
            partListOpen = false;

            if (hasIntentExtras(data)) {
                Bundle bundle = data.getExtras();

                int id = bundle.getInt("id");
                // Enum.valueOf throws if the mode extra is missing or names no PartMode constant.
                PartListActivity.PartMode mode = PartListActivity.PartMode.valueOf(bundle.getString("mode"));

                if (mode == PartListActivity.PartMode.PART_MODE) {

                    Juz juz = Juz.findById(id);

                    Map<AnalyticsParam, Object> params = AnalyticsLogger.newParams();
                    params.put(AnalyticsParam.JUZ_NUMBER, juz.getNumber());
                    AnalyticsLogger.sendEvent(AnalyticsEvent.NAVIGATE, params);

                    // Choosing a juz navigates to the hizb returned by the juz's getHizb.
                    QuranViewFactory.getInstance().navigateToHizb(juz.getHizb());
                } else if (mode == PartListActivity.PartMode.HIZB_MODE) {

                    Hizb hizb = Hizb.findById(id);

                    Map<AnalyticsParam, Object> params = AnalyticsLogger.newParams();
                    params.put(AnalyticsParam.HIZB_NUMBER, hizb.getNumber());
                    AnalyticsLogger.sendEvent(AnalyticsEvent.NAVIGATE, params);

                    QuranViewFactory.getInstance().navigateToHizb(hizb);
                }

            }

        } else if (requestCode == PopoverLauncher.noteAndBookmarkRequest) {

            // Bookmark and note selections are handled in handleBookmarkNoteIntent.
            handleBookmarkNoteIntent(data);

        } else if (requestCode == noteRequest) {

            // When the note editor closes, the verse menu it was opened from is finished too; the
            // QuranActivity instance is not null-checked here.
            final QuranActivity quran = QuranActivity.getInstance();

            quran.finishActivity(verseMenuRequest);

        } else if (requestCode == searchRequest) {

            // A search result carries a verse id; the view navigates to the verse and focuses it
            // at once, without the delay used by navigateToVerse.
            if (hasIntentExtras(data)) {
                int verseId = data.getExtras().getInt("verseId");

                Verse verse = Verse.findById(verseId);

                AnalyticsLogger.logSelectItemById(verseId, verse, ItemCategory.SEARCH_RESULT, AnalyticsListSource.SEARCH_RESULTS);

                QuranViewFactory.getInstance().navigateToVerse(verse);

                QuranViewFactory.getInstance().setFocusVerse(verse);
            }
        } else if (requestCode == recitationListRequest) {

            // A list closed without extras reports false to recitationCallback.
            if (!hasIntentExtras(data)) {
                if (recitationCallback != null) {
                    recitationCallback.onSuccess(false);
                }
            } else {
                int recitationId = data.getExtras().getInt("recitationId");

                Recitation selectedRecitation = Recitation.findRecitation(recitationId);

                if (selectedRecitation == null) {
                    Logger.error("Selected recitation is null!");
                    if (recitationCallback != null) {
                        recitationCallback.onSuccess(false);
                    }
                } else {
                    // A found recitation becomes the audio player's selection before the callback
                    // gets true.
                    AppBootstrap.getAppComponent().getNavigator().getAudioPlayer().setSelectedRecitation(selectedRecitation);

                    if (recitationCallback != null) {
                        recitationCallback.onSuccess(true);
                    }
                }

            }

        } else if (requestCode == verseBooksRequest || requestCode == bookPanelSettingsRequest) {

            // The panel shows the books, text size and font chosen there.
            if (ContentBookPanel.getBookPanelView() != null) {
                ContentBookPanel.refreshContent();
            }

        } else if (requestCode == verseMenuRequest) {

            // Closing the verse menu only logs a debug message.
            Logger.debug("verse menu closed!");

        } else if (requestCode == quranWordRequest) {

            Logger.debug("quran words closed!");

            // Closing the word popover clears the word highlight and reloads the word books.
            QuranViewFactory.getInstance().clearHighlight();
            QuranViewFactory.getInstance().loadWordBooks();

        }

    }

    /**
     * Navigates to the bookmark or note chosen in the notes and bookmarks window; the extras hold
     * the store id and a BookmarkNoteMode name, and without extras nothing happens.
     */
    public static void handleBookmarkNoteIntent(Intent data) {

        if (!hasIntentExtras(data)) {
            return;
        }

        Bundle bundle = data.getExtras();
        long id = bundle.getLong("id");
        // valueOf throws if the mode extra is missing or unknown; any mode other than
        // BOOKMARK_MODE is treated as a note.
        BookmarkNoteMode mode = BookmarkNoteMode.valueOf(bundle.getString("mode"));

        if (mode == BookmarkNoteMode.BOOKMARK_MODE) {

            // The id -3 takes the page from the pageNumber extra instead of looking the id up in
            // the bookmark store.
            if (id == -3) {
                // handle current page bookmark click
                Page page = Page.findById(bundle.getInt("pageNumber"));

                AnalyticsLogger.logSelectItemById(page.getId(), page, ItemCategory.CURRENT_PAGE_BOOKMARK, AnalyticsListSource.BOOKMARK_LIST);

                QuranViewFactory.getInstance().navigateToPage(page);
            } else {

                // The entry returned by getBookmark is used without a null check; only its
                // bookmark field is checked.
                Bookmark bookmark = BookmarkStore.getBookmark(id).bookmark;

                if (bookmark == null)
                    return;

                // A page bookmark opens its page directly, while a verse bookmark goes through
                // navigateToVerse so the verse is also focused.
                if (bookmark.isPageBookmark()) {
                    Page page = Page.findById(bookmark.getPageNumber());

                    AnalyticsLogger.logSelectItemById(page.getId(), page, ItemCategory.PAGE_BOOKMARK, AnalyticsListSource.BOOKMARK_LIST);

                    QuranViewFactory.getInstance().navigateToPage(page);
                } else {
                    Verse verse = bookmark.getVerse();

                    AnalyticsLogger.logSelectItemById(verse.getId(), verse, ItemCategory.VERSE_BOOKMARK, AnalyticsListSource.BOOKMARK_LIST);

                    navigateToVerse(verse);
                }
            }

        } else {

            // The entry is looked up by id; a missing entry or one without a note ends the method
            // without navigating.
            NoteEntry note = NoteStore.getNote(id);

            if (note == null)
                return;

            Note quranNote = note.note;

            if (quranNote == null)
                return;

            Verse verse = quranNote.getVerse();

            AnalyticsLogger.logSelectItemById(verse.getId(), verse, ItemCategory.NOTE, AnalyticsListSource.NOTE_LIST);

            navigateToVerse(verse);
        }

    }

    /**
     * Navigates to the verse, then focuses it 300 ms later on the main thread through
     * MainThreadExecutor; the delay is fixed and does not wait for any navigation callback.
     */
    private static void navigateToVerse(final Verse verse) {

        QuranViewFactory.getInstance().navigateToVerse(verse);

        // focus the verse once navigation has settled
        MainThreadExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                QuranViewFactory.getInstance().setFocusVerse(verse);
            }
        }, 300L);

    }

    /**
     * Reports the flag set by the latest show call or result.
     */
    public static boolean isDismissable() {
        return dismissable;
    }


}
