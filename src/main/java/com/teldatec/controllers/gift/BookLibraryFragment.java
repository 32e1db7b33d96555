/*
 * Builds a sectioned list of the purchased verse books, one header per supported language that has
 * books, and marks the book the content book panel currently shows. Tapping a book makes it the
 * panel's left book when the panel is enabled, or its right book otherwise. It then saves both
 * panel books to user settings, reloads word books, reopens the panel at its top verse and closes
 * the activity. Rows live in a static list that onCreateView rebuilds, and onItemClick reads rows
 * from it by the tapped position.
 */
package com.teldatec.controllers.gift;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldatec.controllers.adapters.BookAdapter;
import com.teldatec.core.app.LocaleRegistry;
import com.teldatec.core.books.VerseBookSplitter;
import com.teldatec.core.ui.ContentBookPanel;
import com.teldatec.data.BookItem;
import com.teldatec.data.ListItem;
import com.teldatec.quran.R;

import io.bayan.common.Language;
import io.bayan.common.util.ListUtils;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.resource.Strings;
import io.bayan.quran.service.analytics.AnalyticsListSource;
import io.bayan.quran.service.analytics.AnalyticsLogger;
import io.bayan.quran.service.analytics.ItemCategory;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.List;

public final class BookLibraryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ListView booksList;

    private BookAdapter bookLibraryAdapter;
    /**
     * Holds the list position of the book that matches the panel's current book. When no book
     * matches it stays 1, which is the first book row after the first header whenever any books
     * exist.
     */
    private int selectedBookIndex = 1;

    /**
     * Static, so the list is shared by every instance and outlives any single view. The adapter
     * shows this same list, so click positions index straight into it.
     */
    private static List<ListItem> librarySections = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_library, container, false);
        booksList = (ListView) view.findViewById(R.id.listViewContentBooks);
        booksList.setOnItemClickListener(this);

        // Without this clear, a second onCreateView would append a new copy of every header and
        // book after the old rows.
        librarySections.clear();

        VerseBookSplitter verseBookSplitter = VerseBookSplitter.getInstance();
        List<VerseBook> allBooks = verseBookSplitter.getPurchasedVerseBooks();

        LocaleRegistry localeRegistry = LocaleRegistry.getInstance();
        List<Language> languages = localeRegistry.getSupportedLanguages();
        for (Language language : languages) {
            ListItem section = new ListItem();
            // The UNDEFINED section takes books whose language is neither Arabic nor English,
            // because the switch below sends every other book language to isUndefined().
            if (language == Language.UNDEFINED) {
                section.mName = Strings.Common.OTHER.value();
            } else {
                section.mName = language.mNativeName;
            }

            List<VerseBook> vbs = new ArrayList<>();
            if (!ListUtils.isEmpty(allBooks)) {

                for (VerseBook verseBook : allBooks) {
                    if (verseBook != null) {
                        boolean langEquals = false;
                        // A book joins a section only when its language family matches, so an
                        // English book lands only under the section whose language reports
                        // isEnglish().
                        switch (verseBook.getLanguage()) {
                            case ARABIC:
                                langEquals = language.isArabic();
                                break;
                            case ENGLISH:
                                langEquals = language.isEnglish();
                                break;
                            default:
                                langEquals = language.isUndefined();
                                break;
                        }
                        if (langEquals) {
                            vbs.add(verseBook);
                        }
                    }
                }

            }

            // A header is added only for a language that has at least one book, so languages
            // without books leave no empty section.
            if (!vbs.isEmpty()) {
                librarySections.add(section);
            }

            int i = 0;
            for (VerseBook verseBook : vbs) {
                BookItem book = new BookItem(verseBook);
                // The counter restarts at 0 for each language, so the index is the book's place
                // within its section, not its list position.
                book.setIndex(i++);
                // Compares against the left book id when the panel is enabled and the right one
                // otherwise, the same side onItemClick writes to.
                if ((ContentBookPanel.isEnabled() && book.book.getId() == ContentBookPanel.getLeftBookId())
                        || (!ContentBookPanel.isEnabled() && book.book.getId() == ContentBookPanel.getRightBookId())) {
                    // The size before the add is the position this book is about to take. With one
                    // header at 0, the first book gets position 1.
                    selectedBookIndex = librarySections.size();
                    book.selected = true;
                } else {
                    book.selected = false;
                }
                librarySections.add(book);
            }
        }

        bookLibraryAdapter = new BookAdapter(getActivity(), librarySections);
        booksList.setAdapter(bookLibraryAdapter);
        booksList.setDivider(null);
        bookLibraryAdapter.setSelectedPosition(selectedBookIndex);

        return view;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Selection is set even for header rows, but only BookItem rows change the panel below.
        bookLibraryAdapter.setSelectedPosition(position);
        ListItem object = librarySections.get(position);

        if (object.getClass() == BookItem.class) {
            BookItem bookItem = (BookItem) object;

            int bookId = (int) bookItem.book.getId();
            if (ContentBookPanel.isEnabled()) {
                ContentBookPanel.setLeftBookId(bookId);
            } else {
                ContentBookPanel.setRightBookId(bookId);
            }

            AnalyticsLogger.logSelectItemById(bookItem.book.getId(), bookItem.book, ItemCategory.fromBook(bookItem.book),
                    AnalyticsListSource.VERSE_BOOK_LIST);

            // Both panel books are read back from the panel after the update and saved to
            // settings, so the side that did not change is saved as well.
            VerseBook firstBook = VerseBook.findById(ContentBookPanel.getLeftBookId());
            UserSettings.getInstance().setBookPanelFirstBook(firstBook);
            UserSettings.getInstance().setBookPanelSecondBook(VerseBook.findById(ContentBookPanel.getRightBookId()));

            AppBootstrap.getAppComponent().getNavigator().loadWordBooks();

            Verse verse = ContentBookPanel.getBookPanelView().getTopContentVerse();

            // scroll the panel to top content verse
            ContentBookPanel.openAtVerse(verse == null ? -1 : (int) verse.getId() - 1);

            getActivity().finish();
        }

    }
}
