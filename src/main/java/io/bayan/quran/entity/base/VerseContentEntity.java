/*
 * Base for a content record that covers a verse range, stored as startVerseId and endVerseId
 * columns next to title and content text. getStartVerse and getEndVerse turn those ids into Verse
 * objects only when called, and prefer a reference already on the instance. setRelation can supply
 * that reference and onEvicted clears it. The matching static switch, off by default, decides
 * whether a fresh lookup is kept.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.VerseBook;

import java.util.HashMap;
import java.util.Map;

public abstract class VerseContentEntity extends Entity implements Evictable {


    /**
     * Column types returned to Entity by getColumnTypes; filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * Off by default; when on, the first verse found for that end of the range stays on the
     * instance until eviction.
     */
    protected static boolean startVerseCacheEnabled = false;
    protected static boolean endVerseCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("startVerseId", ColumnType.LONG);
        fieldTypes.put("endVerseId", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("content", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Not listed in fieldTypes, so it is not read from a column. Nothing in this class sets or
     * clears it, onEvicted included.
     */
    public VerseBook verseBook;
    private Verse startVerse;
    private Verse endVerse;

    protected VerseContentEntity() {
    }

    public final Verse getStartVerse() {
        Verse startVerse = null;
        if (this.startVerse != null) {
            startVerse = this.startVerse;
        } else {
            // An absent startVerseId reads as null, and the method then returns null without
            // calling Verse.findById.
            Long startVerseId = getLong("startVerseId", (Long)null);
            if (startVerseId != null) {
                // With caching on, the lookup result is stored so later calls skip the store. With
                // it off, every call runs Verse.findById again.
                if (startVerseCacheEnabled) {
                    if (this.startVerse == null)
                        this.startVerse = Verse.findById(startVerseId);
                    startVerse = this.startVerse;
                } else {
                    startVerse = Verse.findById(startVerseId);
                }
            }
        }
        return startVerse;
    }

    public final Verse getEndVerse() {
        Verse endVerse = null;
        if (this.endVerse != null) {
            endVerse = this.endVerse;
        } else {
            // Same scheme as getStartVerse, driven by endVerseId and endVerseCacheEnabled.
            Long endVerseId = getLong("endVerseId", (Long)null);
            if (endVerseId != null) {
                if (endVerseCacheEnabled) {
                    if (this.endVerse == null)
                        this.endVerse = Verse.findById(endVerseId);
                    endVerse = this.endVerse;
                } else {
                    endVerse = Verse.findById(endVerseId);
                }
            }
        }
        return endVerse;
    }

    public final String getContent() {
        return getString("content", null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "startVerseId":
                startVerse = (Verse)cachedMember;
                break;
            case "endVerseId":
                endVerse = (Verse)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        startVerse = null;
        endVerse = null;
    }
}
