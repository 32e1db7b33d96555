/*
 * Shows the word books as a drag-sortable list in which each row can be toggled visible or hidden
 * and can start or cancel a download. onCreateView loads the books, orders them by the saved order
 * or a default one, builds WordBookRow items and the adapter, and then restores which rows are
 * hidden. Download events arrive through the DownloadListener methods and are written into per-id
 * static state on WordBookRow, and the list is redrawn on the UI thread. A finished download runs
 * a BookDecompressTask, whose completion marks the book installed and selects its row. onPause
 * writes the hidden, visible and full ordered id lists to UserSettings, and the next onCreateView
 * reads the order and hidden lists back.
 */
package com.teldatec.controllers.gift;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.Lists;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.teldatec.controllers.adapters.BookListAdapter.DownloadState;
import com.teldatec.controllers.adapters.WordContentListAdapter;
import com.teldatec.controllers.rows.RowItem;
import com.teldatec.controllers.rows.WordBookRow;
import com.teldatec.controllers.menu.DragSortScrollController;
import com.teldatec.core.app.PurchaseManager;
import com.teldatec.core.app.PurchaseManager.PurchaseCallback;
import com.teldatec.core.process.task.BookDecompressTask;
import com.teldatec.core.process.task.ProcessEvent;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadRequest;
import com.teldatec.exceptions.NetworkException;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;
import com.teldatec.userdata.PurchaseRecord;

import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.WordBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class WordBookSettingsFragment extends Fragment implements AdapterView.OnItemClickListener, DownloadListener {
    private DragSortListView listView;
    /**
     * Rows shown by the list, one per word book, in display order; the adapter is built over this
     * same list, and onPause, onItemClick and the download callbacks all read it.
     */
    private final List<RowItem> bookItems = new ArrayList<RowItem>();

    private WordContentListAdapter adapter;
    private DragSortController dragController;
    private List<WordBook> wordBooks;

    @Override
    public final synchronized void onStart(final DownloadEvent event) {
        // The task id string is parsed as the product id; Long.parseLong throws
        // NumberFormatException for a non-numeric id.
        final Product book = Product.findById(Long.parseLong(event.task.id));
        WordBookRow.setState((int) book.getItemId(), DownloadState.DOWNLOADING);
        // Converts bytes to megabytes, e.g. 5,242,880 bytes becomes 5.0.
        final double totalSize = event.task.getTotalSize() / (1024 * 1024.0);
        final double downloadSize = event.task.getDownloadedSize() / (1024 * 1024.0);
        WordBookRow.setTotalSize((int) book.getItemId(), totalSize);
        WordBookRow.setDownloadedSize((int) book.getItemId(), downloadSize);
        WordBookRow.setProgress((int) book.getItemId(), event.task.getProgress());
        // listView is only set in onCreateView, so events that arrive before the view exists
        // update row state without redrawing.
        if (listView != null) {
            notifyAdapterChanged();
        }
    }

    @Override
    public final void onProgress(final DownloadEvent event) {
        final Product book = Product.findById(Long.parseLong(event.task.id));
        final long progress = event.task.getProgress();
        final DownloadState rowState = WordBookRow.getState((int) book.getItemId());
        // Progress is ignored once the row has left DOWNLOADING, e.g. after the download button
        // cancelled it and set NORMAL.
        if (rowState == DownloadState.DOWNLOADING) {
            final double totalSize = event.task.getTotalSize() / (1024 * 1024.0);
            final double downloadSize = event.task.getDownloadedSize() / (1024 * 1024.0);
            // The row is redrawn only when the progress value changed; if the stored value is 40
            // and the event also reports 40, nothing is refreshed.
            if (Math.abs(progress - WordBookRow.getProgress((int) book.getItemId())) > 0) {
                WordBookRow.setTotalSize((int) book.getItemId(), totalSize);
                WordBookRow.setDownloadedSize((int) book.getItemId(), downloadSize);
                WordBookRow.setProgress((int) book.getItemId(), progress);
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshRow((int) book.getItemId());
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            Logger.debug("state = " + event.task.state);
            Logger.debug("download percent = " + event.task.getProgress());
            // The cast assumes every task reported here is a DownloadRequest, otherwise it throws
            // ClassCastException.
            Logger.debug("decompress percent = " + ((DownloadRequest) event.task).decompressPercent);
        }
    }

    @Override
    public final synchronized void onComplete(final DownloadEvent event) {
        final Product book = Product.findById(Long.parseLong(event.task.id));
        // The stored word book is refreshed from the finished download before its content is
        // decompressed.
        WordBook.refresh(book.getItemId());
        final PurchaseRecord purchaseRecord = new PurchaseRecord(book, null, false);
        final BookDecompressTask task = new BookDecompressTask(purchaseRecord);
        task.addListener(new ProcessListener() {

            @Override
            public void onProgress(final ProcessEvent event) {
            }

            @Override
            public void onError(final ProcessEvent event) {
                // A failed decompress puts the row back to NORMAL with progress -1, the same reset
                // used by download errors and cancellation.
                WordBookRow.setState((int) book.getItemId(), DownloadState.NORMAL);
                WordBookRow.setProgress((int) book.getItemId(), -1);
                if (event != null && event.error != null) {
                    // errorClass is compared by identity, so a subclass of NetworkException gets
                    // the processing-error message.
                    if (event.error.errorClass == NetworkException.class) {
                        AlertDialogs.showCompletionDialog(Strings.Common.ERROR_TITLE.value(),
                                Strings.Common.UNKNOWN_ERROR_MESSAGE.value(), getActivity(), true);
                    } else {
                        AlertDialogs.showCompletionDialog(Strings.Common.ERROR_TITLE.value(),
                                Strings.Download.PROCESSING_ERROR_MESSAGE.value(), getActivity(), true);
                    }
                }
                notifyAdapterChanged();
            }

            @Override
            public void onComplete(final ProcessEvent event) {
                WordBookRow.setState((int) book.getItemId(), DownloadState.INSTALLED);
                WordBookRow.setProgress((int) book.getItemId(), -1);
                // Each row is cast to WordBookRow and matched by the book's id narrowed to int.
                for (final RowItem item : bookItems) {
                    final WordBookRow row = (WordBookRow) item;
                    if (row.book.getId() == (int) book.getItemId()) {
                        // The installed book's row is always shown.
                        row.setSelected(true);
                    }
                }
                notifyAdapterChanged();
            }

            @Override
            public void onPreStart() {
            }

        });
        // The listener is added before the task starts so that no progress, error or completion
        // event is missed.
        task.executeTask();
    }

    /**
     * Callers may run on the download or task thread, so the adapter is only notified through
     * runOnUiThread; when the fragment has no activity nothing is redrawn, and any exception is
     * logged rather than thrown.
     */
    private synchronized void notifyAdapterChanged() {
        try {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (final Exception e) {
            Logger.error(e.getMessage());
        }
    }

    @Override
    public final synchronized void onError(final DownloadEvent event) {
        // Assumes event.error is non-null.
        Logger.error(event.error.getMessage());
        final Product book = Product.findById(Long.parseLong(event.task.id));
        WordBookRow.setState((int) book.getItemId(), DownloadState.NORMAL);
        WordBookRow.setProgress((int) book.getItemId(), -1);
        // Download errors arrive on the download thread; the list is refreshed on the UI thread.
        notifyAdapterChanged();
        ViewStyles.showDownloadError(getActivity(), event);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        final View view = inflater.inflate(R.layout.fragment_word_content_settings_list, container, false);

        // bookItems is a field that outlives the view, so it is emptied to avoid duplicate rows
        // when the view is created again.
        bookItems.clear();

        // Get Word content items
        wordBooks = WordBook.listAll();
        // The iterator's remove is used so books can be dropped while iterating without a
        // ConcurrentModificationException.
        final Iterator<WordBook> iter = wordBooks.iterator();
        while (iter.hasNext()) {
            final WordBook wordContent = iter.next();
            if (wordContent.isSpecialBook() || wordContent.isDefaultTransliteration()) {
                iter.remove();
            } else if (wordContent.isDefaultTranslation()) {
            }
        }
        final List<WordBook> books = wordBooks;

        final List<WordBook> sortedBooks = new ArrayList<WordBook>();
        // The saved order is the full id list written by onPause.
        final List<Long> list = UserSettings.getInstance().getList("quranWordsAllBooks", Lists.<Long> newArrayList());
        if (!ListUtils.isNotEmpty(list)) {
            WordBook lang2Transliteration = null;
            WordBook lang1Transliteration = null;
            for (final WordBook wordBook : books) {
                // With no saved order, books keep their listed order except that the book with id
                // 23 is moved to the second place.
                if (!wordBook.isDefaultTransliteration() && wordBook.getId() != 23L) {
                    sortedBooks.add(wordBook);
                } else {
                    if (wordBook.isDefaultTransliteration()) {
                        lang2Transliteration = wordBook;
                    } else if (wordBook.getId() == 23L) {
                        lang1Transliteration = wordBook;
                    }
                }
            }
            // Trace: books A, B, X(23), C give sortedBooks A, B, C, and inserting X at index 1
            // yields A, X, B, C; if X is the only book it is added at index 0.
            if (lang1Transliteration != null) {
                if (sortedBooks.isEmpty()) {
                    sortedBooks.add(lang1Transliteration);
                } else {
                    sortedBooks.add(1, lang1Transliteration);
                }
            }

            if (lang2Transliteration != null) {
                sortedBooks.add(lang2Transliteration);
            }
        } else {
            // Each saved id moves its first matching book into sortedBooks and removes it from
            // books, so a repeated id in the saved list matches only once and ids with no book are
            // skipped.
            for (final Object id : list) {
                for (int j = 0; j < books.size(); j++) {
                    if (books.get(j).getId() == ((Long) id).longValue()) {
                        sortedBooks.add(books.get(j));
                        books.remove(j);
                        break;
                    }
                }
            }
            // Books missing from the saved order keep the order returned by getAll.
            sortedBooks.addAll(books);
        }

        wordBooks = sortedBooks;
        for (int j = 0; j < wordBooks.size(); j++) {
            // Each row is given its index in the sorted list.
            final WordBookRow row = new WordBookRow(wordBooks.get(j), j);
            bookItems.add(row);
        }

        // The click listener is set statically on WordBookRow, so each new view replaces the one
        // used by every row.
        WordBookRow.setClickListener(clickListener);
        adapter = new WordContentListAdapter(getActivity(), bookItems);

        listView = (DragSortListView) view.findViewById(R.id.WordContetnSettingsListView);
        // Dragging starts on touch-down on the drag handle view, and a drop is handed to
        // dropListener to move the row.
        dragController = new DragSortScrollController(listView);
        dragController.setDragHandleId(R.id.drag_handle);
        dragController.setSortEnabled(true);
        dragController.setDragInitMode(DragSortController.ON_DOWN);
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);

        // Must run after the adapter exists, because it ends by notifying the adapter.
        applyHiddenBooks();

        final TextView contentSourcesView = (TextView) view.findViewById(R.id.contentSourcesTextView);
        contentSourcesView.setText(Strings.Book.BOOKS.value());
        // The header text size is given in pixels, computed by UiUtils from the two dimension
        // resources.
        contentSourcesView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UiUtils.getAdjustedWidth(R.dimen.word_info_window_width, R.dimen.q_words_content_sources));
        contentSourcesView.setTypeface(UiUtils.getCustomFont(), Typeface.BOLD);

        Logger.debug("OnCreateViewCalled");
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Logger.debug("OnResumeCalled");
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The three lists are built from bookItems in its current order; each row with a book
        // counts as either hidden or visible, and all rows with a book are written to the full
        // list that drives the order on the next onCreateView.
        final List<Long> hiddenData = Lists.newArrayList();
        for (final RowItem item : bookItems) {
            if (!item.isSelected()) {
                final WordBook book = ((WordBookRow) item).book;
                if (book != null) {
                    hiddenData.add(book.getId());
                }
            }
        }
        UserSettings.getInstance().setList("quranWordsHiddenBooks", hiddenData);

        final List<Long> selectedData = Lists.newArrayList();
        for (final RowItem item : bookItems) {
            if (item.isSelected()) {
                final WordBook book = ((WordBookRow) item).book;
                if (book != null) {
                    selectedData.add(book.getId());
                }
            }
        }
        UserSettings.getInstance().setList("quranWordsVisibleBooks", selectedData);

        final List<Long> allBooksData = Lists.newArrayList();
        for (final RowItem item : bookItems) {
            final WordBook book = ((WordBookRow) item).book;
            if (book != null) {
                allBooksData.add(book.getId());
            }
        }
        UserSettings.getInstance().setList("quranWordsAllBooks", allBooksData);
        Logger.debug("OnPauseCalled");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.debug("OnDestroyCalled");
    }

    private final DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public final void drop(final int from, final int to) {
            // A drop onto its own position changes nothing; otherwise the row is removed at from
            // and inserted at to through the adapter.
            if (from != to) {
                final RowItem wordContent = adapter.getItem(from);
                adapter.remove(wordContent);
                adapter.insert(wordContent, to);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Repeated quick taps are ignored so one tap does not start or cancel a download
            // twice.
            if (UiUtils.isRapidTap()) {
                return;
            }
            final ImageView downloadBtn = (ImageView) v;
            // Without a connection nothing changes, neither for a start nor for a cancel.
            if (!AlertDialogs.checkInternetConnection(getActivity())) {
                return;
            }
            final Object tag = downloadBtn.getTag();
            if (tag != null) {
                // The button tag is expected to be a Long book id; it is unboxed and narrowed to
                // the int key used by WordBookRow, and a tag of another type throws
                // ClassCastException.
                final int id = (int) (long) (Long) tag;
                final DownloadState status = WordBookRow.getState(id);
                // A row in WAITING ignores taps until the request it started moves on.
                if (status != DownloadState.WAITING) {
                    final Product book = Product.findByTypeAndId(ProductType.WORD_BOOK, id);
                    // A tap during a download cancels it and resets the row right away, so later
                    // onProgress calls for it are ignored.
                    if (status == DownloadState.DOWNLOADING) {
                        Logger.debug("Status is downloading So it will be cancelled!");
                        WordBookRow.setState(id, DownloadState.NORMAL);
                        WordBookRow.setProgress(id, -1);
                        PurchaseManager.getInstance().cancelDownload(book);
                        adapter.notifyDataSetChanged();
                    } else if (book != null) {
                        // The row goes to WAITING before the request, and the fragment is passed
                        // as the DownloadListener so the request's start, progress, completion and
                        // error events come back to this class.
                        WordBookRow.setState(id, DownloadState.WAITING);
                        final PurchaseCallback callback = new PurchaseCallback() {
                            @Override
                            public void onPurchased(final Product book) {
                                // When onPurchased is called, the row returns to NORMAL with
                                // progress -1.
                                WordBookRow.setState((int) book.getItemId(), DownloadState.NORMAL);
                                WordBookRow.setProgress((int) book.getItemId(), -1);
                                adapter.notifyDataSetChanged();
                            }
                        };
                        PurchaseManager.getInstance().downloadProduct(getActivity(), book, callback, null, WordBookSettingsFragment.this);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The clicked position indexes bookItems directly.
        final RowItem item = bookItems.get(position);
        toggleSelection(item);
    }

    private void toggleSelection(final RowItem item) {
        // A row can be deselected only if another row stays selected; when it was the only
        // selected row, it is selected again, so the list never ends up with every book hidden.
        if (item.isSelected()) {
            item.setSelected(false);
            boolean hasSelectedRow = false;
            for (final RowItem rowItem : bookItems) {
                if (rowItem.isSelected()) {
                    hasSelectedRow = true;
                    break;
                }
            }
            if (!hasSelectedRow) {
                item.setSelected(true);
            }
        } else {
            item.setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    private void applyHiddenBooks() {

        // Restore books state
        for (int j = 0; j < bookItems.size(); j++) {
            // All rows start selected and only the ids in the saved hidden list are cleared, so an
            // empty hidden list shows every book, and ids with no row are skipped.
            bookItems.get(j).setSelected(true);
        }
        final List<Long> hiddenBooksList = UserSettings.getInstance().getQuranWordsHiddenBooks();
        if (!hiddenBooksList.isEmpty()) {
            for (final long i : hiddenBooksList) {
                for (int j = 0; j < bookItems.size(); j++) {
                    final WordBookRow row = (WordBookRow) bookItems.get(j);
                    if (row.book.getId() == i) {
                        bookItems.get(j).setSelected(false);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
