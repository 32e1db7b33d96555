/*
 * Base for per-language mushaf names: it declares the column types for id, languageId, mushafId,
 * name and the two dates. findLocalized answers which localized row belongs to a mushaf in a
 * language. The first time it finds its static lookup empty, it loads every LocalizedMushaf and
 * indexes them by language and then by mushaf id. getLanguage resolves languageId. The mushaf
 * comes from setRelation or Mushaf.findById. Eviction of any instance clears the shared lookup.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.Language;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.LocalizedMushaf;
import io.bayan.quran.entity.Mushaf;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedMushafEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes;

    static {
        fieldTypes = new HashMap<>();

        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("mushafId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Caching switches shared by every instance. cacheMushaf decides whether a Mushaf looked up
     * while building the lookup stays on the row, and cacheLanguage does the same for getLanguage.
     */
    protected static boolean cacheLanguage = false;
    protected static boolean cacheMushaf = false;

    private Language language;
    private Mushaf mushaf;
    /**
     * A single lookup shared across instances: inner maps go from Mushaf id to the localized row.
     */
    private static Map<Language, Map<Long, LocalizedMushaf>> cache = new EnumMap<>(Language.class);

    protected LocalizedMushafEntity() {
        super();
    }

    /**
     * Example: rows (language A, mushaf 1) and (language B, mushaf 2) give {A: {1: first row}, B:
     * {2: second row}}. mushaf 2 in A is not in A's map, so the result is null. A later row with
     * the same language and mushaf replaces an earlier one.
     */
    public static LocalizedMushaf findLocalized(MushafEntity mushaf, Language language) {
        LocalizedMushaf result = null;

        // Builds the language -> mushaf id lookup on first use
        if (cache.isEmpty()) {
            // An empty result leaves the lookup empty, so the next call loads all rows again.
            List<LocalizedMushaf> localizedMushafs = EntityStore.getInstance().findAll(LocalizedMushaf.class);
            if (!ListUtils.isEmpty(localizedMushafs)) {
                for (LocalizedMushaf i : localizedMushafs) {
                    Map<Long, LocalizedMushaf> localizedMushafsMap = cache.get(i.getLanguage());

                    if (localizedMushafsMap == null) {
                        localizedMushafsMap = new HashMap<>();
                        cache.put(i.getLanguage(), localizedMushafsMap);
                    }

                    // Takes the Mushaf from the relation set by setRelation if present, and
                    // otherwise looks it up by mushafId. Its id is the inner key.
                    Mushaf fieldMushafValue = null;
                    if (((LocalizedMushafEntity) i).mushaf != null) {
                        fieldMushafValue = ((LocalizedMushafEntity) i).mushaf;
                    } else {
                        Long fieldMushafLongValue = i.getLongOrDefault("mushafId", (Long) null);
                        if (fieldMushafLongValue != null) {
                            if (cacheMushaf) {
                                if (((LocalizedMushafEntity) i).mushaf == null) {
                                    ((LocalizedMushafEntity) i).mushaf = Mushaf.findById(fieldMushafLongValue);
                                }
                                fieldMushafValue = ((LocalizedMushafEntity) i).mushaf;
                            } else {
                                fieldMushafValue = Mushaf.findById(fieldMushafLongValue);
                            }
                        }
                    }
                    localizedMushafsMap.put(fieldMushafValue.getId(), i);
                }
            }
        }

        // A language without rows has no inner map, so null is returned.
        Map<Long, LocalizedMushaf> localizedMushafsMap = cache.get(language);
        if (localizedMushafsMap != null) {
            result = localizedMushafsMap.get(mushaf.getId());
        }
        return result;
    }

    /**
     * Resolves languageId through Language.fromId and keeps the result only when cacheLanguage is
     * true. A missing languageId yields null.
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
        // Only mushafId is stored, and findLocalized then uses it directly instead of
        // Mushaf.findById. Other names are logged and ignored.
        switch (propertyName) {
            case "mushafId":
                this.mushaf = (Mushaf) entity;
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
     * Also empties the static lookup, so the next findLocalized reloads all LocalizedMushaf rows.
     */
    @Override
    public final void onEvicted() {
        this.language = null;
        this.mushaf = null;
        this.cache.clear();
    }
}
