/*
 * Maps page rows and serves all pages from a shared list and an AnnotatedEntityCache. A page row
 * holds its hizb, start surah, first and last verse and word, line count, alignment and minimum
 * width. refreshCache creates the cache on the first constructor call after
 * ServiceRegistry.services is set, or on the first getAll or findById, and reloads the list under
 * the conditions it checks. Reference getters resolve their id columns lazily. setRelation
 * attaches loaded objects, the static Cached flags decide whether resolved ones are kept, and
 * onEvicted drops them.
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
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.TextAlignment;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PageEntity extends Entity implements Evictable  {
    /**
     * Column names and storage types returned by getColumnTypes, shared by every page.
     */
    private static final Map<String, ColumnType> fieldTypes;
    private List<Verse> verses;
    private List<Line> lines;
	/**
	 * Created once by refreshCache, disabled and marked dirty, with a size limit of
	 * Integer.MAX_VALUE.
	 */
	protected static AnnotatedEntityCache<Page> allItemsCache;
	/**
	 * Replaced by each reload from EntityStore.findAll and returned as is by getAll.
	 */
	protected static List<Page> allItemsList;
	
    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("hizbId", ColumnType.LONG);
        fieldTypes.put("startSurahId", ColumnType.LONG);
        fieldTypes.put("firstVerseId", ColumnType.LONG);
        fieldTypes.put("lastVerseId", ColumnType.LONG);
        fieldTypes.put("firstWordId", ColumnType.LONG);
        fieldTypes.put("lastWordId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("lineCount", ColumnType.LONG);
        fieldTypes.put("lineAlignmentId", ColumnType.LONG);
        fieldTypes.put("minimumWidth", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    protected PageEntity(){
        // While ServiceRegistry.services is still null, setup is left to the first getAll or
        // findById; once the cache exists, nothing happens here.
        if(allItemsCache == null  && ServiceRegistry.services != null) {
            refreshCache();
        }
    }
    
    // Creates the cache on first use and reloads the item list while the cache is not dirty, empty or incomplete
    private static synchronized void refreshCache() {
    	if(allItemsCache == null ) {
    		allItemsCache = AnnotatedEntityCache.forEntityWithSize(Page.class, Integer.MAX_VALUE);
    		
    		// The cache starts disabled; after this, refreshCache reads only its dirty flag,
    		// emptiness and size.
    		allItemsCache.setEnabled(false);
    		
    		allItemsList = EntityStore.getInstance().findAll(Page.class);

    		allItemsCache.setDirty(true);
    	} else {
    		// Reloads when the cache is not dirty, is empty, or holds fewer entries than the list.
    		// Example: a dirty cache of 0 entries reloads without logging; a dirty cache of 2
    		// entries against a list of 4 logs a fatal message, then reloads.
    		if(!allItemsCache.isDirty() || allItemsCache.isEmpty() || allItemsCache.size() < allItemsList.size()) {
    			if (!allItemsCache.isEmpty() && allItemsCache.size() < allItemsList.size()) {
    	        	Logger.fatal("sAllItemsCache.size() < sAllItemsList.size()");
    	        }
    			allItemsList = EntityStore.getInstance().findAll(Page.class);
    			// Marking the cache dirty again means a later call that finds it dirty, non-empty
    			// and at least as large as the list leaves the list alone.
    			allItemsCache.setDirty(true);
    		}
    	}
    }
	
	/**
	 * Returns all pages.
	 */
    public static List<Page> getAll() {
    	refreshCache();
     	return allItemsList;
    }
    
    /**
	 * Returns the page with the given id.
	 */
    public static Page findById(long id) {
            refreshCache();
            // Reads by id from the cache, not from allItemsList.
            return (Page) allItemsCache.get(id);
    }
    

    /**
     * Returns a list of verses contained in a page
     */
    public final List<Verse> getVerses() {
        // this must be a Page, as the cast requires; with versesCached, the first Verse.findByPage
        // result is kept until onEvicted.
        List<Verse> result;
        if(versesCached) {
            if(verses == null)
                verses = Verse.findByPage((Page) this);
            result = verses;
        } else {
            result = Verse.findByPage((Page) this);
        }

        return result;
    }

    /**
     * Each reference getter prefers a value attached by setRelation, then resolves its id
     * column; null ids give null.
     */
    public final Hizb getHizb() {
        Hizb result = null;
        if(hizb != null) {
            result = hizb;
        } else {
            Long data = getLong("hizbId", (Long) null);
            if(data != null) {
                // With hizbCached, the hizb that is found is stored and reused until onEvicted.
                if(hizbCached) {
                    if(hizb == null)
                        hizb = Hizb.findById(data);
                    result = hizb;
                } else {
                    result = Hizb.findById(data);
                }
            }
        }
        return result;
    }

    public final Surah getStartSurah() {
        Surah result = null;
        if(startSurah != null) {
            result = startSurah;
        } else {
            // The start surah resolves through Surah.findSurahById, and startSurahCached decides
            // whether it is stored.
            Long data = getLong("startSurahId", (Long) null);
            if(data != null) {
                if(startSurahCached) {
                    if(startSurah == null)
                        startSurah = Surah.findSurahById(data);
                    result = startSurah;
                } else {
                    result = Surah.findSurahById(data);
                }
            }
        }
        return result;
    }

    public final Verse getFirstVerse() {
        Verse result = null;
        if(firstVerse != null) {
            result = firstVerse;
        } else {
            // First and last verse use separate fields and flags, so caching one does not cache
            // the other.
            Long data = getLong("firstVerseId", (Long) null);
            if(data != null) {
                if(firstVerseCached) {
                    if(firstVerse == null)
                        firstVerse = Verse.findById(data);
                    result = firstVerse;
                } else {
                    result = Verse.findById(data);
                }
            }
        }
        return result;
    }

    public final Verse getLastVerse() {
        Verse result = null;
        if(lastVerse != null) {
            result = lastVerse;
        } else {
            Long data = getLong("lastVerseId", (Long) null);
            if(data != null) {
                if(lastVerseCached) {
                    if(lastVerse == null)
                        lastVerse = Verse.findById(data);
                    result = lastVerse;
                } else {
                    result = Verse.findById(data);
                }
            }
        }
        return result;
    }

    public final Word getFirstWord() {
        Word result = null;
        if(firstWord != null) {
            result = firstWord;
        } else {
            // Words resolve through Word.findById, each with its own flag.
            Long data = getLong("firstWordId", (Long) null);
            if(data != null) {
                if(firstWordCached) {
                    if(firstWord == null)
                        firstWord = Word.findById(data);
                    result = firstWord;
                } else {
                    result = Word.findById(data);
                }
            }
        }

        return result;
    }

    public final Word getLastWord() {
        Word result = null;
        if(lastWord != null) {
            result = lastWord;
        } else {
            Long data = getLong("lastWordId", (Long) null);
            if(data != null) {
                if(lastWordCached) {
                    if(lastWord == null)
                        lastWord = Word.findById(data);
                    result = lastWord;
                } else {
                    result = Word.findById(data);
                }
            }
        }

        return result;
    }

    /**
     * Number, line count and minimum width return 0 when their columns are null.
     */
    public final long getNumber() {
        return getLong("number", 0L);
    }

    public long getLineCount() {
        return getLong("lineCount", 0L);
    }

    /**
     * Alignment is resolved through TextAlignment.fromId and has no case in setRelation, so it
     * is only set by this getter.
     */
    public final TextAlignment getLineAlignment() {
        TextAlignment result = null;
        if(lineAlignment != null) {
            result = lineAlignment;
        } else {
            Long data = getLong("lineAlignmentId", (Long) null);
            if(data != null) {
                if(lineAlignmentCached) {
                    if(lineAlignment == null)
                        lineAlignment = TextAlignment.fromId(data);
                    result = lineAlignment;
                } else {
                    result = TextAlignment.fromId(data);
                }
            }
        }
        return result;
    }

    public long getMinimumWidth() {
        return getLong("minimumWidth", 0L);
    }
    /**
     * Attached by setRelation or stored by the getters; onEvicted resets all of them to null.
     */
    private Hizb hizb;
    private Surah startSurah;
    private Verse firstVerse;
    private Verse lastVerse;
    private Word firstWord;
    private Word lastWord;
    private TextAlignment lineAlignment;

    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        // Six id columns are attached here; lineAlignmentId and any other name fall through to the
        // warning.
        switch(memberName) {

            case "hizbId":
                hizb = (Hizb) member;
                break;
            case "startSurahId":
                startSurah = (Surah) member;
                break;
            case "firstVerseId":
                firstVerse = (Verse) member;
                break;
            case "lastVerseId":
                lastVerse = (Verse) member;
                break;
            case "firstWordId":
                firstWord = (Word) member;
                break;
            case "lastWordId":
                lastWord = (Word) member;
                break;

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }

    /**
     * Static switches, all false by default and shared by every page; setting one makes its getter
     * store the resolved value on each instance.
     */
    protected static boolean lineCountCached = false;
    protected static boolean versesCached = false;
    protected static boolean hizbCached = false;
    protected static boolean startSurahCached = false;
    protected static boolean firstVerseCached = false;
    protected static boolean lastVerseCached = false;
    protected static boolean firstWordCached = false;
    protected static boolean lastWordCached = false;
    protected static boolean lineAlignmentCached = false;
    /**
     * Drops the cached related entities.
     */
    @Override public final void onEvicted() {
    	// Only this page's fields are reset, and the static list and cache stay as they are, so
    	// the next getter call resolves again.
    	lines = null;
        verses = null;
        hizb = null;
        startSurah = null;
        firstVerse = null;
        lastVerse = null;
        firstWord = null;
        lastWord = null;
        lineAlignment = null;
    }
}
