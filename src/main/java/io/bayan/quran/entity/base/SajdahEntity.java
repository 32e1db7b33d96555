/*
 * Base class for a sajdah row that points at two words, a marker word and a sajdah word, together
 * with a static list of every sajdah. refreshSajdahCache creates an AnnotatedEntityCache sized
 * Integer.MAX_VALUE on first use and loads the full list from EntityStore. getAllSajdahs and the
 * constructor both call it. getSajdahWord resolves its key lazily, like the other entity bases,
 * and onEvicted drops both word fields.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Sajdah;
import io.bayan.quran.entity.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SajdahEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
    protected static boolean cacheMarkerWord = false;
    protected static boolean cacheSajdahWord = false;
    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("markerWordId", ColumnType.LONG);
        fieldTypes.put("sajdahWordId", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Static and shared across threads; both fields are assigned only inside the synchronized
     * refreshSajdahCache.
     */
    protected static AnnotatedEntityCache<Sajdah> sajdahCache;
    protected static List<Sajdah> sajdahList;
    // Creates the cache on first use and reloads the list of all sajdahs when needed.
    private static synchronized void refreshSajdahCache() {
        if (sajdahCache == null) {
            sajdahCache = AnnotatedEntityCache.forEntityWithSize(Sajdah.class, Integer.MAX_VALUE);
            sajdahCache.setEnabled(false);
            sajdahList = EntityStore.getInstance().findAll(Sajdah.class);
            sajdahCache.setDirty(true);
        }
        else if (!sajdahCache.isDirty() || sajdahCache.isEmpty() || sajdahCache.size() < sajdahList.size()) {
            // A non-empty cache smaller than the list is logged as fatal, and the reload still
            // goes ahead.
            if (!sajdahCache.isEmpty() && sajdahCache.size() < sajdahList.size()) {
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            }
            sajdahList = EntityStore.getInstance().findAll(Sajdah.class);
            sajdahCache.setDirty(true);
        }
    }
    public static List<Sajdah> getAllSajdahs() {
        refreshSajdahCache();
        return sajdahList;
    }


    private Word markerWord;
    private Word sajdahWord;

    protected SajdahEntity() {
        // Construction triggers the first load only when no cache exists yet and
        // ServiceRegistry.services is non-null; otherwise loading waits for getAllSajdahs.
        if (sajdahCache == null && ServiceRegistry.services != null) {
            refreshSajdahCache();
        }
    }

    public final Word getSajdahWord() {
        if (sajdahWord != null) {
            return sajdahWord;
        }
        Long sajdahWordId = getLong("sajdahWordId", (Long)null);
        if (sajdahWordId == null) {
            return null;
        }
        if (cacheSajdahWord) {
            if (sajdahWord == null) {
                sajdahWord = Word.findById(sajdahWordId);
            }
            return sajdahWord;
        }
        return Word.findById(sajdahWordId);
    }


    @Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
        switch (memberName) {
            case "markerWordId": markerWord = (Word) entity; break;
            case "sajdahWordId": sajdahWord = (Word) entity; break;
            default: Logger.warn("No cached member for the given member name!"); break;
        }
    }

    @Override
    public final void onEvicted() {
        this.markerWord = null;
        this.sajdahWord = null;
    }
}
