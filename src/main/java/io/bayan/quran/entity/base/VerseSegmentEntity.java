/*
 * Base for a segment row that ties a verse to a recitation, with a part number and raw start and
 * end times. The timing values come straight from their columns and read as 0 when absent.
 * setRelation can attach the verse and recitation objects, and onEvicted drops both.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Verse;
import io.bayan.quran.service.mediaplayer.Recitation;

import java.util.HashMap;
import java.util.Map;

public abstract class VerseSegmentEntity extends Entity implements Evictable {
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    /**
     * Both off by default; no getter in this class reads them.
     */
    protected static boolean verseCacheEnabled = false;
    protected static boolean recitationCacheEnabled = false;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("recitationId", ColumnType.LONG);
        fieldTypes.put("verseId", ColumnType.LONG);
        fieldTypes.put("partNumber", ColumnType.LONG);
        fieldTypes.put("startTime", ColumnType.LONG);
        fieldTypes.put("endTime", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Verse verse;
    private Recitation recitation;

    protected VerseSegmentEntity() {
    }

    public final long getPartNumber() {
        // A missing partNumber reads as 0.
        return getLong("partNumber", 0L);
    }

    /**
     * Protected, so only subclasses see the stored value. A missing startTime reads as 0.
     */
    protected final long getRawStartTime() {
        return getLong("startTime", 0L);
    }

    /**
     * Same as getRawStartTime for the endTime column.
     */
    protected final long getRawEndTime() {
        return getLong("endTime", 0L);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    protected final void setRelation(String memberName, Entity cachedMember) {
        switch (memberName) {
            case "recitationId":
                recitation = (Recitation)cachedMember;
                break;
            case "verseId":
                verse = (Verse)cachedMember;
                break;
            default:
                Logger.warn("No cached member for the given member name!");
                break;
        }
    }

    @Override
    public final void onEvicted() {
        recitation = null;
        verse = null;
    }
}
