package io.bayan.quran.entity;

import io.bayan.common.cache.AnnotatedEntityCache;
import com.google.common.base.Strings;

import io.bayan.common.Language;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.book.Book;
import io.bayan.quran.book.BookedText;
import io.bayan.quran.download.DownloadUrls;
import io.bayan.quran.entity.base.WordBookEntity;
import io.bayan.quran.range.WordRange;
import io.bayan.quran.resource.ResourceLocator;
import io.bayan.quran.service.billing.ProductType;
import io.bayan.quran.user.Product;
import io.bayan.quran.user.User;
import io.bayan.quran.user.UserSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordBook extends WordBookEntity implements Book {

    public static final List<Integer> wordBookIds =
            Arrays.asList(12, 18, 19, 21, 23, 25, 26, 27, 28);


    /**
     * @return the default translation Book
     */
    /**
     * Drops the cached copy of a word book, so that the next lookup reads its row again.
     */
    public static void refresh(long id) {
        AnnotatedEntityCache.forEntity(WordBook.class).remove(id);
    }

    public static WordBook getDefaultTranslationBook() {
        WordBook disabled = findById(28L);
        WordBook disabled2 = findById(27L);
        WordBook tur = findById(18L);
        WordBook eng = findById(19L);

        final WordBook book;
        // In Turkish, book 28 is used only when both 28 and 27 are downloaded; in English, 18 only
        // when 18 and 19 are; otherwise the user setting decides.
        if (AppBootstrap.getAppLanguage() == Language.TURKISH && disabled.isActive() && disabled2.isActive()) {
            book = disabled;
        } else if (AppBootstrap.getAppLanguage() == Language.ENGLISH && tur.isActive() && eng.isActive()) {
            book = tur;
        } else {
            // With no stored setting, this looks up id 0 and the result may be null.
            book = findById(UserSettings.getInstance().getLong("quranWordsTranslationBookId", 0L));
        }
        return book;
    }

    /**
     * @return the default transliteration Book
     */
    public static WordBook getDefaultTransliterationBook() {

        WordBook disabled1 = findById(28L);
        WordBook disabled2 = findById(27L);
        WordBook tur = findById(18L);
        WordBook eng = findById(19L);
        final WordBook book;

        // Same conditions as the translation default, but picking 27 for Turkish and 19 for
        // English.
        if (AppBootstrap.getAppLanguage() == Language.TURKISH && disabled1.isActive() && disabled2.isActive()) {
            book = disabled2;
        } else if (AppBootstrap.getAppLanguage() == Language.ENGLISH && tur.isActive() && eng.isActive()) {
            book = eng;
        } else {
            book = findById(UserSettings.getInstance().getLong("quranWordsTransliterationBookId", 0L));
        }
        return book;
    }

    /**
     * @return true if this is the special book with id 20.
     */
    public final boolean isSpecialBook() {
        return getId() == 20;
    }

    /**
     * Runs the full default lookup, several finds and file checks, on every call.
     */
    public final boolean isDefaultTranslation() {
        return equals(getDefaultTranslationBook());
    }

    public final boolean isDefaultTransliteration() {
        return equals(getDefaultTransliterationBook());
    }

    /**
     * Retrieves the corresponding text for the given word. Depending on the book's type, the following types will
     * be returned accordingly.
     *
     * @param word the Word to be annotated
     * @return BookedText object representing the text fetched from the database.
     */
    public final BookedText getContent(Word word) {
        BookedText result;
        // Book types other than word, root and lemma log an error and return null.
        if (this.getWordBookType() == BookType.WORD_BOOK) {
            result = WordContent.findByWord(word, this);
        } else if (this.getWordBookType() == BookType.ROOT_BOOK) {
            result = RootContent.getForWord(word, this);
        } else if (this.getWordBookType() == BookType.LEMMA_BOOK) {
            result = LemmaContent.findForWord(word, this);
        } else {
            Logger.error("Can't provide book content for WordBook %s", this);
            result = null;
        }
        return result;
    }

    @Override
    public final Product getProduct() {
        return Product.findByTypeAndId(ProductType.WORD_BOOK, getId());
    }

    @Override
    public final boolean isActive() {
        String wordBookPath = ResourceLocator.getInstance().getWordBookFile(this);
        return new java.io.File(wordBookPath).exists();
    }

    /**
     * Gets the corresponding word contents for the given page.
     *
     * @param p the page
     * @return a list of objects that represents the text given the book type. A content whose range
     * holds no normal word with rasm text is merged into the content before it.
     */
    public final List<WordContent> getWordContents(Page p) {
        // Fetches contents covering the page's first to last word.
        List<WordContent> result = WordContent.findByRange(new WordRange(p.getFirstWord(),
                p.getLastWord()), this);
        if (!ListUtils.isEmpty(result)) {
            List<WordContent> filtered;
            WordContent previous = null;
            // Each content is checked against the page's own words; words outside the page never
            // keep a range separate.
            List<Word> words = p.getWords();
            filtered = new ArrayList<>(result.size());

            for (WordContent wc : result) {
                boolean mergePrevious = false;
                // The first content is always kept, since there is nothing before it to merge
                // into.
                if (previous != null) {
                    WordRange range = wc.getWordRange();
                    mergePrevious = true;
                    for (Word word : words) {
                        // a range holding a normal word with non-empty rasm text stands on its own
                        if (range.contains(word)
                            && !Strings.isNullOrEmpty(word.getRasmText())
                            && word.getWordType() == WordType.NORMAL) {
                            mergePrevious = false;
                            break;
                        }
                    }
                }

                // A merged content is folded into the last kept one and dropped from the output,
                // so several filler ranges in a row all join the same predecessor.
                if (mergePrevious) {
                    previous.mergeFrom(wc);
                } else {
                    filtered.add(wc);
                    previous = wc;
                }
            }

            result = filtered;
        }

        return result;
    }

    /**
     * Returns the download url for this book.
     */
    @Override
    public final String getDownloadUrl() {
        if (!User.isLoggedIn()) {
            return DownloadUrls.getInstance().getBookDownloadUrl(this);
        }
        return DownloadUrls.getInstance().getPurchasedBookDownloadUrl(this);
    }

    /**
     * @return the corresponding book name
     */
    @Override
    public final String getCacheKey() {
        return this.getName();
    }
}
