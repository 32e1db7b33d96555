/*
 * Shows a list in which each RowItem builds its own view and reports its own view type, and this
 * adapter delegates to it. refreshRow rebinds one word-book row by book id, using a view map held
 * by WordBookRow. The inflater is static, so each new adapter replaces the one used by all
 * instances.
 */
package com.teldatec.controllers.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldatec.controllers.rows.RowItem;
import com.teldatec.controllers.rows.WordBookRow;
import com.teldatec.quran.R;

import java.util.List;

public final class WordContentListAdapter extends ArrayAdapter<RowItem>
{
    public static final class ViewTypes
    {
        public static final int categoryType = 1;
        public static final int videoType = 2;
        /**
         * getTypes returns a copy, so callers cannot change this shared array.
         */
        private static final int[] types = { categoryType, videoType };

        protected ViewTypes()
        {
        }

        public static int[] getTypes()
        {
            return types.clone();
        }
    }

    private final Activity activity;
    private final List<RowItem> items;
    /**
     * Static and reassigned by every constructor, so all instances use the inflater of the most
     * recently created adapter.
     */
    private static LayoutInflater inflater = null;

    public WordContentListAdapter(Activity activity, List<RowItem> items)
    {
        super(activity, R.layout.row_word_content_list, R.id.contentBookNameTextView, items);
        this.activity = activity;
        this.items = items;
        WordContentListAdapter.inflater = this.activity.getLayoutInflater();
    }

    @Override
    public int getViewTypeCount()
    {
        return WordContentListAdapter.ViewTypes.getTypes().length;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return items.get(position).getView(inflater, convertView);
    }

    /**
     * Every item is cast to WordBookRow, so the list must hold only WordBookRow items. If no book
     * id matches, position stays 0 and the first row is rebound onto the view.
     */
    public synchronized void refreshRow(int contentBookId)
    {
        View v = null;

        if (WordBookRow.getViews().containsKey(contentBookId))
        {
            v = WordBookRow.getViews().get(contentBookId);
        }

        if (v == null)
        {
            v = inflater.inflate(R.layout.row_word_content_list, null);
        }

        int position = 0;

        for (int i = 0; i < items.size(); i ++)
        {
            RowItem item = items.get(i);
            WordBookRow row = (WordBookRow) item;

            if (row.book.getId() == contentBookId)
            {
                position = i;
                break;
            }
        }

        ((WordBookRow) items.get(position)).bindView(v);
    }
}
