/*
 * Holds a pager's fragments and tab titles in two parallel lists that addFragment fills in step.
 * The pager asks for pages by position. Titles fall back to the superclass when none is stored for
 * a position. getItemPosition reports a fragment's current index, or POSITION_NONE once it is gone
 * from the list, so the pager drops removed pages after notifyDataSetChanged.
 */
package com.teldatec.controllers.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.teldatec.controllers.gift.BaseFragment;

import io.bayan.common.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class ItemPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public and reassignable; getCount and getItemPosition both treat a null list as no pages.
     */
    public List<BaseFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Context mContext;

    public ItemPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    /**
     * Appends fragment and title together, so titles.get(i) belongs to fragments.get(i) as long as
     * all additions go through here.
     */
    public final void addFragment(final BaseFragment fragment, final String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    public final BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public final Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public final int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (ListUtils.isEmpty(titles)) {
            return super.getPageTitle(position);
        }

        // Positions beyond the stored titles, possible when fragments are added to the public list
        // directly, use the superclass title.
        if (position >= titles.size()) {
            return super.getPageTitle(position);
        }

        return titles.get(position);
    }

    @Override
    public final int getItemPosition(Object object) {
        if (fragments != null && object instanceof BaseFragment) {
            int index = fragments.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }
        return POSITION_NONE;
    }
}
