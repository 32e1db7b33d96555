/*
 * Adapts a list of RowItem rows to a list view, where each row item builds or reuses its own view
 * and reports its own view type. The nested ViewType class holds the header and item type
 * constants, and getViewTypeCount reports how many there are so the list keeps a separate recycle
 * pool per type.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldatec.quran.R;
import com.teldatec.controllers.rows.RowItem;

import java.util.List;

public final class ReciterSurahAdapter extends ArrayAdapter< RowItem > {

    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater layoutInflater;
    private final Activity        activity;
    private final List< RowItem > items;

    public ReciterSurahAdapter(final Activity activity, final List< RowItem > items) {
        super(activity, R.layout.row_reciter_surah_list, items);
        this.activity = activity;
        this.items = items;
        layoutInflater = this.activity.getLayoutInflater();
    }

    @Override
    public final int getViewTypeCount() {
        return ViewType.getTypes().length;
    }

    @Override
    public final int getItemViewType(final int position) {
        return this.items.get(position).getViewType();
    }

    @Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        // The row item inflates or reuses the view itself; the parent group is not passed on.
        return this.items.get(position).getView(layoutInflater, view);
    }

    public final static class ViewType {

        public static final int        TYPE_HEADER;
        public static final int        TYPE_ITEM;
        private static final int []    VALUES;
        static {
            TYPE_HEADER = 1;
            TYPE_ITEM = 2;
            VALUES = new int [] { ViewType.TYPE_HEADER, ViewType.TYPE_ITEM };
        }

        public final static int [] getTypes() {
            // Returns a copy, so callers cannot change the shared array; its length is the count
            // getViewTypeCount reports.
            return ReciterSurahAdapter.ViewType.VALUES.clone();
        }

        protected ViewType() {}

    }

}
