/*
 * Keeps one shared tab layout for a bottom navigation bar. setTabs splits the given tabs into at
 * most five visible tabs and an overflow list, and inserts a More entry in fifth place when there
 * are more than five. The lookup methods then map view modes, activity classes and positions onto
 * the visible tabs and onto the HomeItem list in tabViews. tabViews must already be non-null when
 * setTabs gets more than five tabs, since the More item is added to it. findViewByText is a
 * separate helper that searches an Android view tree.
 */
package com.teldatec.controllers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldatec.controllers.screens.MoreScreen;
import com.teldatec.controllers.menu.ActivityItem;
import com.teldatec.controllers.menu.MoreTabItem;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.resource.Icons;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.view.HomeItem;
import io.bayan.quran.view.ViewMode;
import io.bayan.quran.view.navigation.BottomNavigationController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TabManager {
    /**
     * Full tab list including any inserted More tab; setTabs replaces it with the caller's own
     * list object and then inserts into that list.
     */
    public List<MoreTabItem> tabs = new ArrayList<>();
    /**
     * The first five entries of tabs, and the only list that the index, view and find lookups
     * search.
     */
    public List<MoreTabItem> visibleTabs = new ArrayList<>();
    /**
     * Entries of tabs from index 5 onward.
     */
    public List<MoreTabItem> overflowTabs = new ArrayList<>();
    /**
     * HomeItems matched to tabs by section in getTabView; this class never assigns it.
     */
    public List<HomeItem> tabViews;

    /**
     * Created eagerly and shared through getInstance.
     */
    private static TabManager instance = new TabManager();

    public static TabManager getInstance() {
        return instance;
    }

    private TabManager() {
    }

    public final void setTabs(final List<MoreTabItem> tabs) {
        overflowTabs.clear();
        visibleTabs.clear();
        this.tabs.clear();

        // For a null or empty input, all three lists end up empty and nothing is added to the
        // navigation bar.
        if (ListUtils.isEmpty(tabs)) {
            Logger.error("Tab list is null or empty!");
            return;
        }

        this.tabs = tabs;

        // With more than five tabs, a More entry goes in at index 4, so the bar shows four real
        // tabs plus More; 7 tabs become 8, giving visible indices 0 to 4 and three overflow tabs.
        // The same HomeItem goes into tabViews at index 4 and into the bottom navigation
        // controller.
        if (this.tabs.size() > 5) {
            final HomeItem moreItem = new HomeItem(Strings.Common.MORE, Strings.Common.MORE, Icons.NoticeIcon.MORE, Icons.NoticeIcon.MORE, ViewMode.MORE);
            MoreTabItem moreTab = new ActivityItem(Strings.Common.MORE, Icons.NoticeIcon.MORE.getId(), moreItem, MoreScreen.class);
            this.tabs.add(4, moreTab);
            this.tabViews.add(4, moreItem);
            BottomNavigationController.getInstance().addItem(moreItem);
        }
        // Splits by position only, so with five or fewer tabs nothing overflows.
        for (int i = 0; i < this.tabs.size(); i++) {
            if (i < 5) {
                visibleTabs.add(this.tabs.get(i));
            } else {
                overflowTabs.add(this.tabs.get(i));
            }
        }
    }

    /**
     * True only when a visible tab has this section; overflow tabs count as not visible because
     * findTab returns null for them.
     */
    public final boolean isTabVisible(ViewMode viewMode) {
        MoreTabItem tab = findTab(viewMode);
        return visibleTabs.contains(tab);
    }

    /**
     * Index among the visible tabs; falls back to the middle tab when none matches.
     */
    public final int indexOfTabType(ViewMode tabType) {
        // The fallback is ceil(size / 2): 5 visible tabs give 3, 4 give 2, and an empty list gives
        // 0.
        int index = (int) Math.ceil(visibleTabs.size() / 2f);
        for (int i = 0; i < visibleTabs.size(); i++) {
            MoreTabItem tab = visibleTabs.get(i);
            // Sections are compared by reference and the first match wins.
            if (tab.source.section == tabType) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Uses the same search and ceil(size / 2) fallback as indexOfTabType, but matches the activity
     * class of ActivityItem tabs and skips every other tab type.
     */
    public final int indexOfTabClass(Class tabClass) {
        int index = (int) Math.ceil(visibleTabs.size() / 2f);
        for (int i = 0; i < visibleTabs.size(); i++) {
            MoreTabItem tab = visibleTabs.get(i);
            if (tab instanceof ActivityItem) {
                if (((ActivityItem) tab).activityClass.equals(tabClass)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Reads the section of the visible tab at position and returns the first HomeItem in tabViews
     * with that section, or null; a position outside visibleTabs throws IndexOutOfBoundsException
     * from List.get.
     */
    public final HomeItem getTabView(int position) {
        ViewMode tabType = visibleTabs.get(position).source.section;
        Iterator<HomeItem> iterator = tabViews.iterator();
        while (iterator.hasNext()) {
            HomeItem tabView = iterator.next();
            if (tabView.section == tabType) {
                return tabView;
            }
        }
        return null;
    }

    /**
     * Returns the first visible tab whose section matches, or null, so overflow tabs are never
     * returned.
     */
    public final MoreTabItem findTab(ViewMode tabType) {
        for (int i = 0; i < visibleTabs.size(); i++) {
            MoreTabItem tab = visibleTabs.get(i);
            if (tab.source.section == tabType) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Depth-first search that checks each view before its children and returns the first TextView
     * whose text equals the given string, or null.
     */
    public View findViewByText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().equals(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View found = findViewByText(vg.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
