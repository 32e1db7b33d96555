/*
 * Base for queued push items stored with id, path, changeType, rawData and date columns, each read
 * or written by key through Entity's typed accessors. path is only readable, rawData can be read
 * and written by anyone, and changeType only by subclasses. Relations are logged and ignored, and
 * eviction does nothing.
 */
package io.bayan.common.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class SyncPushQueueItemEntity extends Entity implements Evictable {


    private final static Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("path", ColumnType.STRING);
        fieldTypes.put("changeType", ColumnType.STRING);
        fieldTypes.put("rawData", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    public final String getPath() {
        return getString("path", null);
    }

    /**
     * Protected, so only subclasses read or write the change type, and they handle it as a raw
     * string.
     */
    protected final String getChangeType() {
        return getString("changeType", null);
    }

    protected final void setChangeType(String _changeType) {
         setString("changeType", _changeType);
    }

    public final String getRawData() {
        return getString("rawData", null);
    }

    public final void setRawData(String _rawData) {
        setString("rawData", _rawData);
    }


    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity model) {
        // The given model is discarded; only a warning is logged.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
    }
}
