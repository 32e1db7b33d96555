/*
 * Backs a list that mixes language header rows with book rows, drawing each book row according to
 * its download state. Download state, progress and sizes live in static maps keyed by book id,
 * written through the static setters from outside and read by bindRow, so every adapter instance
 * sees the same state. getView inflates one of two layouts and hands it to bindRow, while
 * refreshItem redraws a single book's cached row after its state changes. The constructor needs a
 * logged-in user and loads each language's book list, which header rows use for their book counts.
 * Taps on a book row start or cancel a download through PurchaseManager, or open the book's
 * sample.
 */
package com.teldatec.controllers.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldatec.controllers.activities.VerseBooksActivity;
import com.teldatec.controllers.gift.VerseBookSampleFragment;
import com.teldatec.core.app.PurchaseManager;
import com.teldatec.core.app.BayanQuranApplication;
import com.teldatec.core.images.BitmapLoader;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.data.BookItem;
import com.teldatec.data.ListItem;
import com.teldatec.userdata.IndexedItem;
import com.teldatec.quran.R;
import com.teldatec.views.ProgressIndicator;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.util.MathUtils;
import io.bayan.common.util.Units;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.data.LibraryRepository;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * An adapter with two row kinds: BookItem rows use the book layout, and every other item is drawn
 * as an IndexedItem language header.
 */
public final class BookListAdapter extends ArrayAdapter<ListItem>
{
    /**
     * All of these maps are keyed by book id. The static ones hold download state, which therefore
     * outlives any single adapter and is shared by every instance; cached views belong to one adapter.
     */
    private static Map<Language, List> languageBooks;
    /**
     * Holds the view last bound for each book, so that refreshItem redraws the row already on
     * screen instead of building a new one.
     */
    private Map<Integer, View> rowViews = new TreeMap<Integer, View>();
    /**
     * Filled by bindRow with each book row's progress icon, keyed by the book id that the icon
     * currently shows.
     */
    private Map<Integer, ImageView> downloadIcons = new TreeMap<Integer, ImageView>();
    /**
     * Filled by bindRow with each book row's status label, keyed by book id.
     */
    private Map<Integer, TextView> percentViews = new TreeMap<Integer, TextView>();
    /**
     * Holds the total download size, shown as the denominator of the "x/y MB" label while a book
     * is downloading.
     */
    private static Map<Integer, Double> downloadSizes = new TreeMap<Integer, Double>();
    private static Map<Integer, DownloadState> states = new TreeMap<Integer, DownloadState>();
    /**
     * Holds the amount already downloaded, shown as the numerator of the "x/y MB" label.
     */
    private static Map<Integer, Double> downloadedSizes = new TreeMap<Integer, Double>();
    /**
     * Holds the download percentage per book. A book with no key shows no progress icon, and a
     * value above 100 shows the processing text instead of sizes.
     */
    private static Map<Integer, Long> progressValues = new TreeMap<Integer, Long>();

    /**
     * Only records the state and does not refresh anything, so the caller must call refreshItem or
     * notifyDataSetChanged before the row changes.
     */
    public static void setState(int bookId, DownloadState state)
    {
        states.put(bookId, state);
    }

    /**
     * A book that was never given a state reads as NORMAL, so it shows its download or buy button.
     */
    public static DownloadState getState(int bookId)
    {
        if (states.containsKey(bookId))
        {
            return states.get(bookId);
        }
        else
            return DownloadState.NORMAL;
    }

    public static void setDownloadSize(int bookId, double size)
    {
        downloadSizes.put(bookId, size);
    }

    /**
     * A progress of -1 clears the progress and both sizes together. After that, a DOWNLOADING row
     * shows no icon until a new progress arrives. Any other value is stored as it is, including
     * values above 100.
     */
    public static void setProgress(int bookId, long progress)
    {
        if (progress == -1)
        {
            progressValues.remove(bookId);
            downloadSizes.remove(bookId);
            downloadedSizes.remove(bookId);
        }
        else
        {
            progressValues.put(bookId, progress);
        }
    }

    /**
     * bindRow unboxes both sizes whenever a progress is stored for the book, so both size setters
     * must have run for that book before setProgress.
     */
    public static void setDownloadedSize(int bookId, double size)
    {
        downloadedSizes.put(bookId, size);
    }

    /**
     * Returns 0 when no progress is stored, which includes the time after setProgress(-1).
     */
    public static long getProgress(int bookId)
    {
        if (progressValues.containsKey(bookId))
        {
            return progressValues.get(bookId);
        }
        else
        {
            return 0;
        }
    }

    /**
     * bindRow has a branch for NORMAL, WAITING, DOWNLOADING and INSTALLED. A PROCESSING row keeps
     * everything hidden except the name and author.
     */
    public enum DownloadState
    {
        NORMAL, WAITING, DOWNLOADING, INSTALLED, PROCESSING
    }

    private final VerseBooksActivity activity;
    private final List<ListItem> items;
    /**
     * Taken once at construction and used for ownership checks, while bindRow checks
     * User.getCurrentUser() again on every bind.
     */
    private User user;

    /**
     * With no current user this finishes the activity and skips loading language books, and
     * bindRow then returns null for every row.
     */
    public BookListAdapter(VerseBooksActivity activity, List<ListItem> items)
    {
        super(activity, R.layout.row_books_list, items);
        this.activity = activity;
        this.items = items;
        user = User.getCurrentUser();
        if (user == null)
        {
            activity.finish();
        }
        else
        {
            loadLanguageBooks();
        }
    }

    /**
     * Gathers the distinct source languages of the IndexedItem rows, fetches their books in one
     * repository call and merges the result into the static map. For example, sources A, B, A give
     * the query [A, B].
     */
    private void loadLanguageBooks()
    {
        if (!ListUtils.isEmpty(items))
        {
            List<Language> src = new ArrayList<Language>();
            for (ListItem item : items)
            {
                if (item instanceof IndexedItem)
                {
                    Language source = ((IndexedItem) item).source;
                    if (!src.contains(source))
                    {
                        src.add(source);
                    }
                }
            }
            Map<Language, List> result = LibraryRepository.getInstance().getBooksByLanguages(src);
            if (!MapUtils.isEmpty(result))
            {
                for (Map.Entry<Language, List> bookEntry : result.entrySet())
                {

                    // The map is created when it is null or empty and merged into otherwise, so
                    // languages loaded by an earlier adapter stay available and a reloaded
                    // language is overwritten.
                    if (!MapUtils.isEmpty(languageBooks))
                    {
                        languageBooks.put(bookEntry.getKey(), bookEntry.getValue());
                    }
                    else
                    {
                        languageBooks = new EnumMap<Language, List>(Language.class);
                        languageBooks.put(bookEntry.getKey(), bookEntry.getValue());
                    }
                }
            }
        }
    }

    /**
     * The position serves as the id, so ids are not stable when the list changes. Listeners
     * identify books by the book id stored in view tags instead.
     */
    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    /**
     * Takes a book id, not a position. It reuses that book's cached row, or inflates a detached
     * one that only gets cached. It then scans the items for the first item whose class is exactly
     * BookItem with that id and binds it at its position. It shares the adapter lock with bindRow.
     */
    public final synchronized void refreshItem(int id)
    {
        View convertView = null;
        if (rowViews.containsKey(id))
        {
            convertView = rowViews.get(id);
        }
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.row_books_list, null);
        }
        for (int i = 0; i < items.size(); i++)
        {
            ListItem tempItem = items.get(i);
            if (tempItem.getClass() == BookItem.class)
            {
                VerseBook book = ((BookItem) tempItem).book;
                if (book.getId() == id)
                {
                    bindRow(convertView, i);
                    break;
                }
            }

        }
    }

    /**
     * Rebinds a possibly recycled view from scratch: each widget is reset first and then shown
     * according to the row's state. It returns the same view, or null when no user is logged in.
     */
    private synchronized View bindRow(View convertView, int position)
    {
        final ListItem listItem = items.get(position);
        if (User.getCurrentUser() == null)
        {
            Logger.error("No user logged in!");
            return null;
        }
        else
        {
            if (listItem instanceof BookItem)
            {
                BookItem item = (BookItem) listItem;
                VerseBook book = item.book;
                TextView textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                TextView textViewAuther = (TextView) convertView.findViewById(R.id.textViewAuther);
                TextView textViewDownloadedPercent = (TextView) convertView.findViewById(R.id.textViewDownloadedPercent);
                Button buttonPlay = (Button) convertView.findViewById(R.id.button_sample);
                Button buttonBuyBook = (Button) convertView.findViewById(R.id.buttonBuyBook);
                Button buttonDownload = (Button) convertView.findViewById(R.id.button_download);
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                ImageView imageViewDownloading = (ImageView) convertView.findViewById(R.id.imageViewDownloading);

                buttonDownload.setText(Strings.Download.DOWNLOAD.value());
                buttonPlay.setText(Strings.Common.SAMPLE.value());

                // Rows alternate between two background slots by the item's own index, not by list
                // position, so even indexes get the tertiary slot.
                ViewStyles.setBackgroundForSlot(convertView,
                        (MathUtils.isEven(item.getIndex())) ?
                                ViewStyles.ColorSlot.tertiarySlot :
                                ViewStyles.ColorSlot.quaternarySlot);

                // Everything state-dependent is hidden first, because a recycled view may still
                // show buttons or progress from another book or state. Each state branch then
                // reveals only what applies to it.
                buttonBuyBook.setVisibility(View.GONE);

                imageViewDownloading.setClickable(false);
                imageViewDownloading.setVisibility(View.GONE);
                imageViewDownloading.setTag(book.getId());

                int progressPadding = UiUtils.getDimensionPixels(R.dimen.books_library_prodress_indicator_padding);


                downloadIcons.put((int) book.getId(), imageViewDownloading);
                percentViews.put((int) book.getId(), textViewDownloadedPercent);

                convertView.setId(position + 1000);


                textViewName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.books_library_book_text_size));

                buttonDownload.setVisibility(View.GONE);
                buttonDownload.setClickable(false);
                textViewDownloadedPercent.setVisibility(View.GONE);

                textViewAuther.setVisibility(View.VISIBLE);
                textViewAuther.setText(book.getLocalizedName());
                textViewName.setText(book.getName());

                textViewName.setPadding(0, 0, (int) Units.scale(3.0), 0);

                progressBar.setVisibility(View.GONE);


                // The state is read once and drives both the branches below and the INSTALLED
                // block after the shared styling.
                DownloadState state = getState((int) book.getId());

                buttonPlay.setVisibility(View.GONE);

                ViewStyles.styleButton(buttonPlay, ViewStyles.ButtonState.ENABLED);
                buttonPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                // When the user owns the book or it is free, the download button appears.
                // Otherwise the buy button shows the price in English format, so a price of 1.5
                // becomes "$1.50". The sample button is shown in both cases.
                if (state == DownloadState.NORMAL)
                {
                    textViewAuther.setTextColor(BayanQuranApplication.getColorById(R.color.dark_green));

                    Product product = Product.findByTypeAndId(ProductType.VERSE_BOOK, (int) book.getId());
                    if (user.hasProduct(product) || product.isFree())
                    {
                        buttonDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                        buttonDownload.setVisibility(View.VISIBLE);
                        buttonDownload.setClickable(true);
                        ViewStyles.styleButton(buttonDownload, ViewStyles.ButtonState.ENABLED);

                    }
                    else
                    {
                        buttonBuyBook.setText(String.format(Locale.ENGLISH, "$%.2f", product.getPrice()));
                        buttonBuyBook.setTag(false);
                        buttonBuyBook.setVisibility(View.VISIBLE);
                        buttonBuyBook.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.reciters_fragment_download_text_size));
                        buttonBuyBook.setTypeface(UiUtils.getCustomFont(), Typeface.NORMAL);
                        buttonBuyBook.setTextColor(BayanQuranApplication.getColorById(R.color.dark_green));
                        buttonBuyBook.setBackgroundResource(R.drawable.white_background_green_rounds);
                    }
                    buttonPlay.setVisibility(View.VISIBLE);

                }
                else if (state == DownloadState.WAITING)
                {

                    // While waiting, only the indeterminate progress bar is shown, and the status
                    // label is cleared and stays hidden.
                    textViewDownloadedPercent.setVisibility(View.GONE);
                    textViewDownloadedPercent.setTypeface(UiUtils.getCustomFont());
                    textViewDownloadedPercent.setText("");
                    textViewDownloadedPercent.setTextColor(Color.GRAY);
                    textViewDownloadedPercent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else if (state == DownloadState.DOWNLOADING)
                {
                    // The grey label is shown, but the circular icon and sizes appear only once a
                    // progress value is stored.
                    textViewDownloadedPercent.setVisibility(View.VISIBLE);

                    textViewDownloadedPercent.setTextColor(Color.GRAY);

                    if (progressValues.containsKey((int) book.getId()))
                    {
                        imageViewDownloading.setClickable(true);
                        imageViewDownloading.setVisibility(View.VISIBLE);
                        double size = downloadSizes.get((int) book.getId());
                        double downloadedSize = downloadedSizes.get((int) book.getId());
                        long percent = progressValues.get((int) book.getId());
                        ProgressIndicator progressIndicator = null;
                        // If the indicator cannot be created because of an OutOfMemoryError or
                        // another exception, it stays null. The row still shows its sizes, but the
                        // icon's drawable is not replaced.
                        try
                        {
                            progressIndicator = new ProgressIndicator(imageViewDownloading.getContext());
                        }
                        catch (OutOfMemoryError e)
                        {
                            BitmapLoader.handleOutOfMemory();
                            progressIndicator = null;
                        }
                        catch (Exception e)
                        {
                            Logger.errorException(e);
                            progressIndicator = null;
                        }

                        if (progressIndicator != null)
                        {
                            progressIndicator.setFillColor(BayanApplication.getColorById(R.color.dark_green));
                        }

                        // a progress above 100 means the download is being processed
                        if (percent <= 100)
                        {
                            try
                            {
                                if (progressIndicator != null)
                                {
                                    progressIndicator.setNeedsStop(true);
                                    // Converts the percentage to degrees using long arithmetic,
                                    // multiplying before dividing. For example, 25 gives
                                    // 25*360/100 = 90, and 33 gives 11880/100 = 118.
                                    progressIndicator.setPercentage((int) (percent * 360 / 100));
                                    imageViewDownloading.setImageDrawable(progressIndicator.getDrawable());
                                }
                            }
                            catch (OutOfMemoryError e)
                            {
                                BitmapLoader.handleOutOfMemory();
                            }
                            catch (Exception e)
                            {
                            }

                            imageViewDownloading.setPadding(progressPadding, progressPadding, progressPadding, progressPadding);
                            imageViewDownloading.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Sizes are printed to one decimal in English format, so a downloaded
                            // size of 3 and a total of 12.34 give "3.0/12.3 MB".
                            String str = String.format(Locale.ENGLISH, "%.1f", size);
                            String str2 = String.format(Locale.ENGLISH, "%.1f", downloadedSize);
                            textViewDownloadedPercent.setTypeface(null);
                            textViewDownloadedPercent.setText(str2 + "/" + str + " MB");
                        }
                        else
                        {
                            // Above 100 the label reads as processing and the indeterminate bar
                            // appears. The icon stays visible with whatever drawable it already
                            // had.
                            textViewDownloadedPercent.setTypeface(UiUtils.getCustomFont());
                            textViewDownloadedPercent.setText(Strings.Download.PROCESSING.value());
                            textViewDownloadedPercent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                    }
                }

                // Shared styling runs after the state branches. Its bold default typeface on the
                // status label replaces the custom font set in the WAITING and processing
                // branches.
                textViewName.setTextColor(Color.BLACK);
                textViewAuther.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.books_library_auther_text_size));
                textViewAuther.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                textViewDownloadedPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.books_library_auther_text_size));
                textViewDownloadedPercent.setTypeface(null, Typeface.BOLD);

                // The author line is hidden when its text is empty or a single space, or when the
                // author id is 0. The row then uses the smaller icon-size minimum height.
                int minHieght = UiUtils.getDimensionPixels(R.dimen.books_store_min_height_book_row);

                if (textViewAuther.getText().equals(" ") || textViewAuther.getText().equals("")
                        || book.getAuthor().getId() == 0)
                {
                    textViewAuther.setVisibility(View.GONE);
                    minHieght = UiUtils.getDimensionPixels(R.dimen.books_library_icons_size);
                }
                convertView.setMinimumHeight(minHieght);

                // This block comes after the shared styling, so its custom font and green colour
                // on the status label are the ones that remain.
                if (state == DownloadState.INSTALLED)
                {
                    progressBar.setVisibility(View.GONE);


                    textViewDownloadedPercent.setTypeface(UiUtils.getCustomFont());
                    textViewDownloadedPercent.setText(Strings.Download.DOWNLOADED.value());
                    textViewDownloadedPercent.setVisibility(View.VISIBLE);
                    imageViewDownloading.setVisibility(View.GONE);
                    imageViewDownloading.setClickable(false);
                    textViewDownloadedPercent.setTextColor(BayanQuranApplication.getInstance().getResources().getColor(R.color.dark_green));
                }
                // A disabled book only changes colours and the download button's style.
                // Visibility, tags and click listeners below are still set as for any other book.
                if (VerseBooksActivity.isBookDisabled(book))
                {
                    ViewStyles.setBackgroundForSlot(convertView, ViewStyles.ColorSlot.secondarySlot);
                    textViewName.setTextColor(ViewStyles.resolveColor(
                            ViewStyles.ButtonState.DISALBED, ViewStyles.ButtonPart.textPart));
                    textViewAuther.setTextColor(ViewStyles.resolveColor(
                            ViewStyles.ButtonState.DISALBED, ViewStyles.ButtonPart.textPart));

                    ViewStyles.styleButton(buttonDownload, ViewStyles.ButtonState.DISALBED);
                }

                // Listeners read the book id back from these tags, so each view that can be
                // clicked carries the id.
                int id = (int) book.getId();
                imageViewDownloading.setTag(id);
                buttonDownload.setTag(id);
                buttonPlay.setTag(id);
                imageViewDownloading.setOnClickListener(downloadClickListener);
                buttonDownload.setOnClickListener(downloadClickListener);
                buttonPlay.setOnClickListener(sampleClickListener);

                // Removes any entry that still points to this recycled view under its previous
                // book before registering it under the current book. This keeps each view cached
                // under at most one book id.
                rowViews.values().remove(convertView);
                rowViews.put((int) book.getId(), convertView);
            }
            else
            {
                // Every item that is not a BookItem is cast here, so items other than book rows
                // must be IndexedItem instances.
                IndexedItem item = (IndexedItem) listItem;
                Language language = item.source;
                convertView.setMinimumHeight(UiUtils.getDimensionPixels(R.dimen.books_store_min_height_category_row));
                ViewStyles.setBackgroundForSlot(convertView,
                        (MathUtils.isEven(item.mIndex)) ?
                                ViewStyles.ColorSlot.tertiarySlot :
                                ViewStyles.ColorSlot.quaternarySlot);
                TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_language_name);
                TextView numberBooksTextView = (TextView) convertView.findViewById(R.id.text_view_num_of_books);
                textViewName.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.books_library_book_text_size));
                textViewName.setTextColor(Color.BLACK);

                textViewName.setText(language.mNativeName);

                // The language must already be in the static map, which loadLanguageBooks fills
                // for every IndexedItem source.
                int numOfbooks = languageBooks.get(language).size();
                String key;
                // Counts above one fill the X_BOOKS format string, so 3 fills it with 3. The
                // plural text is localized here and again at setText. A count of 0 or 1 uses the
                // single-book string.
                if (numOfbooks > 1)
                {
                    key = String.format(Strings.Book.X_BOOKS.value(), numOfbooks);
                    key = AppBootstrap.getAppLanguage().localize(key);

                }

                else
                {
                    key = Strings.Book.ONE_BOOK.value();
                }

                numberBooksTextView.setText(AppBootstrap.getAppLanguage().localize(key));
                numberBooksTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BayanApplication.getDimensionById(R.dimen.books_library_auther_text_size));
                numberBooksTextView.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);
                numberBooksTextView.setTextColor(BayanQuranApplication.getInstance().getResources().getColor(R.color.dark_green));

            }

            // Forces a redraw, which matters when refreshItem rebinds a view that the list did not
            // request.
            convertView.invalidate();
            return convertView;
        }

    }

    /**
     * Download taps start the book's download (a book not yet owned is taken first), with the
     * fragment showing the list as its listener; a tap on the progress of a download cancels it.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The tag holds the book id set in bindRow.
            final int id = (Integer) v.getTag();
            Product product = Product.findByTypeAndId(ProductType.VERSE_BOOK, id);
            // Tapping a downloading book cancels it: the state returns to NORMAL and the progress
            // and sizes are cleared before PurchaseManager cancels the download. Taps in the
            // WAITING, INSTALLED or PROCESSING state only trigger the redraw at the end.
            if (getState(id) == DownloadState.DOWNLOADING)
            {
                setState(id, DownloadState.NORMAL);
                setProgress(id, -1);
                PurchaseManager.getInstance().cancelDownload(product);
            }
            else if (getState(id) == DownloadState.NORMAL)
            {
                // WAITING until the listener's onStart; back to NORMAL if the product is not had.
                setState(id, DownloadState.WAITING);
                // The download listener is the store fragment in STORE mode and the library
                // fragment otherwise.
                PurchaseManager.getInstance().downloadProduct(activity, product, new PurchaseManager.PurchaseCallback()
                {
                    @Override
                    public void onPurchased(Product product)
                    {
                        setState(id, DownloadState.NORMAL);
                        notifyDataSetChanged();
                    }
                }, null, activity.mode == VerseBooksActivity.Mode.STORE ? activity.storeFragment : activity.libraryFragment);
            }
            // Redraws all rows so the new state shows right away, even when PurchaseManager
            // reports nothing yet.
            notifyDataSetChanged();
        }
    };

    /** A sample tap opens the book's sample page in the popover; back returns to the list. */
    private final View.OnClickListener sampleClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Looks up the book from the tagged id and logs the selection with the bookstore list
            // source, whichever mode the activity is in. It then swaps the sample into the content
            // container.
            VerseBookSampleFragment sample = new VerseBookSampleFragment();
            sample.verseBook = VerseBook.findById((Integer) v.getTag());
            AnalyticsLogger.logSelectItemById(sample.verseBook.getId(), sample.verseBook,
                    ItemCategory.fromBookSample(sample.verseBook), AnalyticsListSource.BOOKSTORE_LIST);
            activity.getFragmentManager().beginTransaction().replace(R.id.layout_verse_books_content, sample)
                    .addToBackStack(null).commit();
        }
    };

    /**
     * Two view types match the two layouts, so the list only passes back a recycled view of the
     * same layout and bindRow's view lookups find their widgets.
     */
    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position) instanceof BookItem ? 0 : 1;
    }

    /**
     * Inflates the layout that matches the item's kind only when no view is recycled, then binds
     * it. It returns whatever bindRow returns, which is null when no user is logged in.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        final ListItem listItem = items.get(position);
        if (rowView == null)
        {
            if (listItem instanceof BookItem)
            {
                rowView = activity.getLayoutInflater().inflate(
                        R.layout.row_books_list, null);
            }
            else
            {
                rowView = activity.getLayoutInflater().inflate(
                        R.layout.row_book_store_language, null);
            }
        }
        rowView = bindRow(rowView, position);
        return rowView;
    }

    /**
     * Drop-down rows are drawn exactly like normal rows.
     */
    @Override
    public final View getDropDownView(int position, View convertView,
                                      ViewGroup parent)
    {
        return getView(position, convertView, parent);
    }
}
