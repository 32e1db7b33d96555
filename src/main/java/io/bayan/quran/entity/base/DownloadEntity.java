package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.RecitationType;

import java.util.HashMap;
import java.util.Map;

/**
 * The base implementation of an item that has been downloaded locally.
 */
public abstract class DownloadEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all downloads and filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #downloadItemType} property is to be cached.
     */
    protected static boolean downloadItemTypeCached = false;

    /**
     * The type of the item to be downloaded.
     */
    private RecitationType downloadItemType;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("downloadItemTypeId", ColumnType.LONG);
        fieldTypes.put("itemId", ColumnType.LONG);
        // Stored as a double, so partial sizes are kept without rounding.
        fieldTypes.put("downloadedSize", ColumnType.DOUBLE);
        fieldTypes.put("completed", ColumnType.BOOLEAN);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * The type of the item to be downloaded.
     */
    public final void setDownloadItemType(RecitationType downloadItemType) {
        // The id is always stored. The object is kept only when downloadItemTypeCached is set. A
        // null argument throws NullPointerException before anything is written.
        setLong("downloadItemTypeId", downloadItemType.getId());

        if (downloadItemTypeCached) {
            this.downloadItemType = downloadItemType;
        }
    }

    /**
     * An identifier for the item to be downloaded.
     */
    public final void setItemId(long id) {
        setLong("itemId", id);
    }

    /**
     * The size downloaded so far.
     */
    public final double getDownloadedSize() {
        // A missing value reads as 0.0, the same as a download that has not started.
        return getDoubleOrDefault("downloadedSize", 0.0);
    }

    /**
     * The size downloaded so far.
     */
    public final void setDownloadedSize(double downloadedSize) {
        setDouble("downloadedSize", downloadedSize);
    }

    /**
     * Whether the download process is complete.
     */
    public final boolean isCompleted() {
        return getBooleanOrDefault("completed", false);
    }

    /**
     * Whether the download process is complete.
     */
    public final void setCompleted(boolean completed) {
        setBoolean("completed", completed);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // No relation is wired through this hook; any call only logs a warning.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
        // Dropping the cached type forces it to be re-derived from downloadItemTypeId.
        downloadItemType = null;
    }
}
