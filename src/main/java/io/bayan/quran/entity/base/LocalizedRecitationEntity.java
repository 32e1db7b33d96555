/*
 * Maps localized recitation rows to their columns and finds the row for a given recitation and
 * language. On first use, findLocalized loads every row through EntityStore and builds a static
 * two-level index from language to recitation id to row. onEvicted clears that index, so the next
 * lookup rebuilds it. Each row resolves its language and recitation lazily from their id columns.
 * It keeps them on the instance when setRelation attached them or when the matching Cached flag is
 * true.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.CollectionUtils;
import io.bayan.common.util.Logger;
import io.bayan.quran.service.mediaplayer.LocalizedRecitation;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LocalizedRecitationEntity extends Entity implements Evictable  {
    /**
     * Column names and storage types, returned by getColumnTypes and shared by every instance.
     */
    private static final Map<String, ColumnType> fieldTypes;
    /**
     * Shared index from language to recitation id to row, filled by findLocalized and emptied by
     * onEvicted.
     */
    private static Map<Language, Map<Long, LocalizedRecitation>> localizedByLanguage;
    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("languageId", ColumnType.LONG);
        fieldTypes.put("recitationId", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
        localizedByLanguage = new EnumMap<>(Language.class);
    }
    private Language language;
    private Recitation recitation;

    /**
     * When true, getLanguage and the index build store the resolved object on the instance instead
     * of resolving it on every call.
     */
    protected static boolean languageCached = false;
    protected static boolean recitationCached = false;
    
    public static LocalizedRecitation findLocalized(RecitationEntity recitation, Language language) {
        LocalizedRecitation result = null;

        // Index all localized recitations by language and recitation id on first use
        if(localizedByLanguage.isEmpty()) {
            List<LocalizedRecitation> items = EntityStore.getInstance().findAll(LocalizedRecitation.class);

            // An empty store leaves the index empty, so each later call queries the store again.
            if(!CollectionUtils.isEmpty(items)) {
                
                for(LocalizedRecitation localized : items) {

                    Map<Long, LocalizedRecitation> localizedById = localizedByLanguage.get(localized.getLanguage());

                    if(localizedById == null) {
                        localizedById = new HashMap<>();
                        localizedByLanguage.put(localized.getLanguage(), localizedById);
                    }


                    // Prefers the recitation already attached by setRelation before resolving
                    // it from recitationId.
                    Recitation recitationForItem = ((LocalizedRecitationEntity)localized).recitation;
                    
                    // With no attached recitation, the recitationId column is resolved; with
                    // recitationCached the result is stored on the row, so later index builds
                    // reuse it.
                    if(recitationForItem == null) {
                        Long recitationId = localized.getLong("recitationId", (Long) null);
                       
                        if(recitationId != null) {
                            if(recitationCached) {
                                if(((LocalizedRecitationEntity)localized).recitation == null)
                                     ((LocalizedRecitationEntity)localized).recitation = Recitation.findRecitation(recitationId);
                                
                                recitationForItem = ((LocalizedRecitationEntity)localized).recitation;                 
                            } else {
                                recitationForItem = Recitation.findRecitation(recitationId);
                            }
                        }
                    }
         
                    // A later row for the same language and recitation id replaces an earlier one.
                    // Example: rows A (language X, recitation 3) and B (X, 5) give {X: {3: A, 5:
                    // B}}, so looking up recitation 5 in X returns B.
                    localizedById.put(recitationForItem.getId(), localized);
                }

            }
        }

        // Null is returned both when the language has no rows and when the recitation id is absent
        // from that language's map.
        Map<Long, LocalizedRecitation> localizedById = localizedByLanguage.get(language);

        return localizedById == null ? result : localizedById.get(recitation.getId());
    }
    
    protected LocalizedRecitationEntity(){
    }

    public final Language getLanguage() {
        Language result = null;
        if (language != null) {
            result = language;
        } else {
            Long data = getLong("languageId", (Long) null);
            if (data != null) {
                // With languageCached the id is turned into a Language once and kept; otherwise
                // Language.fromId runs on every call. A null languageId gives null.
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

    public final String getName() {
        return getString("name", null);
    }

    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    /**
     * Receives a column name and the loaded entity; only recitationId is kept, and any other name
     * is logged and ignored.
     */
    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        switch(memberName) {

            case "recitationId":
                recitation = (Recitation) member;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }
    /**
     * Clearing the shared index here means that evicting any one row makes the next findLocalized
     * call reload all rows.
     */
    @Override public final void onEvicted() {
        language = null;
        recitation = null;
        localizedByLanguage.clear();
    }

    

}
