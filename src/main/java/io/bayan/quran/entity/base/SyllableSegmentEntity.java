package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Syllable;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for a syllable's timed segment within a recitation. Related entities are resolved
 * lazily from stored id columns and may be held in fields until the cache evicts this object.
 */
public abstract class SyllableSegmentEntity extends Entity implements Evictable {

    /**
     * Column name to storage type for every persisted member; shared by all instances and filled
     * once in the static block.
     */
    private static final Map<String, ColumnType> memberTypes;
    /**
     * When false, the getters look up the related object on every call and never keep it in the
     * field.
     */
    protected static boolean cacheRecitation = false;
    protected static boolean cacheSyllable = false;

    static {
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("recitationId", ColumnType.LONG);
        memberTypes.put("syllableId", ColumnType.LONG);
        memberTypes.put("startTime", ColumnType.LONG);
        memberTypes.put("endTime", ColumnType.LONG);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Recitation recitation;

    private Syllable syllable;

    protected SyllableSegmentEntity() {
    }

    /**
     * Returns the linked recitation, or null when no recitationId is stored. A field that is
     * already set wins even if the cache flag is off, since setRelation can fill it directly.
     */
    public final Recitation getRecitation() {
        Recitation value = null;

        if (this.recitation != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.recitation;
        } else {
            Long id = this.getLong("recitationId", (Long) null);

            if (id != null) {
                // Keeping the result only when caching is enabled means that, by default, each
                // call goes back to Recitation.findById.
                if (cacheRecitation) {
                    // cache the object for future use

                    if (this.recitation == null) {
                        this.recitation = Recitation.findRecitation(id);
                    }

                    value = this.recitation;
                } else {
                    // just return the object with out caching it
                    value = Recitation.findRecitation(id);
                }
            }
        }

        return value;
    }

    /**
     * Writes only the id column. The object itself is held only when cacheRecitation is set;
     * otherwise the next get looks it up again by id. A null value fails on getId before anything
     * is written.
     */
    protected final void setRecitation(Recitation value) {
        setLong("recitationId", value.getId());

        if (cacheRecitation) {
            // cache the object for future use
            this.recitation = value;
        }
    }

    /**
     * Same lazy lookup as getRecitation, keyed on syllableId; returns null when that column is
     * unset.
     */
    public final Syllable getSyllable() {
        Syllable value = null;

        if (this.syllable != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.syllable;
        } else {
            Long id = this.getLong("syllableId", (Long) null);

            if (id != null) {
                if (cacheSyllable) {
                    // cache the object for future use

                    if (this.syllable == null) {
                        this.syllable = Syllable.findSyllableById(id);
                    }

                    value = this.syllable;
                } else {
                    // just return the object with out caching it
                    value = Syllable.findSyllableById(id);
                }
            }
        }

        return value;
    }

    /**
     * Stores the syllable's id. A null argument throws before the column changes.
     */
    protected final void setSyllable(Syllable value) {
        setLong("syllableId", value.getId());

        if (cacheSyllable) {
            // cache the object for future use
            this.syllable = value;
        }
    }

    /**
     * Missing start or end times read as 0 rather than null, so an unset segment looks like one
     * that starts at zero.
     */
    protected final long getRawStartTime() {
        return getLong("startTime", 0L);
    }

    protected final long getRawEndTime() {
        return getLong("endTime", 0L);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    /**
     * Called with a column name to attach an already loaded related entity. Only the two
     * foreign-key columns have a field here; any other name only logs a warning. The cast fails if
     * the item is not of the matching type.
     */
    @Override
    protected final void setRelation(String memberName, Entity item) {
        switch (memberName) {
            case "recitationId":
                this.recitation = (Recitation) item;
                break;
            case "syllableId":
                this.syllable = (Syllable) item;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    /**
     * Drops the held related objects so the evicted entity does not keep them reachable. Later
     * getter calls reload them by id.
     */
    @Override
    public final void onEvicted() {
        this.recitation = null;
        this.syllable = null;
    }
}
