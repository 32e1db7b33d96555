/*
 * Mirrors HomeItem changes into the current QuranActivity's bottom navigation bar, including tab
 * selection, badge text, tab titles and icons, and screen titles. It is kept as a lazily created
 * single instance. TabManager maps each item's ViewMode section to a bar index. Sections without a
 * visible tab go to activity.showScreen or a refresh of the More screen instead. Most callbacks
 * look up QuranActivity.getInstance on each call and return or fall back when it is null.
 */
package io.bayan.quran.view.navigation;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.teldatec.controllers.TabManager;
import com.teldatec.controllers.activities.AppSettingsActivity;
import com.teldatec.controllers.activities.AthkarActivity;
import com.teldatec.controllers.activities.FreeSubscriptionActivity;
import com.teldatec.controllers.activities.IhdaStartActivity;
import com.teldatec.controllers.activities.PrayerTimesActivity;
import com.teldatec.controllers.activities.QuranActivity;
import com.teldatec.controllers.activities.VideoListActivity;
import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.screens.MoreScreen;
import com.teldatec.core.images.BitmapLoader;
import io.bayan.android.app.BayanApplication;
import io.bayan.common.util.Logger;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.resource.Icons.NoticeIcon;
import io.bayan.quran.user.User;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.QuranView;
import io.bayan.quran.view.ViewMode;

/**
 * Menu Item Controller
 */
public final class BottomNavigationController extends QuranView {
    /**
     * Created on the first getInstance call; reset sets it back to null, so the next getInstance
     * builds a fresh controller.
     */
    private static BottomNavigationController instance;

    public static BottomNavigationController getInstance() {
        if (instance == null) {
            instance = new BottomNavigationController();
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    /**
     * Private, so getInstance is the only way to obtain a controller.
     */
    private BottomNavigationController() {
    }

    @Override
    public final void onItemSelected(HomeItem item) {
        QuranActivity activity = QuranActivity.getInstance();
        TabManager tabManager = TabManager.getInstance();
        // A section with a visible bar tab is selected by the index TabManager gives for it.
        if (tabManager.isTabVisible(item.section)) {
            activity.bottomNavigation.setCurrentItem(tabManager.indexOfTabType(item.section));
        } else {
            // an overflow tab (a row of More) has no bar tab to select
            activity.showScreen(item.section);
        }
    }

    @Override
    public final void onItemBadgeChanged(HomeItem item) {
        QuranActivity activity = QuranActivity.getInstance();
        // When there is no activity or bar yet, the badge change is dropped rather than queued.
        if (activity != null && activity.bottomNavigation != null) {
            int count = item.badgeCount;
            // A count of zero or less becomes an empty string instead of "0"; for example, 3 is
            // sent as "3" and 0 as "".
            String countString = count > 0 ? String.valueOf(count) : "";
            activity.bottomNavigation.setNotification(countString, TabManager.getInstance().indexOfTabType(item.section));
        }
    }

    @Override
    public final void onSubscriptionChanged() {
        final QuranActivity activity = QuranActivity.getInstance();
        if (activity == null) {
            return;
        }
        // The refresh is posted to the UI thread, so it runs after this call returns; it uses the
        // activity captured above, even if another one is current by then.
        TaskScheduler.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.refreshNavigation();
            }
        });

    }

    @Override
    public final void onChanged() {
        // The inherited handling runs first, and then the activity's bar is reset.
        super.onChanged();

        QuranActivity activity = QuranActivity.getInstance();
        if (activity != null) {
            activity.bottomNavigation.gV();
            activity.resetNavigation();
        }
    }

    @Override
    public final void onItemChanged(HomeItem item) {
        QuranActivity activity = QuranActivity.getInstance();
        // With no activity, the app starts QuranActivity and this change is dropped; none of the
        // steps below run.
        if (activity == null) {
            BayanApplication.startActivity(QuranActivity.class);
            return;
        }

        TabManager registry = TabManager.getInstance();
        AHBottomNavigation bottomNavigation = activity.bottomNavigation;
        ViewMode viewMode = item.section;

        // set the tab title, or refresh the "more" screen for modes without a tab
        if (registry.isTabVisible(viewMode)) {
            // The subtitle replaces the tab's title, and titleRes is set to 0 so the bar shows
            // this string rather than a string resource.
            AHBottomNavigationItem tab = bottomNavigation.getItem(registry.indexOfTabType(viewMode));
            String title = item.subtitle.value();
            tab.title = title;
            tab.titleRes = 0;
        } else {
            MoreScreen moreScreen = activity.moreScreen;
            if (moreScreen != null) {
                moreScreen.refreshContent();
            }
        }

        // User
        User currentUser = User.getCurrentUser();
        // Without a current user, the icon and screen-title steps below are skipped; the title or
        // More refresh above has already been applied.
        if (currentUser == null) {
            return;
        }

        // tab item
        if (registry.isTabVisible(viewMode)) {
            // The default icon name comes from the item's controller id, converted to a vector
            // resource name.
            String drawable = BitmapLoader.toVectorResourceName(item.getController().getId());
            int tabIndex = TabManager.getInstance().indexOfTabType(viewMode);

            // check if there is an override for this tab
            if (selectedItem.section == viewMode && !currentUser.isGuest() &&
                    (viewMode.requiresSubscription() || viewMode.isPremiumOnly())) {
                drawable = BitmapLoader.toVectorResourceName(NoticeIcon.PREMIUM.getId());
            }

            // refresh icon
            bottomNavigation.getItem(tabIndex)
                    .setDrawable(BitmapLoader.getExternalDrawable(drawable));
        }

        // Page
        Object screen = null;
        // QURAN, LIBRARY and TUTORIAL leave the method here with no screen-title update. Any mode
        // not listed leaves screen null.
        switch (viewMode) {
            case QURAN:
            case LIBRARY:
            case TUTORIAL:
                return;
            case MORE:
                screen = activity.moreScreen;
                break;
            case GIFT:
                screen = IhdaStartActivity.getInstance();
                break;
            case ME:
                screen = activity.meScreen;
                break;
            case PRAYERS:
                screen = PrayerTimesActivity.getInstance();
                break;
            case ATHKAR:
                screen = AthkarActivity.getInstance();
                break;
            case HOME:
                screen = activity.homeScreen;
                break;
            case VIDEO:
                screen = VideoListActivity.getInstance();
                break;
            case WAITLIST:
                screen = activity.waitlistScreen;
                break;
            case FREE_SUBSCRIPTIONS:
                screen = FreeSubscriptionActivity.getInstance();
                break;
            case SETTINGS:
                screen = AppSettingsActivity.getInstance();
                break;
        }
        // instanceof is false for null, so a screen that does not exist yet ends up in the
        // warning, as does one that is not Titleable. The screen title uses item.getSource(),
        // while the tab title above uses the subtitle.
        if (screen instanceof Titleable) {
            ((Titleable) screen).setTitle(item.getSource().value());
        } else {
            Logger.warn("Screen of %s is null or not titleable!", viewMode);
        }
    }
}
