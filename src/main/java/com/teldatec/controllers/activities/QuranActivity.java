/*
 * Reader stage: the Quran navigator view fills the screen, and a bottom navigation bar switches
 * between the reader and other screens. Tabs come from BottomNavigationController's items through
 * TabManager, and screenClassFor maps each tab to nothing (the reader), a fragment placed in the
 * tab content area over the reader, or an activity started for a result. After layout,
 * ReadyRunnable frames QuranViewFactory with the screen's size, shows the current mushaf and hands
 * the factory to the pending callback. The bottom bar slides down and up by translation and has a
 * cancellable delayed hide.
 */
package com.teldatec.controllers.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.teldatec.controllers.TabManager;
import com.teldatec.controllers.gift.BayanProFragment;
import com.teldatec.controllers.gift.BookPanelFragment;
import com.teldatec.controllers.gift.HomeFragment;
import com.teldatec.controllers.gift.UserInfoFragment;
import com.teldatec.controllers.menu.ActivityItem;
import com.teldatec.controllers.menu.MoreTabItem;
import com.teldatec.controllers.screens.MoreScreen;
import com.teldatec.core.app.LocaleUpdater;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.quran.R;

import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppSettings;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.navigation.NavigationCallback;
import io.bayan.quran.popover.PopoverLauncher;
import io.bayan.quran.view.AndroidQuranNavigatorView;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.navigation.BottomNavigationController;
import io.bayan.quran.view.navigation.QuranViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stage QURAN: the reader (AndroidQuranNavigatorView driven by QuranViewFactory) under a bottom
 * navigation whose tabs show the other screens.
 */
public class QuranActivity extends MainActivity {

    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this instance;
     * getInstance, getCurrent and getContext all return it unchanged.
     */
    private static QuranActivity instance;

    /**
     * Set by AppNavigator before this activity starts; called once with the reader's root item.
     */
    public static NavigationCallback navigationCallback;

    /**
     * Duration of the bottom bar's slide in both directions.
     */
    private static final long BAR_ANIMATION_MILLIS = 300L;
    /** A tab's screen started from here; Settings answers LANGUAGE_CHANGED. */
    private static final int TAB_SCREEN_REQUEST = 2301;
    /**
     * A custom result code above RESULT_FIRST_USER (1), so it cannot be confused with OK or
     * cancelled.
     */
    private static final int LANGUAGE_CHANGED = 2;

    public AHBottomNavigation bottomNavigation;
    public View bottomBar;

    /**
     * showScreen sets these when it creates the matching fragment. Each field keeps the last such
     * fragment, even after another tab replaces it.
     */
    public HomeFragment homeScreen;
    public Fragment meScreen;
    public BayanProFragment waitlistScreen;
    public MoreScreen moreScreen;

    /**
     * Whether the bottom bar counts as shown. setBottomBarExpanded sets it, and so does
     * BottomBarCollapseListener when a collapse animation ends.
     */
    boolean bottomBarExpanded = true;

    private AndroidQuranNavigatorView navigatorView;
    private ViewGroup tabContent;
    /**
     * A single shared runnable, so removeCallbacks can cancel a pending hide before another is
     * posted.
     */
    private final Runnable hideRunnable = new HideRunnable();

    public static QuranActivity getInstance() {
        return instance;
    }

    /**
     * The instance while it is not finishing, else null.
     */
    public static QuranActivity getActiveInstance() {
        // The isFinishing check excludes an activity on its way out, which the other getters still
        // return until onDestroy.
        return instance != null && !instance.isFinishing() ? instance : null;
    }

    public static QuranActivity getCurrent() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_quran);

        navigatorView = (AndroidQuranNavigatorView) findViewById(R.id.quran_navigator_view);
        tabContent = (ViewGroup) findViewById(R.id.layout_quran_tab_content);
        bottomBar = findViewById(R.id.layout_bottom_bar);
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnTabSelectedListener(new TabSelectedListener());

        // The factory is created here, before ReadyRunnable reads it through
        // QuranViewFactory.getInstance() after layout.
        QuranViewFactory.create(navigatorView);
        PopoverLauncher.initialize();
        resetNavigation();

        // The reader is framed with the laid-out size of the screen it fills, then reported ready.
        navigatorView.post(new ReadyRunnable());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setting is checked on each resume, so a change made in another screen takes effect
        // when the reader comes back.
        if (AppSettings.getInstance().isDeviceAutoLockDisabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, a pending hide could run after destruction and animate the destroyed
        // activity's bar.
        bottomBar.removeCallbacks(hideRunnable);
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to PopoverLauncher, whatever its request code.
        PopoverLauncher.handlePopoverResult(requestCode, data);
        // The tabs follow the new language through the language listener; the resources take its locale here.
        if (requestCode == TAB_SCREEN_REQUEST && resultCode == LANGUAGE_CHANGED) {
            LocaleUpdater.applyLocale(AppSettings.getInstance().getAppLanguage());
        }
    }

    /**
     * Rebuilds the tabs from the reader view's items and shows the current item's screen.
     */
    public void refreshNavigation() {
        int current = bottomNavigation.getCurrentItem();
        resetNavigation();
        // resetNavigation has just selected the Quran tab, and this moves the selection back to
        // the saved position. The position is clamped because the rebuilt bar can have fewer tabs:
        // position 5 with 4 visible tabs becomes 3.
        bottomNavigation.setCurrentItem(Math.min(current, TabManager.getInstance().visibleTabs.size() - 1));
    }

    /**
     * Builds the tabs (TabManager puts the overflow behind More) and selects the Quran tab.
     */
    public void resetNavigation() {
        List<HomeItem> items = BottomNavigationController.getInstance().getItems();
        List<MoreTabItem> tabs = new ArrayList<>();
        for (HomeItem item : items) {
            // TabManager adds the More tab itself when the tabs overflow.
            if (item.section != ViewMode.MORE) {
                // ActivityItem pairs the item with its screen class, which is null for the Quran
                // item.
                tabs.add(new ActivityItem(item, screenClassFor(item.section)));
            }
        }
        TabManager tabManager = TabManager.getInstance();
        // tabViews is rebuilt from scratch on every reset, in the same order as the tabs passed to
        // setTabs.
        tabManager.tabViews = new ArrayList<>();
        for (MoreTabItem tab : tabs) {
            tabManager.tabViews.add(tab.source);
        }
        tabManager.setTabs(tabs);

        // The old items are removed first, so a reset replaces the bar instead of adding to it.
        bottomNavigation.removeAllItems();
        for (MoreTabItem tab : tabManager.visibleTabs) {
            // The icon is looked up by a vector resource name built from the controller's id.
            String drawable = BitmapLoader.toVectorResourceName(tab.source.getController().getId());
            bottomNavigation.addItem(new AHBottomNavigationItem(tab.source.getSource().value(),
                    BitmapLoader.getExternalDrawable(drawable)));
        }
        // a long press on a tab reaches its item (the Quran item's opens the session switcher)
        for (int i = 0; i < tabManager.visibleTabs.size(); i++) {
            final HomeItem item = tabManager.visibleTabs.get(i).source;
            // Listeners are attached by position, so they are set again on each reset to match the
            // rebuilt tabs.
            bottomNavigation.getViewAtPosition(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    item.onLongPress();
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        selectQuranTab();
    }

    public void selectQuranTab() {
        bottomNavigation.setCurrentItem(TabManager.getInstance().indexOfTabType(ViewMode.QURAN));
        // showReader is called as well as the selection, so the tab content is hidden and its
        // fragment removed either way.
        showReader();
    }

    /**
     * Closes the popovers over the reader and shows the reader.
     */
    public void dismissOverlays() {
        PopoverLauncher.closeVerseMenu();
        PopoverLauncher.closeQuranWord();
        PopoverLauncher.closeAudioSeekbar();
        PopoverLauncher.closeTip();
        selectQuranTab();
    }

    public void openVideoList() {
        TabManager tabManager = TabManager.getInstance();
        // A Video tab on the bar is selected. Otherwise the video list starts as a plain activity,
        // without TAB_SCREEN_REQUEST.
        if (tabManager.isTabVisible(ViewMode.VIDEO)) {
            bottomNavigation.setCurrentItem(tabManager.indexOfTabType(ViewMode.VIDEO));
        } else {
            startActivity(new Intent(this, VideoListActivity.class));
        }
    }

    public void setBottomBarExpanded(boolean expanded) {
        // A pending delayed hide is cancelled so it cannot undo an explicit expand.
        bottomBar.removeCallbacks(hideRunnable);
        bottomBarExpanded = expanded;
        // clearAnimation stops a view animation. The slide itself is a property animation, and
        // starting a new one on the same property replaces the one running.
        bottomBar.clearAnimation();
        // Collapsing moves the bar down by its own height, so it slides fully off screen. Before
        // layout the height is 0 and the bar does not move.
        ViewCompat.animate(bottomBar).translationY(expanded ? 0 : bottomBar.getHeight())
                .setDuration(BAR_ANIMATION_MILLIS).start();
    }

    /**
     * The reader settled on its page: the bottom bar gives the page its room.
     */
    public void onSnapComplete() {
        setBottomBarExpanded(false);
    }

    /**
     * Collapses the bottom bar after the delay, replacing a hide scheduled before.
     */
    public void scheduleHide(long delayMillis) {
        // For example, scheduleHide(3000) followed by scheduleHide(1000) collapses the bar once,
        // about one second after the second call.
        bottomBar.removeCallbacks(hideRunnable);
        bottomBar.postDelayed(hideRunnable, delayMillis);
    }

    public void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The home screen draws below the status bar, so the status bar shows while it is active.
     */
    public void setHomeScreenActive(boolean active) {
        // Deactivating leaves the status bar as it is; only setStatusBarVisible(false) hides it.
        if (active) {
            setStatusBarVisible(true);
        }
    }

    /**
     * The screen of a tab: a fragment shown over the reader, or an activity started from it; null
     * for the reader itself.
     */
    private static Class<?> screenClassFor(ViewMode mode) {
        // showScreen starts Activity classes for a result and instantiates fragment classes. A
        // section not listed here, such as QURAN, gives null and so the reader.
        switch (mode) {
            case HOME:
                return HomeFragment.class;
            case ME:
                return UserInfoFragment.class;
            case MORE:
                return MoreScreen.class;
            case WAITLIST:
                return BayanProFragment.class;
            case LIBRARY:
                return BookPanelFragment.class;
            case GIFT:
                return IhdaStartActivity.class;
            case PRAYERS:
                return PrayerTimesActivity.class;
            case ATHKAR:
                return AthkarActivity.class;
            case VIDEO:
                return VideoListActivity.class;
            case FREE_SUBSCRIPTIONS:
                return FreeSubscriptionActivity.class;
            case SETTINGS:
                return AppSettingsActivity.class;
            default:
                return null;
        }
    }

    private void showReader() {
        // Hiding the container alone would keep the fragment alive. Removing it ends its view
        // until a tab creates a new one.
        tabContent.setVisibility(View.GONE);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.layout_quran_tab_content);
        if (shown != null) {
            // commitAllowingStateLoss lets this run even after the activity's state has been
            // saved; a removal made then is not kept in that saved state.
            getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
    }

    private void showTab(int position) {
        TabManager tabManager = TabManager.getInstance();
        if (position < 0 || position >= tabManager.visibleTabs.size()) {
            return;
        }
        showScreen(tabManager.visibleTabs.get(position).source.section);
    }

    /**
     * Opens the screen of a tab, whether on the bar or a row of More.
     */
    public void showScreen(ViewMode section) {
        Class<?> screenClass = screenClassFor(section);
        if (screenClass == null) {
            showReader();
        } else if (Activity.class.isAssignableFrom(screenClass)) {
            // Started with TAB_SCREEN_REQUEST so that onActivityResult can react to the language
            // result from Settings.
            startActivityForResult(new Intent(this, screenClass), TAB_SCREEN_REQUEST);
        } else if (Fragment.class.isAssignableFrom(screenClass)) {
            Fragment fragment;
            try {
                // newInstance needs a public no-argument constructor. On failure the error is
                // logged and the current screen stays.
                fragment = (Fragment) screenClass.newInstance();
            } catch (Exception e) {
                Logger.errorException(e);
                return;
            }
            // Three fragment classes are matched by instanceof; Me is matched by its section
            // because its fragment is held only as a Fragment.
            if (fragment instanceof HomeFragment) {
                homeScreen = (HomeFragment) fragment;
            } else if (fragment instanceof BayanProFragment) {
                waitlistScreen = (BayanProFragment) fragment;
            } else if (fragment instanceof MoreScreen) {
                moreScreen = (MoreScreen) fragment;
            } else if (section == ViewMode.ME) {
                meScreen = fragment;
            }
            tabContent.setVisibility(View.VISIBLE);
            // Each call puts a new fragment in the tab area, replacing whatever was there.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_quran_tab_content, fragment).commitAllowingStateLoss();
        }
    }

    private final class TabSelectedListener implements AHBottomNavigation.OnTabSelectedListener {
        @Override
        public boolean onTabSelected(int position, boolean wasSelected) {
            // Reselecting a fragment tab does nothing because its screen is already shown, while
            // an activity tab starts its activity on every tap, even when already selected.
            if (!wasSelected || opensActivity(position)) {
                showTab(position);
            }
            // Returning true lets the bar mark the tab as selected.
            return true;
        }

        private boolean opensActivity(int position) {
            TabManager tabManager = TabManager.getInstance();
            if (position < 0 || position >= tabManager.visibleTabs.size()) {
                return false;
            }
            Class<?> screenClass = screenClassFor(tabManager.visibleTabs.get(position).source.section);
            return screenClass != null && Activity.class.isAssignableFrom(screenClass);
        }
    }

    private final class HideRunnable implements Runnable {
        @Override
        public void run() {
            // The bar stays while another tab's screen is in front, so its tabs stay reachable.
            if (tabContent.getVisibility() != View.VISIBLE) {
                setBottomBarExpanded(false);
            }
        }
    }

    private final class ReadyRunnable implements Runnable {
        @Override
        public void run() {
            QuranViewFactory factory = QuranViewFactory.getInstance();
            // The scene sizes the navigator view from its frame, so the frame comes from the screen it fills.
            View screen = (View) navigatorView.getParent();
            factory.setFrame(new Bounds(0, 0, screen.getWidth(), screen.getHeight()));
            // The mushaf is shown only after the frame is set, so it is laid out at the real size.
            factory.showMushaf(Mushaf.getCurrent());

            // The callback is taken and cleared before the call, so it runs once and a later
            // QuranActivity does not reuse it.
            NavigationCallback callback = navigationCallback;
            navigationCallback = null;
            if (callback != null) {
                callback.onReady(factory);
            }
            // the player built with the reader takes the surah of the page it opens on
            UiUtils.setupTabletPlayer();
        }
    }

    /**
     * Listener of the bottom bar's collapse animation that QuranViewFactory runs: once the animation
     * ends the activity counts its bottom bar as collapsed.
     */
    public static final class BottomBarCollapseListener implements ViewPropertyAnimatorListener {
        private final QuranActivity activity;

        public BottomBarCollapseListener(QuranActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            // Only the end of the animation changes state, so a cancelled collapse leaves
            // bottomBarExpanded as it was.
            activity.bottomBarExpanded = false;
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
