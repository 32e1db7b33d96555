/*
 * Base for a verse row that links to a hizb, a surah and a page through id columns and carries a
 * number column. The static finders query the EntityStore singleton, either by id or by matching
 * pageId. getHizb, getSurah and getPage resolve their objects only when called, and return any
 * reference already held first, such as one set by setRelation. onEvicted clears those references
 * together with the notes, bookmarks, words and segments lists.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Hizb;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.Page;
import io.bayan.quran.entity.Surah;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.VerseSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VerseEntity extends Entity implements Evictable {
    /**
     * Types of the seven columns read by this class, handed to Entity through getColumnTypes.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * All off by default. Only the hizb, surah and page switches are read by getters here; each
     * one makes its getter keep the first looked-up object.
     */
    protected static boolean notesCacheEnabled = false;
    protected static boolean bookmarksCacheEnabled = false;
    protected static boolean wordsCacheEnabled = false;
    protected static boolean segmentsCacheEnabled = false;
    protected static boolean hizbCacheEnabled = false;
    protected static boolean surahCacheEnabled = false;
    protected static boolean pageCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("hizbId", ColumnType.LONG);
        fieldTypes.put("surahId", ColumnType.LONG);
        fieldTypes.put("pageId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Single-row lookup by primary key through the shared EntityStore.
     */
    public static Verse findById(long id) {
        return EntityStore.getInstance().findById(Verse.class, id);
    }

    /**
     * p must be non-null, because its id is read first. Every Verse whose pageId column equals
     * that id is returned.
     */
    public static List<Verse> findByPage(Page p){
        Long number = (Long) p.getId();
        return EntityStore.getInstance().findByField(Verse.class, "pageId", number);
    }

    private List<Note> notes;
    private Page page;
    private List<Bookmark> bookmarks;
    private Hizb hizb;
    private List<Word> words;
    private List<VerseSegment> segments;
    private Surah surah;

    protected VerseEntity() {
    }

    public final Hizb getHizb() {
        Hizb hizb = null;
        if (this.hizb != null) {
            hizb = this.hizb;
        } else {
            // The null default makes an absent hizbId return null with no Hizb lookup.
            Long hizbId = getLong("hizbId", (Long)null);
            if (hizbId != null) {
                // With caching on, the found hizb is stored and reused until onEvicted clears it.
                // With it off, each call runs Hizb.findById.
                if (hizbCacheEnabled) {
                    if (this.hizb == null)
                        this.hizb = Hizb.findById(hizbId);
                    hizb = this.hizb;
                } else {
                    hizb = Hizb.findById(hizbId);
                }
            }
        }
        return hizb;
    }

    public final Surah getSurah() {
        Surah surah = null;
        if (this.surah != null) {
            surah = this.surah;
        } else {
            // Same pattern as getHizb, but the lookup goes through Surah.findSurahById rather than
            // a findById method.
            Long surahId = getLong("surahId", (Long)null);
            if (surahId != null) {
                if (surahCacheEnabled) {
                    if (this.surah == null)
                        this.surah = Surah.findSurahById(surahId);
                    surah = this.surah;
                } else {
                    surah = Surah.findSurahById(surahId);
                }
            }
        }
        return surah;
    }

    public final Page getPage() {
        Page page = null;
        if (this.page != null) {
            page = this.page;
        } else {
            // An absent pageId gives null. Otherwise Page.findById runs once per call, or once
            // until eviction when pageCacheEnabled is set.
            Long pageId = getLong("pageId", (Long)null);
            if (pageId != null) {
                if (pageCacheEnabled) {
                    if (this.page == null)
                        this.page = Page.findById(pageId);
                    page = this.page;
                } else {
                    page = Page.findById(pageId);
                }
            }
        }
        return page;
    }

    public final long getNumber() {
        // A missing number reads as 0, so callers cannot tell an absent value from a stored zero.
        return getLong("number", 0L);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "hizbId":
                hizb = (Hizb)cachedMember;
                break;
            case "surahId":
                surah = (Surah)cachedMember;
                break;
            case "pageId":
                page = (Page)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        notes = null;
        bookmarks = null;
        words = null;
        segments = null;
        hizb = null;
        surah = null;
        page = null;
    }
}
