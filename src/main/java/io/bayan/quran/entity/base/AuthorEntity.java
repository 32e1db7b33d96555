package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.LocalizedAuthor;
import io.bayan.quran.entity.VerseBook;
import io.bayan.quran.entity.Video;
import io.bayan.quran.entity.WordBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base implementation of an author of an e-book.
 */
public abstract class AuthorEntity extends Entity implements Evictable {
    /**
     * Only id, name and the two timestamps are stored columns; the book and video lists are not
     * columns.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #wordBooks} property is to be cached.
     */
    protected static boolean wordBooksCached = false;

    /**
     * Determines whether the {@link #verseBooks} property is to be cached.
     */
    protected static boolean verseBooksCached = false;

    /**
     * Determines whether the {@link #videos} property is to be cached.
     */
    protected static boolean videosCached = false;

    /**
     * Word-based e-books that are written by this author.
     */
    private List<WordBook> wordBooks;

    /**
     * Verse-based e-books that are written by this author.
     */
    private List<VerseBook> verseBooks;

    /**
     * Videos presented by this author.
     */
    private List<Video> videos;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Retrieves a list of all authors.
     *
     * @return A list of all authors.
     */
    public static List<Author> getAllAuthors() {
        // Returns every stored author through the shared entity store.
        return EntityStore.getInstance().findAll(Author.class);
    }

    /**
     * Retrieves an {@link Author} by its identifier.
     *
     * @param id An identifier.
     *
     * @return An {@link Author}, if found.
     */
    public static Author getAuthor(long id) {
        return EntityStore.getInstance().findById(Author.class, id);
    }

    protected AuthorEntity() {
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // No relation is wired through this hook; any call only logs a warning.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
        // Clearing the cached lists means they are no longer held after the entity leaves the
        // cache.
        wordBooks = null;
        verseBooks = null;
        videos = null;
    }

    /**
     * A localized name of the author, falling back to the stored name.
     */
    public final String getLocalizedName(Language language) {
        // A localized record for the language takes precedence. Without one, the stored name is
        // used, which may itself be null.
        LocalizedAuthor localizedAuthor = LocalizedAuthor.findLocalized(this, language);
        return (localizedAuthor == null) ? getString("name", null) : localizedAuthor.getName();
    }
}
