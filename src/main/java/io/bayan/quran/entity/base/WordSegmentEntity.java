/*
 * Base for a timed segment that links a word to a recitation through the recitationId and wordId
 * columns, with raw startTime and endTime columns. Each getter returns a reference it already
 * holds; otherwise it looks the object up by id and keeps it only when the matching cache flag is
 * on. The protected setters write the id column and keep the object under the same flag.
 * setRelation lets the store inject either object, and onEvicted drops both.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Word;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.HashMap;
import java.util.Map;

public abstract class WordSegmentEntity extends Entity implements Evictable {

    /**
     * These flags belong to this class only and are separate from WordEntity's flag of the same
     * name. Both start false.
     */
    protected static boolean recitationCacheEnabled = false;
    protected static boolean wordCacheEnabled = false;

    private Recitation recitation;
    private Word word;

    protected WordSegmentEntity() {
    }

    // ====== Columns ====== //

    public Recitation getRecitation() {
        if (recitation != null) {
            return recitation;
        } else {
            // A null recitationId column makes the method return null without a lookup.
            Long recitationId = getLong("recitationId", (Long) null);
            if (recitationId != null) {
                if (recitationCacheEnabled) {
                    if (recitation == null) recitation = Recitation.findRecitation(recitationId);
                    return recitation;
                } else {
                    return Recitation.findRecitation(recitationId);
                }
            }
        }
        return null;
    }

    protected final void setRecitation(Recitation recitation) {
        // recitation.getId() is called without a guard, so a null argument throws before anything
        // is written.
        setLong("recitationId", recitation.getId());
        // With caching off only the id is stored, and getRecitation looks the recitation up again
        // on each call.
        if (recitationCacheEnabled) this.recitation = recitation;
    }

    public final Word getWord() {
        if (word != null) {
            return word;
        } else {
            Long wordId = getLong("wordId", (Long) null);
            if (wordId != null) {
                if (wordCacheEnabled) {
                    if (word == null) word = Word.findById(wordId);
                    return word;
                } else {
                    return Word.findById(wordId);
                }
            }
        }
        return null;
    }

    protected final void setWord(Word word) {
        // Same rule as setRecitation: the id is always written, and the Word object is kept only
        // when wordCacheEnabled is on.
        setLong("wordId", word.getId());
        if (wordCacheEnabled) this.word = word;
    }

    protected final long getRawStartTime() {
        // Returns the column value with no conversion, or 0 when unset.
        return getLong("startTime", 0L);
    }

    protected final long getRawEndTime() {
        return getLong("endTime", 0L);
    }

    // ====== Implementation ====== //

    @Override
    protected final Map<String,ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        // Names must match the column keys exactly; any other name is logged and ignored.
        switch (memberName) {
            case "recitationId":
                recitation = (Recitation) cachedMember;
                break;
            case "wordId":
                word = (Word) cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    // ====== Implementation ====== //

    @Override
    public final void onEvicted() {
        // After eviction, both getters resolve their objects from the id columns again.
        recitation = null;
        word = null;
    }

    /**
     * Column schema for the segment table, filled once by the static block below.
     */
    private static final Map<String,ColumnType> fieldTypes = new HashMap<>();
    static {
        fieldTypes.put("id", ColumnType.LONG);

        fieldTypes.put("recitationId", ColumnType.LONG);
        fieldTypes.put("wordId", ColumnType.LONG);
        fieldTypes.put("wordCount", ColumnType.LONG);
        fieldTypes.put("wordOrder", ColumnType.LONG);
        fieldTypes.put("startTime", ColumnType.LONG);
        fieldTypes.put("endTime", ColumnType.LONG);

        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }
}
