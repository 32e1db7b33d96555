/*
 * Lists verse books grouped by language, with a segmented language selector that is hidden when
 * the map holds fewer than two languages, and tracks download and install progress for those
 * books. A caller passes the language-to-books map through setBooksByLanguage before the view is
 * created. onCreateView then builds one button per language and picks the starting language, and
 * showBooks rebuilds the rows and adapter for it. The hosting activity and the language choice sit
 * in static fields shared by every instance. Download callbacks write state and progress into the
 * adapter's per-book tables and post list refreshes to the UI thread; a finished download starts
 * decompression, and only its completion marks the book installed.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatec.controllers.activities.VerseBooksActivity;
import com.teldatec.controllers.adapters.BookListAdapter;
import com.teldatec.core.process.task.BookDecompressTask;
import com.teldatec.core.process.task.ProcessEvent;
import com.teldatec.core.process.task.ProcessListener;
import com.teldatec.core.ui.UiUtils;
import com.teldatec.core.ui.ViewStyles;
import com.teldatec.data.BookItem;
import com.teldatec.data.ListItem;
import com.teldatec.userdata.IndexedItem;
import com.teldatec.userdata.PurchaseRecord;
import com.teldatec.download.DownloadEvent;
import com.teldatec.download.DownloadListener;
import com.teldatec.download.DownloadRequest;
import com.teldatec.exceptions.NetworkException;
import com.teldatec.quran.R;
import com.teldatec.ui.dialogs.AlertDialogs;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.bayan.android.app.BayanApplication;
import io.bayan.common.Language;
import io.bayan.common.layout.Item;
import io.bayan.common.layout.ThemeFactory;
import io.bayan.common.geometry.Bounds;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.MapUtils;
import io.bayan.common.callback.ValueCallback;
import io.bayan.common.thread.TaskScheduler;
import io.bayan.quran.data.LibraryRepository;
import io.bayan.quran.entity.ProductFeature;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.billing.PurchaseService;
import io.bayan.quran.user.AccessLimits;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.RemainingLibraryCallback;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserException;
import io.bayan.quran.view.NoticeView;
import io.bayan.quran.view.color.ColorPalette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BookStoreFragment extends Fragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, DownloadListener {
    /**
     * Static, so updateTitle and FinishActivityListener can reach the host without an instance;
     * each onCreateView reassigns it.
     */
    static VerseBooksActivity activity;
    /**
     * When true, onCreateView reopens selectedLanguage (or the first key) and reloadLanguages is
     * allowed to act; onItemClick clears it on the store fragment so that view starts at the first
     * language.
     */
    public boolean restoreSelection;
    /**
     * Limits download error dialogs to one until onProgress clears it again.
     */
    public boolean errorShown;
    /**
     * Rows behind the current adapter, so list positions in onItemClick index straight into it.
     */
    private final List<ListItem> items = new ArrayList<ListItem>();
    private SegmentedGroup languageGroup;
    private ViewGroup noticeHolder;
    private NoticeView noticeView;
    private Item.ItemFilter noticeListener;
    /**
     * Static, so the choice outlives this fragment until resetSelection. currentLanguage is set
     * for a single-language map and when not restoring; selectedLanguage follows the segmented
     * control.
     */
    private static Language currentLanguage, selectedLanguage;
    private ListView listView;
    private View rootView;
    /**
     * Raw lists may mix VerseBook and Language entries; showBooks drops anything else, nulls
     * included.
     */
    private Map<Language, List> booksByLanguage;
    private BookListAdapter adapter;

    /**
     * With both cleared, the next restoring onCreateView falls back to the first language key.
     */
    public static void resetSelection() {
        currentLanguage = null;
        selectedLanguage = null;
    }

    /**
     * Progress and state live in BookListAdapter statics keyed by book id (the product's item id), so they survive
     * showBooks replacing the adapter.
     */
    public static void setDownloadProgress(int product, long progress) {
        BookListAdapter.setProgress(product, progress);
    }

    public static void setDownloadState(int product, BookListAdapter.DownloadState state) {
        BookListAdapter.setState(product, state);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (VerseBooksActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_book_store, container, false);

        languageGroup = (SegmentedGroup) rootView.findViewById(R.id.segmented_group_book_languages);
        languageGroup.setOnCheckedChangeListener(this);

        // Both branches further down take the first key, so the map must hold at least one
        // language by now.
        if (MapUtils.isEmpty(booksByLanguage) || booksByLanguage.size() == 1) {
            rootView.findViewById(R.id.segmented_group_holder).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.segmented_group_holder).setVisibility(View.VISIBLE);
            for (Language language : booksByLanguage.keySet()) {
                RadioButton button = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.view_segmented_control_item, null);
                if (language.isUndefined()) {
                    button.setText(Strings.Common.OTHER.value());
                } else {
                    button.setText(language.mNativeName);
                }
                // The language id goes in the tag and is read back as a long in onCheckedChanged
                // and findLanguageButton.
                button.setTag(language.getId());
                languageGroup.addView(button);
                // Restyles the segments after every added button.
                languageGroup.updateBackground();
            }
        }

        listView = (ListView) rootView.findViewById(R.id.listViewContentBooks);
        listView.setOnItemClickListener(this);

        if (restoreSelection) {
            // A null selection, as after resetSelection, falls back to the first key in the map's
            // iteration order.
            Language select = selectedLanguage != null ? selectedLanguage : booksByLanguage.keySet().iterator().next();
            View button = findLanguageButton(select);
            if (button != null) {
                if (languageGroup.getCheckedRadioButtonId() != button.getId()) {
                    // check fires onCheckedChanged before the next lines run; if that callback
                    // sees a new language it already calls showBooks.
                    languageGroup.check(button.getId());
                    selectedLanguage = select;
                    showBooks(selectedLanguage);
                }
            } else {
                // No button exists when the selector is hidden, so the books are shown directly.
                selectedLanguage = select;
                showBooks(selectedLanguage);
            }
        } else {
            // Not restoring always starts at the first language and leaves selectedLanguage as it
            // was.
            currentLanguage = booksByLanguage.keySet().iterator().next();
            showBooks(currentLanguage);
        }

        listView.setAdapter(adapter);
        listView.setDivider(BayanApplication.getDrawableById(R.drawable.recitation_list_divider));

        noticeHolder = (ViewGroup) rootView.findViewById(R.id.frame_layout_notice_view_holder);
        // A new root view drops any notice view and listener from an earlier view, so showNotice
        // builds them again.
        noticeView = null;
        noticeListener = null;

        // needsSync is consumed here: when set, ensureLoaded(false) may sync purchases before
        // showing the notice; clearing it lets later views skip that.
        ensureLoaded(!activity.needsSync);
        activity.needsSync = false;

        return rootView;
    }

    /**
     * Takes the first matching path: notice hidden, so only refresh; quota of zero, so show the
     * notice; doRefresh, so show the notice; otherwise show a loading indicator, update the
     * remaining library count and call itself with true.
     */
    public void ensureLoaded(boolean doRefresh) {
        if (activity.noticeHidden) {
            noticeHolder.setVisibility(View.GONE);
            refreshList();
        } else if (activity.bookQuota == 0L) {
            showNotice();
            refreshList();
        } else if (doRefresh) {
            showNotice();
            refreshList();
        } else {
            ThemeFactory.showProgress(Strings.Common.LOADING.value());

            AccessLimits limits = AccessLimits.getInstance();
            // Whether the sync succeeds or fails, the notice is refreshed afterwards
            ValueCallback<Long> callback = new ValueCallback<Long>() {
                @Override
                public void onSuccess(Long value) {
                    complete();
                }

                @Override
                public void onError(Exception e) {
                    complete();
                }

                // Posted to the UI thread because the sync may report from another thread; passing
                // true means the recursive call never reaches this sync branch again.
                private void complete() {
                    TaskScheduler.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshLimits();
                            ensureLoaded(true);

                            ThemeFactory.hideProgress();
                        }
                    });
                }
            };

            long remain = limits.getRemainingLibrary();
            // Zero and Long.MAX_VALUE complete at once without a network call; any other count,
            // for example 3, triggers syncPurchases.
            if (remain == 0L || remain == Long.MAX_VALUE) {
                callback.onSuccess(remain);
            } else {
                User user = User.getCurrentUser();
                // With no current user the sync is skipped, yet onError still completes and
                // refreshes the notice.
                if (user == null) {
                    callback.onError(new UserException());
                } else {
                    PurchaseService.getInstance().syncPurchases(user, new RemainingLibraryCallback(limits, callback));
                }
            }
        }
    }

    private void showNotice() {
        noticeHolder.setVisibility(View.VISIBLE);
        // The notice frame needs a positive content width; before the layout has one, creation is
        // posted to run later on the UI thread.
        if (noticeView == null) {
            if (activity.getContentWidth() > 0.0) {
                createNoticeView();
            } else {
                activity.rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        createNoticeView();
                    }
                });
            }
        } else {
            // An existing notice is updated and resized rather than rebuilt.
            noticeView.update();
            updateNotice();
        }
    }

    private void createNoticeView() {
        noticeView = new NoticeView(ProductFeature.LIBRARY);
        noticeHolder.addView((View) noticeView.getView().getData());
        noticeView.setCursor(ColorPalette.surfaceColor);
        double width = activity.getContentWidth();
        // Falls back to this fragment's view width when the content width is still zero or less.
        width = width <= 0.0 ? getView().getWidth() : width;
        // The height is only provisional; updateNotice replaces it with the children's bounds.
        noticeView.setFrame(new Bounds(0.0, 0.0, width, 1000.0));

        // Created once per notice view; both taps share the listener that finishes the activity.
        if (noticeListener == null) {
            noticeListener = new FinishActivityListener(this);
            noticeView.addListener(NoticeView.NoticeAction.JOIN_WAITLIST_TAP, noticeListener);
            noticeView.addListener(NoticeView.NoticeAction.SIGN_UP_TAP, noticeListener);
        }
        updateNotice();
    }

    private void updateNotice() {
        if (noticeView != null) {
            double height = noticeView.getChildrenBounds().getHeight();
            noticeView.setHeight(height);
        }
    }

    private void reloadLanguages() {
        // Only a restoring fragment reloads every language from the repository and reshows
        // selectedLanguage; showBooks does nothing if that is null.
        if (restoreSelection) {
            setBooksByLanguage(LibraryRepository.getInstance().getBooksByLanguage());
            showBooks(selectedLanguage);
        }
    }

    public void setBooksByLanguage(Map<Language, List> booksByLanguage) {
        // The map must not be null, since size is read at once. A single-language map makes that
        // language current, titles the activity and is logged as a bookstore view.
        this.booksByLanguage = booksByLanguage;
        if (this.booksByLanguage.size() == 1) {
            currentLanguage = this.booksByLanguage.keySet().iterator().next();
            updateTitle();
            AnalyticsLogger.logBookstoreView(currentLanguage);
        }
    }

    public static void updateTitle() {
        // Static because it reads only static state; the title changes only in STORE mode, and
        // currentLanguage must already be set.
        if (activity.mode == VerseBooksActivity.Mode.STORE) {
            activity.setTitle(currentLanguage.mNativeName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListItem item = items.get(position);

        // Only language rows react; tapping a book row does nothing here.
        if (item instanceof IndexedItem) {
            Language language = ((IndexedItem) item).source;
            // The activity's store fragment may be a different instance from this one, which is
            // then configured and shown.
            BookStoreFragment fragment = activity.storeFragment;

            Map<Language, List> languages = LibraryRepository.getInstance().getBooksFor(language);
            // When the repository returns no entry for the tapped language, this fragment reloads
            // its own languages instead of opening the store.
            if (!languages.containsKey(language)) {
                reloadLanguages();
            } else {
                fragment.setBooksByLanguage(languages);
                fragment.restoreSelection = false;
                activity.showBookStore(true);
            }
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public boolean containsBook(VerseBook book) {
        if (booksByLanguage != null) {
            for (Language language : booksByLanguage.keySet()) {
                // Matches on language identity only: true when any key is the book's language,
                // whatever books that key lists.
                if (language == book.getLanguage()) {
                    return true;
                }
            }
        } else {
            Logger.error("languages map is null!");
        }
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        View button = group.findViewById(checkedId);
        // Reads back the id that onCreateView stored in the tag.
        long tag = (long) button.getTag();
        Language language = Language.fromId(tag);

        // The identity check skips a rebuild when the same language is checked again, as happens
        // when showBooks checks the button it just displayed.
        if (selectedLanguage != language) {
            selectedLanguage = language;
            showBooks(selectedLanguage);
            AnalyticsLogger.logBookstoreView(selectedLanguage);
        }
    }

    /**
     * A null language gives the first button, or null for an empty group; otherwise the button
     * whose tag equals the language id, or null.
     */
    private View findLanguageButton(Language language) {
        if (language != null) {
            for (int i = 0; i < languageGroup.getChildCount(); ++i) {
                View button = languageGroup.getChildAt(i);
                long tag = (long) button.getTag();
                if (language.getId() == tag) {
                    return button;
                }
            }
        } else {
            return languageGroup.getChildCount() > 0 ? languageGroup.getChildAt(0) : null;
        }
        return null;
    }

    private void showBooks(Language language) {
        // Null leaves the old rows and adapter untouched. Otherwise indexes only accepted entries:
        // for a list of book, null, language, the book gets 0 and the language row 1.
        if (language != null) {
            items.clear();
            List list = booksByLanguage.get(language);

            if (!ListUtils.isEmpty(list)) {
                int index = 0;
                for (Object item : list) {
                    if (item != null && (item instanceof VerseBook || item instanceof Language)) {
                        ListItem listItem = null;

                        if (item instanceof VerseBook) {
                            VerseBook book = (VerseBook) item;
                            listItem = new BookItem(book);
                            ((BookItem) listItem).setIndex(index);

                        } else if (item instanceof Language) {
                            Language languageItem = (Language) item;
                            listItem = new IndexedItem(languageItem);
                            listItem.setIndex(index);
                        }
                        items.add(listItem);
                        ++index;
                    }
                }
            }

            // A new adapter per call; progress survives because it lives in BookListAdapter's
            // static tables.
            adapter = new BookListAdapter(activity, items);
            listView.setAdapter(adapter);

            View button = findLanguageButton(language);
            if (button != null) {
                // Checking fires onCheckedChanged, which calls showBooks again only when
                // selectedLanguage differs from this language.
                if (languageGroup.getCheckedRadioButtonId() != button.getId()) {
                    languageGroup.check(button.getId());
                }
            }

            refreshList();

            TextView noBooksTextView = (TextView) rootView.findViewById(R.id.textViewNoBooks);
            // An empty result swaps the list for a localized no-books message.
            if (items.isEmpty()) {
                listView.setVisibility(View.GONE);
                noBooksTextView.setTypeface(UiUtils.getCustomFont());
                noBooksTextView.setText(Strings.Book.NO_BOOKS.value());
                noBooksTextView.setVisibility(View.VISIBLE);
                noBooksTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.getDimensionPixels(R.dimen.books_library_no_books_text_size));
            } else {
                listView.setVisibility(View.VISIBLE);
                noBooksTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public synchronized void onStart(DownloadEvent evt) {
        // Task ids are product ids as decimal strings; rows are keyed by the product's item id
        // narrowed to int.
        Product product = Product.findById(Long.parseLong(evt.task.id));

        BookListAdapter.setState((int) product.getItemId(), BookListAdapter.DownloadState.DOWNLOADING);

        // Divides sizes by 1024 twice, e.g. 5,242,880 becomes 5.0.
        double downloadedSize = evt.task.getDownloadedSize() / (1024.0 * 1024.0);
        double totalSize = evt.task.getTotalSize() / (1024.0 * 1024.0);

        BookListAdapter.setDownloadedSize((int) product.getItemId(), downloadedSize);
        BookListAdapter.setDownloadSize((int) product.getItemId(), totalSize);
        setDownloadProgress((int) product.getItemId(), evt.task.getProgress());

        // Events can arrive before the view exists; the stored state is still used when rows are
        // later bound.
        if (listView != null) {
            refreshList();
        }
    }

    @Override
    public void onProgress(DownloadEvent evt) {
        // Any progress lets the next error show its dialog again.
        errorShown = false;

        Product product = Product.findById(Long.parseLong(evt.task.id));

        long percent = evt.task.getProgress();
        // Progress for a book not marked DOWNLOADING, such as one onError has reset to NORMAL, is
        // ignored.
        if (BookListAdapter.getState((int) product.getItemId()) == BookListAdapter.DownloadState.DOWNLOADING) {
            double dLoaded = evt.task.getDownloadedSize() / (1024.0 * 1024.0);
            double dTotal = evt.task.getTotalSize() / (1024.0 * 1024.0);

            // Only a changed percentage updates the tables and the row, e.g. 42 after 41; a second
            // 42 is skipped.
            if (Math.abs(percent - BookListAdapter.getProgress((int) product.getItemId())) > 0f) {
                BookListAdapter.setDownloadedSize((int) product.getItemId(), dLoaded);
                BookListAdapter.setDownloadSize((int) product.getItemId(), dTotal);
                setDownloadProgress((int) product.getItemId(), percent);

                // downloads report from their own thread; the row is bound on the UI thread
                final int bookId = (int) product.getItemId();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws just this book's row instead of the whole list.
                        adapter.refreshItem(bookId);
                    }
                });
            }

            Logger.debug("state = " + evt.task.state);
            Logger.debug("download percent = " + evt.task.getProgress());
            Logger.debug("decompress percent = " + ((DownloadRequest) evt.task).decompressPercent);
        }
    }

    @Override
    public synchronized void onComplete(final DownloadEvent evt) {
        final Product product = Product.findById(Long.parseLong(evt.task.id));
        PurchaseRecord record = new PurchaseRecord(product, null, false);

        BookDecompressTask task = new BookDecompressTask(record);
        task.addListener(new ProcessListener() {
            @Override
            public void onPreStart() {

            }

            @Override
            public void onProgress(ProcessEvent processEvent) {

            }

            @Override
            public void onComplete(ProcessEvent processEvent) {
                // Marks the book installed and resets progress to -1, as onError does.
                setDownloadState((int) product.getItemId(), BookListAdapter.DownloadState.INSTALLED);
                setDownloadProgress((int) product.getItemId(), -1L);

                refreshList();

                VerseBook book = VerseBook.findById(product.getItemId());
                // The library fragment reloads, and the store rebuilds its current language only
                // if it lists this book's language.
                activity.libraryFragment.reloadLanguages();
                BookStoreFragment fragment = activity.storeFragment;
                if (fragment.containsBook(book) && currentLanguage != null) {
                    Map<Language, List> languages = LibraryRepository.getInstance().getBooksFor(currentLanguage);

                    if (!languages.containsKey(currentLanguage)) {
                        // Keeps currentLanguage as a key so showBooks still finds an entry for it.
                        languages.put(currentLanguage, new ArrayList());
                    }

                    fragment.setBooksByLanguage(languages);
                    fragment.showBooks(currentLanguage);
                }
            }

            @Override
            public void onError(ProcessEvent processEvent) {
                setDownloadState((int) product.getItemId(), BookListAdapter.DownloadState.NORMAL);
                setDownloadProgress((int) product.getItemId(), -1L);
                // A dialog appears only when the event carries an error; network errors get the
                // generic message, others the processing message.
                if (processEvent != null && processEvent.error != null) {
                    if (processEvent.error.errorClass == NetworkException.class) {
                        AlertDialogs.showCompletionDialog(Strings.Common.ERROR_TITLE.value(), Strings.Common.UNKNOWN_ERROR_MESSAGE.value(), getActivity(), true);
                    } else {
                        AlertDialogs.showCompletionDialog(Strings.Common.ERROR_TITLE.value(), Strings.Download.PROCESSING_ERROR_MESSAGE.value(), getActivity(), true);
                    }
                }

                refreshList();
            }
        });

        task.executeTask();
    }

    @Override
    public synchronized void onError(DownloadEvent evt) {
        Logger.error(evt.error.getMessage());

        Product product = Product.findById(Long.parseLong(evt.task.id));

        BookListAdapter.setState((int) product.getItemId(), BookListAdapter.DownloadState.NORMAL);
        BookListAdapter.setProgress((int) product.getItemId(), -1L);
        refreshList();

        if (!errorShown) {
            errorShown = true;
            ViewStyles.showDownloadError(getActivity(), evt);
        }
    }

    /**
     * Safe to call from download threads because the update is posted to the UI thread; the
     * adapter is read when the Runnable runs, so it is whichever showBooks set last.
     */
    public synchronized void refreshList() {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BookStoreFragment fragment = BookStoreFragment.this;
                    if (fragment.adapter != null) {
                        fragment.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
