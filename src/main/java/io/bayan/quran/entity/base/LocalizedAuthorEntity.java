/*
 * Base for per-language author names: it declares the column types for id, languageId, authorId,
 * name and the two dates, and finds the localized row for a given author and language.
 * findLocalized builds a static two-level lookup, first by language and then by author id, from
 * every LocalizedAuthor row. It does this the first time it finds the lookup empty and answers
 * from it afterwards. getLanguage resolves languageId, and the author comes from setRelation or a
 * lookup by authorId. onEvicted on any instance clears the shared lookup, so the next
 * findLocalized rebuilds it.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Author;
import io.bayan.quran.entity.LocalizedAuthor;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedAuthorEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("authorId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. cacheAuthor decides whether an Author looked up
     * while building the lookup is stored on that row. cacheLanguage does the same for
     * getLanguage.
     */
    protected static boolean cacheLanguage = false;
    protected static boolean cacheAuthor = false;

    private Language language;
    private Author author;
    /**
     * A single lookup shared by all instances and all findLocalized calls: inner maps go from
     * Author id to the localized row.
     */
    private static Map<Language, Map<Long, LocalizedAuthor>> cache = new EnumMap<>(Language.class);

    protected LocalizedAuthorEntity() {
        super();
    }

    /**
     * Loads every LocalizedAuthor row from the EntityStore singleton. findLocalized uses this as
     * the source when it fills the lookup.
     */
    public static List<LocalizedAuthor> getAll() {
        EntityStore entityStore = EntityStore.getInstance();
        return entityStore.findAll(LocalizedAuthor.class);
    }

    /**
     * Example: rows (language A, author 7) and (language B, author 7) give {A: {7: first row}, B:
     * {7: second row}}. Asking for author 7 in B returns the second row. If two rows share both
     * language and author, the later one in the list replaces the earlier.
     */
    public static LocalizedAuthor findLocalized(AuthorEntity author, Language language) {
        LocalizedAuthor result = null;

        // Builds the language -> author id lookup on first use
        if (cache.isEmpty()) {
            // When this load returns no rows the lookup stays empty, so every call repeats the
            // load until rows exist.
            List<LocalizedAuthor> localizedAuthors = getAll();
            if (!ListUtils.isEmpty(localizedAuthors)) {
                for (LocalizedAuthor i : localizedAuthors) {
                    Map<Long, LocalizedAuthor> localizedAuthorsMap = cache.get(i.getLanguage());

                    if (localizedAuthorsMap == null) {
                        localizedAuthorsMap = new HashMap<>();
                        cache.put(i.getLanguage(), localizedAuthorsMap);
                    }

                    // The row's Author comes from the relation set by setRelation when present.
                    // Otherwise it comes from Author.getAuthor on the authorId column.
                    Author fieldAuthorValue = null;
                    if (((LocalizedAuthorEntity) i).author != null) {
                        fieldAuthorValue = ((LocalizedAuthorEntity) i).author;
                    } else {
                        Long fieldAuthorLongValue = i.getLongOrDefault("authorId", (Long) null);
                        if (fieldAuthorLongValue != null) {
                            if (cacheAuthor) {
                                if (((LocalizedAuthorEntity) i).author == null) {
                                    ((LocalizedAuthorEntity) i).author = Author.getAuthor(fieldAuthorLongValue);
                                }
                                fieldAuthorValue = ((LocalizedAuthorEntity) i).author;
                            } else {
                                fieldAuthorValue = Author.getAuthor(fieldAuthorLongValue);
                            }
                        }
                    }
                    localizedAuthorsMap.put(fieldAuthorValue.getId(), i);
                }
            }
        }

        // A language with no rows has no inner map, so the result stays null. The same happens for
        // an author id with no row in that language.
        Map<Long, LocalizedAuthor> localizedAuthorsMap = cache.get(language);
        if (localizedAuthorsMap != null) {
            result = localizedAuthorsMap.get(author.getId());
        }
        return result;
    }

    /**
     * Language.fromId on languageId gives the result, which is kept on the instance only when
     * cacheLanguage is true. A missing languageId yields null.
     */
    public final Language getLanguage() {
        Language result = null;
        if (this.language != null) {
            result = this.language;
        } else {
            Long fieldValue = this.getLongOrDefault("languageId", (Long) null);
            if (fieldValue != null) {
                if (cacheLanguage) {
                    if (this.language == null) {
                        this.language = Language.fromId(fieldValue);
                    }
                    result = this.language;
                } else {
                    result = Language.fromId(fieldValue);
                }
            }
        }
        return result;
    }

    public final String getName() {
        String content = getString("name", null);
        return content;
    }

    @Override
    protected final void setRelation(final String propertyName, final Entity entity) {
        // Only authorId is stored. findLocalized reads this field before falling back to a lookup
        // by id.
        switch (propertyName) {
            case "authorId":
                this.author = (Author) entity;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    /**
     * Clears the static lookup along with this row's fields. Evicting any one row therefore makes
     * the next findLocalized reload every LocalizedAuthor.
     */
    @Override
    public final void onEvicted() {
        this.language = null;
        this.author = null;
        this.cache.clear();
    }
}
