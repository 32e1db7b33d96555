/*
 * Renders a list that mixes book rows and category header rows, both inflated from the same row
 * layout. getView picks the row kind from the exact runtime class of each item. Book rows get
 * alternating backgrounds and an optional author line, and every other item is drawn as a colored
 * header. One selected position, changed through setSelectedPosition, replaces its row's
 * background on every redraw. Drop-down rows reuse the same rendering.
 */
package com.teldatec.controllers.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldatec.core.ui.UiUtils;
import com.teldatec.data.BookItem;
import com.teldatec.data.ListItem;
import com.teldatec.quran.R;

import io.bayan.quran.entity.VerseBook;

import java.util.List;

public final class BookAdapter extends ArrayAdapter<ListItem> {
    private final Context mContext;
    /**
     * The same list handed to the superclass, so getView reads exactly the items the adapter
     * counts.
     */
    private final List<ListItem> items;
    /**
     * Starts at 0, so the first row draws as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * Scratch value reused for the name size and then the author size inside getView; it carries
     * nothing between calls.
     */
    private int textSize;
    private int authorPadding;

    public BookAdapter(Context context, List<ListItem> items) {
        super(context, R.layout.row_books_list, items);
        mContext = context;
        this.items = items;
    }

    @Override
    public final long getItemId(int position) {
        // The id is just the row position, so a given item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    public final void setSelectedPosition(int position)
    {
        selectedPosition = position;
        // Redraws the visible rows so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context throws here.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            rowView = inflater.inflate(R.layout.row_books_list, null);
        }

        // The download info block is hidden on every bind, including recycled rows.
        rowView.findViewById(R.id.downloadInfolinearLayout).setVisibility(View.GONE);

        final ListItem listItem = items.get(position);

        rowView.setId(position);

        TextView textViewName = rowView.findViewById(R.id.textViewName);
        TextView textViewAuthor = rowView.findViewById(R.id.textViewAuther);
        textViewName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textViewAuthor.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textViewName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

        textSize = UiUtils.getAdjustedWidth(R.dimen.content_books_list_window_width, R.dimen.books_library_book_text_size);
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Exact class comparison rather than instanceof: only items whose class is BookItem itself
        // get book styling, and every other ListItem, subclasses of BookItem included, falls to
        // the category branch.
        if (listItem.getClass() == BookItem.class) {
            BookItem book = (BookItem) listItem;
            final VerseBook verseBook = book.book;

            // Stripes follow the book's own index rather than the list position, so header rows
            // between books do not shift the alternation.
            if (book.getIndex() % 2 == 0) {
                rowView.setBackgroundResource(R.drawable.row_background_white);
            } else {
                rowView.setBackgroundResource(R.drawable.row_background_gray);
            }

            textViewAuthor.setVisibility(View.VISIBLE);

            textViewAuthor.setText(verseBook.getLocalizedName());
            textViewName.setTextColor(Color.BLACK);
            textViewName.setText(verseBook.getName());
            textSize = UiUtils.getAdjustedWidth(R.dimen.content_books_list_window_width, R.dimen.books_library_auther_text_size);
            textViewAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textViewAuthor.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

            authorPadding = UiUtils.getDimensionPixels(R.dimen.books_library_auther_padding);
            textViewAuthor.setPadding(0, 0, authorPadding, 0);

            int minimumHeight = UiUtils.getDimensionPixels(R.dimen.books_library_min_height_book_row);
            // The author line is dropped when the localized name is a single space or empty, or
            // when the author id is 0. The row then shrinks to the icon size instead of the
            // book-row minimum height.
            if (textViewAuthor.getText().equals(" ") || textViewAuthor.getText().equals("") || verseBook.getAuthor().getId() == 0) {
                textViewAuthor.setVisibility(View.GONE);

                minimumHeight = UiUtils.getDimensionPixels(R.dimen.books_library_icons_size);
                rowView.setMinimumHeight(minimumHeight);
            }

            rowView.setMinimumHeight(minimumHeight);
        }
        else {
            // Category header: primary-color background, a fixed header height on both the row and
            // its inner name layout, white name text and no author line.
            rowView.setBackgroundResource(R.color.colorPrimary);
            rowView.setMinimumHeight(UiUtils.getDimensionPixels(R.dimen.books_library_min_height_category_row));
            rowView.findViewById(R.id.bookNameLinearLayout).setMinimumHeight(UiUtils.getDimensionPixels(R.dimen.books_library_min_height_category_row));
            textViewAuthor.setVisibility(View.GONE);
            textViewName.setTextColor(Color.WHITE);

            textViewName.setText(listItem.mName);
        }

        //Selection
        if (position == selectedPosition)
        {
            // Applied last, so the highlight replaces whichever stripe or header background was
            // set above.
            rowView.setBackgroundResource(R.drawable.list_item_selected);
        }

        return rowView;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        // Drop-down rows are built by the same getView, so they look the same as list rows.
        return getView(position, convertView, parent);
    }
}
