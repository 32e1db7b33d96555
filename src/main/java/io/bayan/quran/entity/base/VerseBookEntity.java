/*
 * Base for book records whose rows hold author, publisher and language ids, a name and two dates;
 * fieldTypes tells the Entity superclass how each column is typed. The static finders go through
 * the EntityStore singleton. The getters build related objects from the stored id columns only
 * when asked. A reference already held on the instance is returned first, whether setRelation
 * pushed it in or an earlier cached lookup kept it. onEvicted drops all three references, so the
 * next call resolves again from the ids.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.Publisher;
import io.bayan.quran.entity.VerseBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VerseBookEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, filled once in the static block and shared by every instance
     * through getColumnTypes.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * Each switch is off by default. When the author or language switch is on, the matching getter
     * keeps its first looked-up object on the instance instead of looking it up on each call.
     */
    protected static boolean authorCacheEnabled = false;
    protected static boolean publisherCacheEnabled = false;
    protected static boolean languageCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("authorId", ColumnType.LONG);
        fieldTypes.put("publisherId", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Loads every VerseBook row through the shared EntityStore.
     */
    public static List<VerseBook> listAll() {
        return EntityStore.getInstance().findAll(VerseBook.class);
    }

    public static VerseBook findById(long id) {
        return EntityStore.getInstance().findById(VerseBook.class, id);
    }

    private Language language;
    private Author author;
    private Publisher publisher;

    protected VerseBookEntity() {
    }

    /**
     * A reference already set on the instance, such as one pushed in through setRelation, wins
     * even when the cache switch is off.
     */
    public final Author getAuthor() {
        Author author = null;
        if (this.author != null) {
            author = this.author;
        } else {
            // The null default lets an absent authorId come back as null, so the method returns
            // null without calling Author.
            Long authorId = getLong("authorId", (Long)null);
            if (authorId != null) {
                // With caching on, the first resolved author is stored and later calls return it
                // from the field. With it off, each call asks Author again and nothing is kept.
                if (authorCacheEnabled) {
                    if (this.author == null)
                        this.author = Author.getAuthor(authorId);
                    author = this.author;
                } else {
                    author = Author.getAuthor(authorId);
                }
            }
        }
        return author;
    }

    public final Language getLanguage() {
        Language language = null;
        if (this.language != null) {
            language = this.language;
        } else {
            // Same scheme as getAuthor: an absent languageId gives null, and the lookup result is
            // kept only when languageCacheEnabled is set.
            Long languageId = getLong("languageId", (Long)null);
            if (languageId != null) {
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
    }
}
