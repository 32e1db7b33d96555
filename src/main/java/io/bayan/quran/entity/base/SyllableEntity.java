/*
 * Base class for a syllable row: a number and text inside a word, with a static finder by id
 * through EntityStore. getWord resolves wordId lazily. It returns a field set by setRelation or an
 * earlier cached lookup first, and calls Word.findById otherwise. onEvicted clears the word, the
 * rendered syllable and the segment list.
 */
package io.bayan.quran.entity.base;

import com.google.j2objc.annotations.Weak;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.RenderedSyllable;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.SyllableSegment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SyllableEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
    protected static boolean cacheRenderedSyllable = false;
    protected static boolean cacheSegments = false;
    protected static boolean cacheWord = false;
    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("wordId", ColumnType.LONG);
        fieldTypes.put("number", ColumnType.LONG);
        fieldTypes.put("text", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Each call queries EntityStore directly; this class keeps no static cache of syllables.
     */
    public static Syllable findSyllableById(long syllableID) {
        return EntityStore.getInstance().findById(Syllable.class, syllableID);
    }

    private List<SyllableSegment> segments;
    private Word word;
    /**
     * Marked with the j2objc Weak annotation, so in j2objc-translated code this reference does not
     * retain its target.
     */
    @Weak private RenderedSyllable renderedSyllable;

    protected SyllableEntity() {
    }

    public final Word getWord() {
        if (word != null) {
            return word;
        }
        Long wordId = getLong("wordId", (Long)null);
        if (wordId == null) {
            return null;
        }
        // With cacheWord off nothing is kept, so each call repeats the lookup.
        if (cacheWord) {
            if (word == null) {
                word = Word.findById(wordId);
            }
            return word;
        }
        return Word.findById(wordId);
    }


    public final String getText() {
        // Returns null when the row has no text.
        return getString("text", null);
    }

    @Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
        switch (memberName) {
            case "wordId": word = (Word) entity; break;
            default: Logger.warn("No cached member for the given member name!"); break;
        }
    }

    @Override
    public final void onEvicted() {
        this.renderedSyllable = null;
        this.segments = null;
        this.word = null;
    }
}
