/*
 * Serves framework fragments to a pager through a state-saving adapter, reading pages and titles
 * from two public lists that callers fill directly. getItemPosition always returns POSITION_NONE,
 * so every notifyDataSetChanged makes the pager drop and recreate all pages rather than keep any.
 * Missing titles fall back to the superclass.
 */
package com.teldatec.controllers.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v4.view.PagerAdapter;

import com.teldatec.controllers.gift.BaseFragment2;

import io.bayan.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class ItemStatePagerAdapter extends android.support.v13.app.FragmentStatePagerAdapter {
    public List<BaseFragment2> fragments = new ArrayList<>();
    /**
     * Indexed in parallel with fragments; it may be shorter, which getPageTitle handles.
     */
    public final List<String> titles = new ArrayList<>();
    private Context mContext;

    public ItemStatePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    public final BaseFragment2 getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final int getCount() {
        // A null fragment list counts as zero pages.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (ListUtils.isEmpty(titles)) {
            return super.getPageTitle(position);
        }

        if (position >= titles.size()) {
            return super.getPageTitle(position);
        }

        return titles.get(position);
    }
}
