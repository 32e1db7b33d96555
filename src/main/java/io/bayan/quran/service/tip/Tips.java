/*
 * Central entry for showing and hiding tips, one at a time. Every show request goes through
 * showTip. It looks up the Tip for the type and refuses while the first visible page is a cover or
 * image page. It then enforces a two-minute gap between tips and the tip's own shouldShow,
 * resolves the text and anchor, and displays the tip at once or after a timer. displayTip applies
 * the shared vertical offset, shows the tip through the registry's transport only after enough
 * time since the last interaction, and records the time and the shown flag. currentType,
 * lastShownTime and offset are static state shared by all of these, and hideTip hides only the tip
 * recorded as current.
 */
package io.bayan.quran.service.tip;

import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Page;
import io.bayan.quran.view.navigation.QuranNavigator;

import java.util.EnumMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class Tips {

    /**
     * Filled only in the static block below; getTip returns null for any type missing from it, and
     * showTip then logs an error and returns false.
     */
    private static final Map<TipType, Tip> tipsByType = new EnumMap<>(TipType.class);
    /**
     * Type of the tip that showTip last accepted. A delayed display or a hide for any other type
     * is ignored, and hideTip resets it to NONE.
     */
    private static TipType currentType = TipType.NONE;
    /**
     * Epoch seconds when a tip last actually appeared; 0 means none has appeared yet, which turns
     * the cooldown check off.
     */
    private static long lastShownTime;

    static {
        tipsByType.put(TipType.GIFT, new GiftTip());
        tipsByType.put(TipType.VERSE_MENU, new VerseMenuTip());
        tipsByType.put(TipType.BOOK_PANEL_LIBRARY, new BookPanelLibraryTip());
        tipsByType.put(TipType.INSTANT_VERSE_CONTENT, new InstantVerseTip());
        tipsByType.put(TipType.INSTANT_WORD_CONTENT, new InstantWordTip());
        tipsByType.put(TipType.PINCH_TO_ZOOM, new PinchToZoomTip());
        tipsByType.put(TipType.QURAN_WORDS_POPOVER, new QuranWordsPopoverTip());
        tipsByType.put(TipType.CURRENT_PAGE_ON_OTHER_DEVICE, new CurrentPageOnOtherDeviceTip());
        tipsByType.put(TipType.BOOK_CONTENT_DOUBLE_TAP, new BookContentDoubleTapTip());
        tipsByType.put(TipType.BOOK_CONTENT_SHARE, new BookContentShareTip());
    }

    private static float offset;

    /**
     * Each of these show wrappers passes delay 0, a null origin (so the tip's getOrigin supplies
     * the anchor) and ignoreSettings false.
     */
    public static boolean showVerseMenu(float delay) {
        return showTip(TipType.VERSE_MENU, null, 0, false);
    }

    public static void hideVerseMenu() {
        hideTip(TipType.VERSE_MENU);
    }

    public static boolean showInstantVerseContent(float delay) {
        return showTip(TipType.INSTANT_VERSE_CONTENT, null, 0, false);
    }

    public static void hideInstantVerseContent() {
        hideTip(TipType.INSTANT_VERSE_CONTENT);
    }

    public static boolean showInstantWordContent(float delay) {
        return showTip(TipType.INSTANT_WORD_CONTENT, null, 0, false);
    }

    public static void hideInstantWordContent() {
        hideTip(TipType.INSTANT_WORD_CONTENT);
    }

    public static boolean showQuranWordsPopover(float delay) {
        return showTip(TipType.QURAN_WORDS_POPOVER, null, 0, false);
    }

    public static void hideQuranWordsPopover() {
        hideTip(TipType.QURAN_WORDS_POPOVER);
    }

    public static boolean showPhonics(float delay) {
        return showTip(TipType.PHONICS, null, 0, false);
    }

    public static void hidePhonics() {
        hideTip(TipType.PHONICS);
    }

    public static boolean showPinchToZoom(float delay) {
        return showTip(TipType.PINCH_TO_ZOOM, null, 0, false);
    }

    public static void hidePinchToZoom() {
        hideTip(TipType.PINCH_TO_ZOOM);
    }

    /**
     * These take the anchor from the caller, so the tip's getOrigin is not consulted.
     */
    public static boolean showBookPanelLibrary(Bounds origin) {
        return showTip(TipType.BOOK_PANEL_LIBRARY, origin, 0, false);
    }

    public static boolean showBookContentDoubleTap(Bounds origin) {
        return showTip(TipType.BOOK_CONTENT_DOUBLE_TAP, origin, 0, false);
    }

    public static boolean showCurrentPageOnOtherDevice(Bounds origin) {
        return showTip(TipType.CURRENT_PAGE_ON_OTHER_DEVICE, origin, 0, false);
    }

    /**
     * Does nothing for a type that has no Tip mapped to it.
     */
    public static void markShown(TipType type, boolean shown) {
        Tip tip = getTip(type);
        if (tip != null) {
            tip.setShown(true);
        }
    }

    public static boolean showTip(TipType type, Bounds origin, float delay, boolean ignoreSettings) {

        Tip tip = getTip(type);
        if (tip == null) {
            Logger.error("Tip is null!");
            return false;
        }

        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        if (navigator == null) {
            Logger.error("quran navigator view is null!");
            return false;
        }

        Page firstPage = navigator.getFirstVisiblePage();
        if (firstPage == null) {
            Logger.error("Can't process showing tip becuase the first visible page is null!");
            return false;
        }

        // Cover and image pages never get tips, even when ignoreSettings is true, because this
        // check runs before that flag is read.
        if (firstPage.isCover() || firstPage.isImagePage()) {
            Logger.debug("Can't show tip because first visible quran page is Intro or Ihda");
            return false;
        }

        // Whole seconds, the same unit as lastShownTime.
        long currentTime = System.currentTimeMillis() / 1000;

        if (!ignoreSettings) {
            // A 120-second cooldown: with the last tip shown at 1000 and now at 1100, 100 < 120
            // and the request is refused; at 1120 it passes.
            if (lastShownTime != 0 && currentTime - lastShownTime < 2 * 60) {
                return false;
            }
        }

        // Evaluated even when ignoreSettings is true, but its result is then disregarded.
        boolean shouldShow = tip.shouldShow();
        if (!ignoreSettings) {
            if (!shouldShow) {
                return false;
            }
        }

        final String content = tip.getText();
        if (StringUtils.isNullOrEmpty(content)) {
            Logger.error("Tip content is null or empty!");
            return false;
        }

        // A caller-supplied origin takes priority; otherwise the tip computes one, and a tip that
        // keeps the base null default cannot be shown without a caller origin.
        if (origin == null) {
            origin = tip.getOrigin();
            if (origin == null) {
                Logger.error("Tip origin is null!");
                return false;
            }
        }

        // Set before displaying or scheduling, so a hideTip or a newer showTip that comes before
        // the timer fires makes the delayed task give up through its check in run.
        currentType = type;

        if (delay == 0) {
            displayTip(type, content, origin, ignoreSettings);
        } else {
            final Bounds delayedOrigin = origin;
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (currentType != type) {
                        return;
                    }
                    displayTip(type, content, delayedOrigin, ignoreSettings);
                }
            };

            // The delay is in seconds and is turned into milliseconds, so 1.5 becomes 1500 ms; the
            // task runs on the Timer's own thread.
            timer.schedule(task, (long)(delay * 1000));
        }

        // true means the tip was accepted or scheduled, not that it appeared, since displayTip may
        // still skip it.
        return true;
    }

    /**
     * Vertical shift applied to a tip's anchor while the content under it is moved by an
     * animation; 0 when the content is at rest.
     */
    public static void setOffset(float value) {
        offset = value;
    }

    private static void displayTip(TipType type, String content, Bounds origin, boolean ignoreSettings) {
        // Replaced by a new Bounds shifted down by offset, so a y of 200 with an offset of −30
        // gives 170; the passed object itself is not modified here.
        origin = new Bounds(origin.getX(), origin.getY() + offset, origin.getWidth(), origin.getHeight());
        QuranNavigator navigator = AppBootstrap.getAppComponent().getNavigator();
        // && binds tighter than ||: with ignoreSettings the tip shows regardless; otherwise a
        // navigator must exist and report at least 8 from timeSinceInteraction. When skipped,
        // nothing is recorded and currentType stays set.
        if (ignoreSettings || navigator != null && navigator.timeSinceInteraction() >= 8) {
            ServiceRegistry.services.getTransport().show(content, origin);
            lastShownTime = System.currentTimeMillis() / 1000;
            // Only here is the tip's shown flag persisted and the cooldown clock restarted.
            markShown(type, true);
        }
    }

    private static void hideTip(TipType type) {
        // Hiding a type that is not current does nothing, so one tip's hide call cannot close
        // another tip.
        if (type != currentType) {
            return;
        }

        if (!tipsByType.containsKey(type)) {
            return;
        }

        // Cleared before hiding, which also makes any pending delayed display of this type give
        // up.
        currentType = TipType.NONE;

        ServiceRegistry.services.getTransport().hide();
    }

    private static Tip getTip(TipType type) {
        return tipsByType.get(type);
    }
}
