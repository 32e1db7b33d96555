/*
 * Describes a mushaf row's layout columns and serves all mushafs from a shared list and an
 * AnnotatedEntityCache. refreshCache creates the cache and loads the list on the first constructor
 * call after ServiceRegistry.services exists, or on the first getAll or findById. Later calls to
 * refreshCache reload the list only under the conditions it checks. The main font and localized
 * name are resolved on demand. The font is kept on the instance when setRelation attached it or
 * when fontCached is true.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.Language;
import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.entity.Font;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.app.AppBootstrap;
import io.bayan.quran.entity.LocalizedMushaf;
import io.bayan.quran.entity.Mushaf;
import io.bayan.quran.entity.Session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MushafEntity extends Entity implements Evictable  {
    private static final Map<String, ColumnType> fieldTypes;
    private List<Session> sessions;
    /**
     * Shared by all instances; refreshCache creates it once, with a size of Integer.MAX_VALUE.
     */
    protected static AnnotatedEntityCache<Mushaf> allItemsCache;
    /**
     * The last list returned by EntityStore.findAll; each reload replaces it rather than updating
     * it.
     */
    protected static List<Mushaf> allItemsList;


    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("mainFontId", ColumnType.LONG);
        fieldTypes.put("baseFontSize", ColumnType.DOUBLE);
        fieldTypes.put("minimumPageAspectRatio", ColumnType.DOUBLE);
        fieldTypes.put("defaultPageLineCount", ColumnType.LONG);
        fieldTypes.put("defaultPageMinimumWidth", ColumnType.LONG);
        fieldTypes.put("pagesMinimumWidthLimit", ColumnType.LONG);
        fieldTypes.put("horizontalMarginFactor", ColumnType.DOUBLE);
        fieldTypes.put("minimumWhitespacesPerLine", ColumnType.DOUBLE);
        fieldTypes.put("widestWordWidth", ColumnType.DOUBLE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected MushafEntity(){
        
        // While ServiceRegistry.services is still null, cache setup is skipped and left to the
        // first getAll or findById.
        if(allItemsCache == null  && ServiceRegistry.services != null) {
            refreshCache();
        }

    }
    
    // Creates the cache on first use and reloads the item list while the cache is not dirty, empty or incomplete
     private static synchronized void refreshCache() {
        if(allItemsCache == null ) {
            allItemsCache = AnnotatedEntityCache.forEntityWithSize(Mushaf.class, Integer.MAX_VALUE);
            
            allItemsCache.setEnabled(false);
            
            allItemsList = EntityStore.getInstance().findAll(Mushaf.class);

            allItemsCache.setDirty(true);
        } else {
            // Reload test: the list is reloaded for a cache that is not dirty, is empty, or has
            // fewer entries than the list. Example: a dirty cache with 3 entries and a list of 5
            // logs a fatal message and reloads; a dirty cache with 5 entries and a list of 5 keeps
            // the current list.
            if(!allItemsCache.isDirty() || allItemsCache.isEmpty() || allItemsCache.size() < allItemsList.size()) {
                if (!allItemsCache.isEmpty() && allItemsCache.size() < allItemsList.size()) {
                    Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
                }
                allItemsList = EntityStore.getInstance().findAll(Mushaf.class);
                allItemsCache.setDirty(true);
            }
        }
    }

    /**
     * refreshCache runs first, so the list returned may be newly loaded; the static field itself
     * is handed back.
     */
    public static List<Mushaf> getAll() {
        refreshCache();
        return allItemsList;
    }
    
    public static Mushaf findById(long id) {
        refreshCache();
        return (Mushaf) allItemsCache.get(id);
    }

    public final String getLocalizedName() {
    	// The app's current language is read on each call; when no localized row exists for it,
    	// the raw name column is returned.
    	final Language currentLanguage = AppBootstrap.getAppLanguage();
    	final LocalizedMushaf localizedItem = LocalizedMushaf.findLocalized(this, currentLanguage);

        return localizedItem == null ? getString("name", null) : localizedItem.getName();
    }

    private Font mainFont;

    public final Font getMainFont() {
        Font result = null;
        if(mainFont != null) {
            result = mainFont;
        } else {
            // A null mainFontId gives null; with fontCached, the font found by Font.getFontById is
            // kept on the instance.
            Long data = getLong("mainFontId", (Long) null);
            if(data != null) {
                if(fontCached) {
                     if(mainFont == null)
                         mainFont = Font.getFontById(data);
                     result = mainFont;
                } else {
                    result = Font.getFontById(data);
                }
            }
        }
        return result;
    }

    /**
     * This and the other numeric getters return 0 or 0.0 when their column is null.
     */
    public final double getBaseFontSize() {
        return getDouble("baseFontSize", 0.0);
    }

    public final double getMinimumPageAspectRatio() {
        return getDouble("minimumPageAspectRatio", 0.0);
    }

    public final long getDefaultPageLineCount() {
        return getLong("defaultPageLineCount", 0L);
    }

    public final long getDefaultPageMinimumWidth() {
        return getLong("defaultPageMinimumWidth", 0L);
    }

    public final long getPagesMinimumWidthLimit() {
        return getLong("pagesMinimumWidthLimit", 0L);
    }

    public final double getMinimumWhitespacesPerLine() {
        return getDouble("minimumWhitespacesPerLine", 0.0);
    }

    public final double getWidestWordWidth() {
        return getDouble("widestWordWidth", 0.0);
    }


    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        // Only mainFontId is attached; any other name is logged and ignored.
        switch(memberName) {

            case "mainFontId":
                mainFont = (Font) member;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }

    protected static boolean mushafCached = false;
    
    protected static boolean fontCached = false;
    /**
     * Drops the cached related entities.
     */
    @Override public final void onEvicted() {
        sessions = null;
        mainFont = null;
    }
}
