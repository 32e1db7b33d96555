/*
 * Maps localized surah rows to their columns and finds the row for a surah in a language. When its
 * shared index is empty, findLocalized loads every row from EntityStore and indexes it by language
 * and then by surah id. onEvicted empties that index. getLanguage and getSurah resolve their id
 * columns, preferring an object attached by setRelation. They keep the resolved object when the
 * matching Cached flag is true.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.LocalizedSurah;
import io.bayan.quran.entity.Surah;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedSurahEntity extends Entity implements Evictable  {
    private static final Map<String, ColumnType> fieldTypes;
     /**
      * Shared index from language to surah id to row; when it is empty, the index has not been
      * built yet.
      */
     private static Map<Language, Map<Long, LocalizedSurah>> localizedByLanguage;
    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("surahId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
        localizedByLanguage = new EnumMap<>(Language.class);
    }

    private Language language;
    private Surah surah;
    
    
    
    public static LocalizedSurah findLocalized(SurahEntity surah, Language language) {
       

        // Index all localized surahs by language and surah id on first use
        if(localizedByLanguage.isEmpty()) {
            // Loads every row; with no rows the index stays empty, and the store is queried again
            // on the next call.
            List<LocalizedSurah> items = EntityStore.getInstance().findAll(LocalizedSurah.class);

            if(!CollectionUtils.isEmpty(items)) {
                
                for(LocalizedSurah localized : items) {

                    Map<Long, LocalizedSurah> localizedById = localizedByLanguage.get(localized.getLanguage());

                    if(localizedById == null) {
                        localizedById = new HashMap<>();
                        localizedByLanguage.put(localized.getLanguage(), localizedById);
                    }

                    // Keys each row by the id of the surah it resolves to, so a duplicate language
                    // and surah pair keeps the last row loaded.
                    localizedById.put(localized.getSurah().getId(), localized);
                }

            }
        }

        Map<Long, LocalizedSurah> localizedById = localizedByLanguage.get(language);

        // Null when the language has no rows or when the surah id has no row in it.
        return localizedById == null ? null : localizedById.get(surah.getId());
    
    }
    
    protected LocalizedSurahEntity(){
    }

    public final Language getLanguage() {
        Language result = null;
        if (language != null) {
            result = language;
        } else {
            Long data = getLong("languageId", (Long) null);
            if (data != null) {
                if(languageCached) {
                    if (language == null)
                    	language = Language.fromId(data);
                    result = language;
               } else {
               result = Language.fromId(data);
               }
            }
        }

        return result;
    }

    public Surah getSurah() {
         Surah result = null;
        if (surah != null) {
            result = surah;
        } else {
            // A null surahId gives null. With surahCached, the Surah.findSurahById result is kept
            // on the instance; otherwise it is looked up on every call.
            Long data = getLong("surahId", (Long) null);
            if (data != null) {
                if(surahCached) {
                    if (surah == null)
                    	surah = Surah.findSurahById(data);
                    result = surah;
               } else {
               result = Surah.findSurahById(data);
               }
            }
        }

        return result;
    }

    public final String getName() {
        return getString("name", null);
    }

    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        switch(memberName) {

            case "surahId":
                surah = (Surah) member;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }
    /**
     * Static switches for getLanguage and getSurah; while they are false, only a member attached
     * by setRelation stays on the instance.
     */
    protected static boolean languageCached = false;
    protected static boolean surahCached = false;
    /**
     * Emptying the shared index here makes the next findLocalized call reload all rows, not only
     * this one.
     */
    @Override public final void onEvicted() {
        language = null;
        surah = null;
        localizedByLanguage.clear();
    }
}
