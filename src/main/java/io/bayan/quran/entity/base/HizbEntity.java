/*
 * Backs the Hizb entity with a typed column map, a class-wide cache of every Hizb, and lazy
 * lookups of the records a Hizb points to. The first Hizb constructed after
 * ServiceRegistry.services is set calls loadAllHizbs, which fills the shared list from EntityStore
 * and creates hizbCache. getAllHizbs and findById repeat that load check before every read. Each
 * relation getter reads an id column, resolves it through the target type's finder and keeps the
 * result only when its static cache flag is on. setRelation lets the entity layer inject related
 * objects, and onEvicted drops them so the next getter call resolves them again.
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
import io.bayan.quran.entity.KhatimProgress;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the Hizb entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class HizbEntity extends Entity implements Evictable {

    // Shared by every Hizb instance and created once, inside the synchronized loadAllHizbs;
    // findById reads it without any further locking.
    protected static AnnotatedEntityCache<Hizb> hizbCache;
    // Holds the list from the most recent EntityStore.findAll(Hizb.class); getAllHizbs hands out
    // this same reference, so a caller that changes it changes it for everyone.
    protected static List<Hizb> allHizbs;
    // Column name to storage type for each persisted Hizb field, returned by getColumnTypes; a new
    // column needs an entry here before the entity layer can type it.
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("hizbTypeId", ColumnType.LONG);
        fieldTypes.put("startSurahId", ColumnType.LONG);
        fieldTypes.put("startVerseId", ColumnType.LONG);
        fieldTypes.put("startWordId", ColumnType.LONG);
        fieldTypes.put("startPageId", ColumnType.LONG);
        fieldTypes.put("startLineId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    // Class-wide switches, all off by default: when one is on, the matching getter stores its
    // first lookup in the instance field and returns that stored object afterwards; when it is
    // off, every call repeats the lookup.
    protected static boolean cacheJuzs = false;
    protected static boolean cachePages = false;
    protected static boolean cacheVerses = false;
    protected static boolean cacheHizbType = false;
    protected static boolean cacheStartSurah = false;
    protected static boolean cacheStartVerse = false;
    protected static boolean cacheStartWord = false;
    protected static boolean cacheStartPage = false;
    protected static boolean cacheStartLine = false;
    // Per-instance related objects, filled by setRelation or by a getter whose cache flag is on,
    // and cleared together by onEvicted.
    private List<Juz> juzs;
    private List<Page> pages;
    private List<Verse> verses;
    private KhatimProgress hizbType;
    private Surah startSurah;
    private Verse startVerse;
    private Word startWord;
    private Page startPage;
    private Line startLine;

    // The null check on ServiceRegistry.services keeps an instance built before services are
    // registered from reaching EntityStore; such an instance loads nothing until a static accessor
    // runs.
    protected HizbEntity() {
        // We load all the Hizbs if required
        if (hizbCache == null && ServiceRegistry.services != null) {
            loadAllHizbs();
        }
    }

    // The first call creates an unbounded cache (size Integer.MAX_VALUE), loads every Hizb and
    // sets the dirty flag. Later calls load the list again when the flag is clear, the cache is
    // empty, or the cache holds fewer entries than the list, and then set the flag once more.
    // Example: a cache of 50 entries against a list of 60 logs a fatal message and reloads the
    // list.
    private static synchronized void loadAllHizbs() {
        if (hizbCache == null) {
            hizbCache = AnnotatedEntityCache.forEntityWithSize(Hizb.class, Integer.MAX_VALUE);
            // An Integer.MAX_VALUE cache is unbounded and never evicts (was hizbCache.setEvictable(false)).
            // hizbCache.setEvictable(false);
            allHizbs = EntityStore.getInstance().findAll(Hizb.class);
            hizbCache.setDirty(true);
        } else if (!hizbCache.isDirty() || hizbCache.isEmpty() || hizbCache.size() < allHizbs.size()) {
            // Reload when the cache flag was cleared or the cache is incomplete.
            if (!hizbCache.isEmpty() && hizbCache.size() < allHizbs.size()) {
                // Reached only when the cache is non-empty yet smaller than the list, for example
                // 50 cached against 60 listed.
                Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
            }
            // Setting the dirty flag again after the reload means that, once the flag stays set
            // and the sizes agree, later calls skip the store.
            allHizbs = EntityStore.getInstance().findAll(Hizb.class);
            hizbCache.setDirty(true);
        }
    }

    // Runs the load check first, so the first call can trigger a full read from the store.
    public static List<Hizb> getAllHizbs() {
        loadAllHizbs();
        return allHizbs;
    }

    // The result comes from hizbCache rather than allHizbs, and is cast to Hizb.
    public static Hizb findById(final long id) {
        loadAllHizbs();
        return (Hizb) hizbCache.get(id);
    }

    // Returns the held value when there is one. Otherwise it resolves hizbTypeId through
    // KhatimProgress.fromId, or returns null when that column holds no id.
    public final KhatimProgress getHizbType() {
        KhatimProgress type = null;
        if (hizbType != null) {
            type = hizbType;
        } else {
            Long id = getLongOrDefault("hizbTypeId", (Long) null);
            if (id != null) {
                if (cacheHizbType) {
                    if (hizbType == null) {
                        hizbType = KhatimProgress.fromId(id);
                    }
                    type = hizbType;
                } else {
                    type = KhatimProgress.fromId(id);
                }
            }
        }
        return type;
    }

    // Uses the same resolve order as getHizbType, looking up startSurahId through
    // Surah.findSurahById.
    public final Surah getStartSurah() {
        Surah surah = null;
        if (startSurah != null) {
            surah = startSurah;
        } else {
            Long id = getLongOrDefault("startSurahId", (Long) null);
            if (id != null) {
                if (cacheStartSurah) {
                    if (startSurah == null) {
                        startSurah = Surah.findSurahById(id);
                    }
                    surah = startSurah;
                } else {
                    surah = Surah.findSurahById(id);
                }
            }
        }
        return surah;
    }

    // Resolves startVerseId through Verse.findById, storing the result only while cacheStartVerse
    // is on.
    public final Verse getStartVerse() {
        Verse verse = null;
        if (startVerse != null) {
            verse = startVerse;
        } else {
            Long id = getLongOrDefault("startVerseId", (Long) null);
            if (id != null) {
                if (cacheStartVerse) {
                    if (startVerse == null) {
                        startVerse = Verse.findById(id);
                    }
                    verse = startVerse;
                } else {
                    verse = Verse.findById(id);
                }
            }
        }
        return verse;
    }

    // Resolves startWordId through Word.findById; a missing id gives null without any lookup.
    public final Word getStartWord() {
        Word word = null;
        if (startWord != null) {
            word = startWord;
        } else {
            Long id = getLongOrDefault("startWordId", (Long) null);
            if (id != null) {
                if (cacheStartWord) {
                    if (startWord == null) {
                        startWord = Word.findById(id);
                    }
                    word = startWord;
                } else {
                    word = Word.findById(id);
                }
            }
        }
        return word;
    }

    // Resolves startPageId through Page.findById, following the same held-value, id, then
    // cache-flag order as the getters above.
    public final Page getStartPage() {
        Page page = null;
        if (startPage != null) {
            page = startPage;
        } else {
            Long id = getLongOrDefault("startPageId", (Long) null);
            if (id != null) {
                if (cacheStartPage) {
                    if (startPage == null) {
                        startPage = Page.findById(id);
                    }
                    page = startPage;
                } else {
                    page = Page.findById(id);
                }
            }
        }
        return page;
    }

    // Passes 0 as the default to getLongOrDefault for the number column.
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
    protected final void setRelation(String name, Entity entity) {
        // Assigns the injected entity whatever the cache flags say, so an injected relation is
        // returned by its getter until onEvicted runs. Only the five start* id names are handled.
        switch (name) {
            case "startSurahId":
                startSurah = (Surah) entity;
                return;
            case "startVerseId":
                startVerse = (Verse) entity;
                return;
            case "startWordId":
                startWord = (Word) entity;
                return;
            case "startPageId":
                startPage = (Page) entity;
                return;
            case "startLineId":
                startLine = (Line) entity;
                return;
            default:
                // Any other name, hizbTypeId included, is logged and ignored.
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // After eviction every getter falls back to resolving its id column again.
        juzs = null;
        pages = null;
        verses = null;
        hizbType = null;
        startSurah = null;
        startVerse = null;
        startWord = null;
        startPage = null;
        startLine = null;
    }
}
