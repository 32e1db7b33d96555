/*
 * Base class for a key and value pair of strings, with a static finder that loads every stored
 * pair through EntityStore. Getters and setters read and write the key and value columns by name.
 * It has no related entities: setRelation logs a warning for any member name, and onEvicted does
 * nothing.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.SharedPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SharedPreferenceEntity extends Entity implements Evictable {

	private static final Map<String, ColumnType> fieldTypes = new HashMap<>();
	static {
		fieldTypes.put("id", ColumnType.LONG);
		fieldTypes.put("key", ColumnType.STRING);
		fieldTypes.put("value", ColumnType.STRING);
		fieldTypes.put("createdDate", ColumnType.DATE);
		fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

	public static List<SharedPreference> getAllSharedPreferences() {
		return EntityStore.getInstance().findAll(SharedPreference.class);
	}

	public final String getKey() {
		// Returns null when the key column holds no value.
		return getString("key", null);
	}


	public final void setKey(String key) {
		setString("key", key);
	}

	public final String getValue() {
		// Returns null when the value column holds no value.
		return getString("value", null);
	}


	public final void setValue(String value) {
		setString("value", value);
	}

	@Override protected final Map<String, ColumnType> getColumnTypes() { return fieldTypes; }

	@Override
	final protected void setRelation(String memberName, io.bayan.common.entity.Entity entity) {
		switch (memberName) {
		default:
			Logger.warn("No cached member for the given member name!");
			break;
		}
	}

	@Override
	public final void onEvicted() {
	}
}
