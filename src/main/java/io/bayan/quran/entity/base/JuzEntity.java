/*
 * Backs the Juz entity with typed columns, a class-wide cache of every Juz, and a lazy link to its
 * Hizb. The first Juz constructed after ServiceRegistry.services is set calls loadAllJuzs, which
 * creates juzCache and loads allJuzs. getAllJuzs and findById repeat that load check before every
 * read. getHizb resolves hizbId through HizbEntity.findById, which may itself trigger loading
 * every Hizb.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.AnnotatedEntityCache;
import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Juz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the Juz entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class JuzEntity extends Entity implements Evictable {

    // Created once, inside the synchronized loadAllJuzs, and shared by every Juz; findById reads
    // from it.
    protected static AnnotatedEntityCache<Juz> juzCache;
    protected static List<Juz> allJuzs;
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("hizbId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("renderedGlyphs", ColumnType.BINARY);
        fieldTypes.put("renderedWidth", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected static boolean cacheHizb = false;
    private Hizb hizb;

    // Skips loading while ServiceRegistry.services is null, so an early instance never touches
    // EntityStore.
    protected JuzEntity() {
        if (juzCache == null && ServiceRegistry.services != null) {
            loadAllJuzs();
        }
    }

    // Follows the same rules as HizbEntity.loadAllHizbs: create the unbounded cache and load on
    // the first call. Later calls reload when the dirty flag is clear, the cache is empty, or the
    // cache is smaller than the list, setting the flag again afterwards.
    private static synchronized void loadAllJuzs() {
        if (juzCache == null) {
            juzCache = AnnotatedEntityCache.forEntityWithSize(Juz.class, Integer.MAX_VALUE);
            // An Integer.MAX_VALUE cache is unbounded and never evicts.
            // juzCache.setEvictable(false);
            allJuzs = EntityStore.getInstance().findAll(Juz.class);
            juzCache.setDirty(true);
        } else if (!juzCache.isDirty() || juzCache.isEmpty() || juzCache.size() < allJuzs.size()) {
            // Reload when the cache flag was cleared or the cache is incomplete.
            if (!juzCache.isEmpty() && juzCache.size() < allJuzs.size()) {
                // Logged only when the cache is non-empty but smaller than the list, for example
                // 20 cached against 30 listed; the list is reloaded either way.
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            }
            allJuzs = EntityStore.getInstance().findAll(Juz.class);
            juzCache.setDirty(true);
        }
    }

    // Returns the shared list itself after the load check, not a copy.
    public static List<Juz> getAllJuzs() {
        loadAllJuzs();
        return allJuzs;
    }

    // Looks the id up in juzCache and casts the result to Juz.
    public static Juz findById(final long id) {
        loadAllJuzs();
        return (Juz) juzCache.get(id);
    }

    // Returns the held Hizb first, then resolves hizbId through Hizb.findById, or returns null
    // when that column holds no id.
    public final Hizb getHizb() {
        Hizb result = null;
        if (hizb != null) {
            result = hizb;
        } else {
            Long id = getLongOrDefault("hizbId", (Long) null);
            if (id != null) {
                if (cacheHizb) {
                    if (hizb == null) {
                        hizb = Hizb.findById(id);
                    }
                    result = hizb;
                } else {
                    result = Hizb.findById(id);
                }
            }
        }
        return result;
    }

    // Passes 0 as the default for the number column.
    public final long getNumber() {
        return getLongOrDefault("number", (long) 0);
    }

    /**
     * @return Field column types.
     */
    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected final void setRelation(final String name, final Entity entity) {
        // Only hizbId is handled, and it is assigned even when cacheHizb is off.
        switch (name) {
            case "hizbId":
                hizb = (Hizb) entity;
                return;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears the held Hizb so getHizb resolves hizbId again.
        hizb = null;
    }
}
