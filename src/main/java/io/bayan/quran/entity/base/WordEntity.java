/*
 * Base for a word record: it reads the naskh and rasm text columns and the rendered glyph bytes
 * and width, and resolves four foreign keys (word type, verse, line, lemma) into objects. Each
 * resolver first returns a reference it already holds. Otherwise it reads the id column and looks
 * the object up, keeping the result only when the matching static cache flag is on. The store can
 * inject loaded verse, line and lemma objects through setRelation, and onEvicted clears every held
 * reference, including the syllable and segment lists. Static finders query the EntityStore by id
 * or by lineId.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Lemma;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.entity.Word;
import io.bayan.quran.entity.WordType;
import io.bayan.quran.service.mediaplayer.WordSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WordEntity extends Entity implements Evictable {

    public static Word findById(long id) {
        // Returns whatever the store yields for this id, which may be null.
        return EntityStore.getInstance().findById(Word.class, id);
    }

    public static List<Word> findByLine(Line line) {
        Long lineId = line.getId();
        // Returns every word whose lineId column equals the line's id, in the order the store
        // gives them.
        return EntityStore.getInstance().findByField(Word.class, "lineId", lineId);
    }

    /**
     * There is one flag per relation, and all start false. By default, then, each getter call
     * repeats its lookup unless setRelation injected the object.
     */
    protected static boolean wordCacheEnabled = false;
    protected static boolean segmentCacheEnabled = false;
    protected static boolean typeCacheEnabled = false;
    protected static boolean verseCacheEnabled = false;
    protected static boolean lineCacheEnabled = false;
    protected static boolean lemmaCacheEnabled = false;

    private List<Syllable> syllables;
    private List<WordSegment> segments;
    private WordType wordType;
    private Verse verse;
    private Line line;
    private Lemma lemma;

    protected WordEntity() {
    }

    // ====== Columns ====== //

    public final WordType getWordType() {
        // A reference already held, whether cached earlier or injected by setRelation, is
        // returned without touching the store.
        if (wordType != null) {
            return wordType;
        } else {
            // A null wordTypeId column makes the method return null without any lookup.
            Long wordTypeId = getLong("wordTypeId", (Long) null);
            if (wordTypeId != null) {
                if (typeCacheEnabled) {
                    if (wordType == null) wordType = WordType.fromValue(wordTypeId);
                    return wordType;
                } else {
                    return WordType.fromValue(wordTypeId);
                }
            }
        }
        return null;
    }

    public final Verse getVerse() {
        if (verse != null) {
            return verse;
        } else {
            Long verseId = getLong("verseId", (Long) null);
            if (verseId != null) {
                // With verseCacheEnabled on, the first lookup is kept and later calls return it
                // from the check at the top.
                if (verseCacheEnabled) {
                    if (verse == null) verse = Verse.findById(verseId);
                    return verse;
                } else {
                    return Verse.findById(verseId);
                }
            }
        }
        return null;
    }

    public final Line getLine() {
        if (line != null) {
            return line;
        } else {
            Long lineId = getLong("lineId", (Long) null);
            if (lineId != null) {
                if (lineCacheEnabled) {
                    // Lines are resolved through Line.findLine. With lineCacheEnabled off, each
                    // call repeats that lookup.
                    if (line == null) line = Line.findLine(lineId);
                    return line;
                } else {
                    return Line.findLine(lineId);
                }
            }
        }
        return null;
    }

    public final Lemma getLemma() {
        if (lemma != null) {
            return lemma;
        } else {
            Long lemmaId = getLong("lemmaId", (Long) null);
            if (lemmaId != null) {
                if (lemmaCacheEnabled) {
                    if (lemma == null) lemma = Lemma.findLemma(lemmaId);
                    return lemma;
                } else {
                    return Lemma.findLemma(lemmaId);
                }
            }
        }
        return null;
    }

    public final String getNaskhText() {
        // Returns null when the column holds no value.
        return getString("naskhText", null);
    }

    public final String getRasmText() {
        return getString("rasmText", null);
    }

    protected final byte[] getRenderedGlyphs() {
        // These are the raw bytes of the BINARY renderedGlyphs column, or null when absent. The
        // method is protected, so only subclasses read them.
        return getBytes("renderedGlyphs", (byte[]) null);
    }

    protected final long getRenderedWidth() {
        return getLong("renderedWidth", 0L);
    }

    // ====== Implementation ====== //

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        // Only verse, line and lemma can be injected. A wordTypeId name falls to the default
        // branch and is only logged, so the word type is always resolved through getWordType.
        switch (memberName) {
            case "verseId":
                verse = (Verse) cachedMember;
                break;
            case "lineId":
                line = (Line) cachedMember;
                break;
            case "lemmaId":
                lemma = (Lemma) cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        // Resets all six held references. Afterwards the getters resolve their objects from the id
        // columns again.
        syllables = null;
        segments = null;
        wordType = null;
        verse = null;
        line = null;
        lemma = null;
    }

    /**
     * Column schema for the word table, mapping each column name to its storage type.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("wordTypeId", ColumnType.LONG);
        fieldTypes.put("verseId", ColumnType.LONG);
        fieldTypes.put("lineId", ColumnType.LONG);
        fieldTypes.put("lemmaId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("naskhText", ColumnType.STRING);
        fieldTypes.put("rasmText", ColumnType.STRING);
        fieldTypes.put("color", ColumnType.LONG);
        fieldTypes.put("renderedGlyphs", ColumnType.BINARY);
        fieldTypes.put("renderedWidth", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

}
