/*
 * Base class for a syllable's rendered placement on a line: a box given by left, top, width and
 * height, plus start and end percents and foreign keys to the syllable and the line. Columns are
 * read by name through the Entity base, using the static type map. The syllable is resolved lazily
 * by id, after first checking a field that setRelation or the cache may have filled. onEvicted
 * drops both related fields.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.Line;
import io.bayan.quran.entity.Syllable;

import java.util.HashMap;
import java.util.Map;

public abstract class RenderedSyllableEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
    protected static boolean cacheSyllable = false;
    protected static boolean cacheLine = false;
    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("syllableId", ColumnType.LONG);
        fieldTypes.put("lineId", ColumnType.LONG);
        fieldTypes.put("left", ColumnType.LONG);
        fieldTypes.put("top", ColumnType.LONG);
        fieldTypes.put("width", ColumnType.LONG);
        fieldTypes.put("height", ColumnType.LONG);
        fieldTypes.put("startPercent", ColumnType.LONG);
        fieldTypes.put("endPercent", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    private Syllable syllable;
    private Line line;

    protected RenderedSyllableEntity() {
    }

    public final Syllable getSyllable() {
        if (syllable != null) {
            return syllable;
        }
        Long syllableId = getLong("syllableId", (Long)null);
        if (syllableId == null) {
            return null;
        }
        // With cacheSyllable on, the first lookup is kept on the instance, and later calls return
        // it until onEvicted clears it.
        if (cacheSyllable) {
            if (syllable == null) {
                syllable = Syllable.findSyllableById(syllableId);
            }
            return syllable;
        }
        return Syllable.findSyllableById(syllableId);
    }


    /**
     * Protected, so subclasses read the raw stored percent; 0 is the default passed to getLong.
     */
    protected final long getStartPercent() {
        return getLong("startPercent", 0l);
    }


    protected final long getEndPercent() {
        return getLong("endPercent", 0l);
    }


    @Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

    @Override
    final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
        switch (memberName) {
            case "syllableId": syllable = (Syllable) entity; break;
            case "lineId": line = (Line) entity; break;
            default: Logger.warn("No cached member for the given member name!"); break;
        }
    }

    @Override
    public final void onEvicted() {
        this.syllable = null;
        this.line = null;
    }
}
