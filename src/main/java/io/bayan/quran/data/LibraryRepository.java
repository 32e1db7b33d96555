/*
 * Builds the book store listing afresh on every call from VerseBook.listAll, so nothing is cached
 * and each call reflects the current books. groupAll drops null books and books with no language
 * or product, groups the rest by language and sorts each group with VerseBook.sortDescending. The
 * public methods then pick entries out of that grouping. EnumMap keeps keys in Language
 * declaration order, whatever order the input list has.
 */
package io.bayan.quran.data;

import io.bayan.common.Language;
import io.bayan.quran.entity.VerseBook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The book store's listing: every verse book that has a product, grouped by language, each list
 * ordered by product priority, highest first. Maps hold only languages that have books, but for
 * the store's top level, which always has Arabic and English.
 */
public final class LibraryRepository {

    /**
     * Created eagerly with the class; the repository keeps no state of its own, so one instance
     * serves every caller.
     */
    private static final LibraryRepository INSTANCE = new LibraryRepository();

    public static LibraryRepository getInstance() {
        return INSTANCE;
    }

    private LibraryRepository() {
    }

    /**
     * The store's top level: Arabic and English map to their books; UNDEFINED ("Other") maps to
     * the list of the other languages that have books, each of which opens with getBooksFor.
     */
    public Map<Language, List> getBooksByLanguage() {
        Map<Language, List> all = groupAll();
        Map<Language, List> result = new EnumMap<Language, List>(Language.class);
        // Arabic and English always have their tab (BookStoreFragment shows tabs for two or more).
        result.put(Language.ARABIC, new ArrayList());
        result.put(Language.ENGLISH, new ArrayList());
        List<Language> others = new ArrayList<Language>();
        for (Map.Entry<Language, List> entry : all.entrySet()) {
            Language language = entry.getKey();
            if (language.isArabic() || language.isEnglish()) {
                // A language that counts as Arabic or English puts its own list under its own key,
                // replacing the empty list above when the key is the same; the empty lists stay
                // when no book matched.
                result.put(language, entry.getValue());
            } else {
                others.add(language);
            }
        }
        // The UNDEFINED entry holds Language values rather than books; the raw List value type is
        // what lets it share the map with the book lists.
        if (!others.isEmpty()) {
            result.put(Language.UNDEFINED, others);
        }
        return result;
    }

    /** A map holding only the given language and its books, or an empty map when it has none. */
    public Map<Language, List> getBooksFor(Language language) {
        return getBooksByLanguages(Collections.singletonList(language));
    }

    /** The books of each given language that has any. */
    public Map<Language, List> getBooksByLanguages(List<Language> languages) {
        Map<Language, List> all = groupAll();
        Map<Language, List> result = new EnumMap<Language, List>(Language.class);
        for (Language language : languages) {
            // Languages with no books are skipped, and a language given twice just puts the same
            // list again.
            List books = all.get(language);
            if (books != null) {
                result.put(language, books);
            }
        }
        return result;
    }

    private static Map<Language, List> groupAll() {
        Map<Language, List<VerseBook>> grouped = new EnumMap<Language, List<VerseBook>>(Language.class);
        List<VerseBook> books = VerseBook.listAll();
        // A null result from listAll yields an empty map rather than an exception.
        if (books != null) {
            for (VerseBook book : books) {
                if (book == null || book.getLanguage() == null || book.getProduct() == null) {
                    continue;
                }
                List<VerseBook> list = grouped.get(book.getLanguage());
                if (list == null) {
                    list = new ArrayList<VerseBook>();
                    grouped.put(book.getLanguage(), list);
                }
                list.add(book);
            }
        }
        Map<Language, List> result = new EnumMap<Language, List>(Language.class);
        for (Map.Entry<Language, List<VerseBook>> entry : grouped.entrySet()) {
            // Each list is sorted in place, and the same list objects become the values of the
            // returned map.
            VerseBook.sortDescending(entry.getValue());
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
