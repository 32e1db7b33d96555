// Stand-in for com.aurelhubert.ahbottomnavigation.AHBottomNavigation (AHBottomNavigation 2.1.0; served,
// but its refresh() is called here under the obfuscated name gV()): a bottom bar View with one tab
// (icon, title and notification badge) per item. Only the members the app calls, plus addItem to put
// the items in, and the tab-selection listener the app sets. As in the library, a selection or a badge
// updates the tabs in place; only refresh() and a change of the items build them anew.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private int currentItem = 0;
    private OnTabSelectedListener tabSelectedListener;

    /** Told of a tab selection before it is made; returning false keeps the current tab. */
    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        notifications.add("");
        gV();
    }

    public void removeAllItems() {
        items.clear();
        notifications.clear();
        gV();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public AHBottomNavigationItem getItem(int position) {
        return items.get(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the tab at position; a position out of range is ignored, as in the library. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        // A reselected tab is redrawn when the listener returns true; the library calls the
        // listener on a reselect and then returns without redrawing, whatever it answers.
        if (tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, currentItem == position)) {
            return;
        }
        currentItem = position;
        updateItems();
    }

    /** Sets the badge text of the tab at itemPosition; an empty title hides the badge. */
    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= items.size()) {
            throw new IndexOutOfBoundsException("The position is out of bounds of the items (" + items.size() + " elements)");
        }
        notifications.set(itemPosition, title == null ? "" : title);
        updateItems();
    }

    /** The tab's view at position, or null out of range, as in the library. */
    public View getViewAtPosition(int position) {
        return position >= 0 && position < getChildCount() ? getChildAt(position) : null;
    }

    /** The library's refresh(): rebuilds the tabs from the items. */
    public void gV() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            fillTab((LinearLayout) getChildAt(i), i);
        }
    }

    private View createTab(int position) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        fillTab(tab, position);

        final int index = position;
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(index);
            }
        });
        return tab;
    }

    private void fillTab(LinearLayout tab, int position) {
        Context context = getContext();
        AHBottomNavigationItem item = items.get(position);
        boolean selected = position == currentItem;
        tab.removeAllViews();
        tab.setSelected(selected);

        FrameLayout iconFrame = new FrameLayout(context);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(item.getDrawable(context));
        // The look is fixed: 0.6 alpha on unselected icons, a red badge and bold selected titles,
        // unlike the library, whose colours and animations the app can set.
        icon.setAlpha(selected ? 1f : 0.6f);
        iconFrame.addView(icon);
        String notification = notifications.get(position);
        if (!TextUtils.isEmpty(notification)) {
            TextView badge = new TextView(context);
            badge.setText(notification);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setTextSize(10);
            iconFrame.addView(badge, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        tab.addView(iconFrame);

        TextView title = new TextView(context);
        title.setText(item.getTitle(context));
        title.setTextSize(12);
        title.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        title.setSingleLine(true);
        tab.addView(title);
    }
}
