/*
 * Base for a word book row with author, publisher, language and book-type ids, a name and two
 * dates. The static finders go through the EntityStore singleton. getLanguage and getWordBookType
 * resolve their values from id columns only when called, and keep the result only when the
 * matching static switch is on. setRelation accepts author and publisher objects, and onEvicted
 * drops all four references so the getters resolve again.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.BookType;
import io.bayan.quran.entity.Publisher;
import io.bayan.quran.entity.WordBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WordBookEntity extends Entity implements Evictable {
    /**
     * Types of the eight columns, handed to Entity through getColumnTypes.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * All off by default. The language and wordBookType switches control whether their getters
     * keep a looked-up value.
     */
    protected static boolean authorCacheEnabled = false;
    protected static boolean publisherCacheEnabled = false;
    protected static boolean languageCacheEnabled = false;
    protected static boolean wordBookTypeCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("authorId", ColumnType.LONG);
        fieldTypes.put("publisherId", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("wordBookTypeId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Loads every WordBook row through the shared EntityStore.
     */
    public static List<WordBook> listAll() {
        return EntityStore.getInstance().findAll(WordBook.class);
    }

    /**
     * Single-row lookup by primary key.
     */
    public static WordBook findById(long id) {
        return EntityStore.getInstance().findById(WordBook.class, id);
    }

    /**
     * publisher and author are filled only by setRelation; no getter here reads them.
     */
    private Language language;
    private Author author;
    private Publisher publisher;
    private BookType wordBookType;

    protected WordBookEntity() {
    }

    public final Language getLanguage() {
        Language language = null;
        if (this.language != null) {
            language = this.language;
        } else {
            // The null default makes an absent languageId return null without calling
            // Language.fromId.
            Long languageId = getLong("languageId", (Long)null);
            if (languageId != null) {
                // With caching on, the first language found is stored until onEvicted. With it
                // off, every call maps the id again.
                if (languageCacheEnabled) {
                    if (this.language == null)
                        this.language = Language.fromId(languageId);
                    language = this.language;
                } else {
                    language = Language.fromId(languageId);
                }
            }
        }
        return language;
    }

    public final BookType getWordBookType() {
        BookType wordBookType = null;
        if (this.wordBookType != null) {
            wordBookType = this.wordBookType;
        } else {
            // An absent wordBookTypeId yields null and skips BookType.fromId.
            Long wordBookTypeId = getLong("wordBookTypeId", (Long)null);
            if (wordBookTypeId != null) {
                // The BookType found is kept on the instance only while wordBookTypeCacheEnabled
                // is set.
                if (wordBookTypeCacheEnabled) {
                    if (this.wordBookType == null)
                        this.wordBookType = BookType.fromId(wordBookTypeId);
                    wordBookType = this.wordBookType;
                } else {
                    wordBookType = BookType.fromId(wordBookTypeId);
                }
            }
        }
        return wordBookType;
    }

    public final String getName() {
        return getString("name", null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "authorId":
                author = (Author)cachedMember;
                break;
            case "publisherId":
                publisher = (Publisher)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        author = null;
        publisher = null;
        language = null;
        wordBookType = null;
    }
}
