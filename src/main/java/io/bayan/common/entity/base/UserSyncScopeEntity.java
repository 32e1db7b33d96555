/*
 * Base for user-scoped entities whose columns are id, version, type, createdDate and modifiedDate.
 * version can be read and written and type only read, both through Entity's typed accessors.
 * setRelation drops the given model after a warning, and onEvicted does nothing.
 */
package io.bayan.common.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Entity carrying a version and a type.
 */
public abstract class UserSyncScopeEntity extends Entity implements Evictable {
    /**
     * Shared static map filled at class load and returned unchanged by getColumnTypes, so every
     * subclass instance reports the same five columns.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<String, ColumnType>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("version", ColumnType.LONG);
        fieldTypes.put("type", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    public final long getVersion() {
        return getLong("version", 0l);
    }

    public final void setVersion(long _version) {
        setLong("version", _version);
	}

	public final String getType() {
		return getString("type", null);
	}

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity model) {
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
    }
}
