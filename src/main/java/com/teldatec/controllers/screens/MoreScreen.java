/*
 * Builds a plain ListView over a copy of TabManager's overflow tabs and forwards each tap to that
 * tab. The list is refilled on demand by refreshContent. The activity title changes only while
 * this screen is visible.
 */
package com.teldatec.controllers.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.controllers.TabManager;
import com.teldatec.controllers.adapters.MoreTabAdapter;
import com.teldatec.controllers.common.Titleable;
import com.teldatec.controllers.gift.BaseFragment;
import com.teldatec.controllers.menu.MoreTabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The More tab: lists the tabs that do not fit in the bottom bar (TabManager's overflow tabs);
 * tapping one selects its tab item.
 */
public final class MoreScreen extends BaseFragment implements Titleable {
    /**
     * Backing list shared with the adapter; it is refilled in place, so the adapter keeps the same
     * reference.
     */
    private final List<MoreTabItem> items = new ArrayList<>();
    private MoreTabAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new MoreTabAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows items in list order, so the clicked position indexes straight
                // into items.
                items.get(position).source.performSelect();
            }
        });
        refreshContent();
        return listView;
    }

    /**
     * Re-reads the overflow tabs, e.g. after the tab set or a tab's title changed.
     */
    public void refreshContent() {
        items.clear();
        // The list holds a snapshot, so later changes to the overflow tabs show only after another
        // refresh.
        items.addAll(TabManager.getInstance().overflowTabs);
        // Null until onCreateView has run; the list is still filled, and the adapter built later
        // reads it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(String title) {
        // A hidden or detached screen leaves the activity's title alone.
        if (getActivity() != null && isVisible()) {
            getActivity().setTitle(title);
        }
    }
}
