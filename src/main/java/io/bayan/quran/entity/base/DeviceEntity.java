package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Bookmark;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.Note;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.user.UserPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base implementation of a device record with a stored unique identifier and name.
 */
public abstract class DeviceEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all devices and filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #notes} property is to be cached.
     */
    protected static boolean notesCached = false;

    /**
     * Determines whether the {@link #ihdas} property is to be cached.
     */
    protected static boolean ihdasCached = false;

    /**
     * Determines whether the {@link #bookmarks} property is to be cached.
     */
    protected static boolean bookmarksCached = false;

    /**
     * Determines whether the {@link #userPreferences} property is to be cached.
     */
    protected static boolean userPreferencesCached = false;

    /**
     * Determines whether the {@link #userIhdas} property is to be cached.
     */
    protected static boolean userIhdasCached = false;
    private List<Note> notes;

    private List<Ihda> ihdas;

    private List<Bookmark> bookmarks;

    /**
     * The user preferences.
     */
    private List<UserPreference> userPreferences;

    /**
     * The user ihdas.
     */
    private List<UserIhda> userIhdas;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("uniqueIdentifier", ColumnType.STRING);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Retrieves a {@link Device} by its identifier.
     *
     * @param id An identifier.
     *
     * @return A {@link Device}, if found.
     */
    public static Device getDevice(long id) {
        // Looks the device up by id through the shared entity store.
        return EntityStore.getInstance().findById(Device.class, id);
    }

    /**
     * An identifier for the device.
     */
    public final String getUniqueIdentifier() {
        // Null when no identifier is stored.
        return getString("uniqueIdentifier", null);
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
        // All five cached lists are dropped together, so none of them is held after the entity
        // leaves the cache.
        notes = null;
        bookmarks = null;
        userPreferences = null;
        ihdas = null;
        userIhdas = null;
    }
}
