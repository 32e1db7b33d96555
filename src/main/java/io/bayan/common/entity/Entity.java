/*
 * Base class for persisted records whose column values live in a ContentValues map, with typed
 * getters and setters over that map. Every setter writes the map and then records the key as
 * changed, stamping createdDate once and refreshing modifiedDate; getChanges and popChanges hand
 * those keys and their values to the storage layer. Saving, deleting and loading all delegate to
 * the EntityStore singleton. normalizeValues coerces incoming rows to the column types a subclass
 * declares and moves unknown keys to a side map. Clones are detached copies that refuse deletion
 * until they have been saved.
 */
package io.bayan.common.entity;

import io.bayan.common.event.Event;
import io.bayan.common.registry.ServiceRegistry;
import io.bayan.common.service.sync.keys.SyncKeys;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.storage.sqlite.ContentValues;
import io.bayan.common.sql.Condition;
import io.bayan.common.sql.QueryBuilder;
import io.bayan.common.util.DateUtils;
import io.bayan.common.util.ListUtils;
import io.bayan.common.util.Logger;
import io.bayan.common.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class Entity implements ReferenceNamed, Cloneable {
    /**
     * Fallback for createdDate and modifiedDate when none is stored: the Unix epoch, time 0.
     */
    public static final Date epoch = new Date(0);
    public static final Entity[] EMPTY = new Entity[0];
    /**
     * Shared counter bumped by createId; only its lowest byte enters an id.
     */
    private static long sequence;

    /**
     * Cache of the id attribute, filled on the first getId and reset to null by replaceValues.
     */
    private Long id;
    /**
     * Set true when EntityCursor builds the entity from a database row; replaceValues clears it
     * with a warning, and clones start unbound.
     */
    public boolean bound;
    /**
     * Passed to EntityStore during a save through saveInternal, which sets it only for that call
     * and restores the old value afterwards.
     */
    public boolean recursive;
    /**
     * True for copies made by cloneEntity; delete refuses them and saveInternal clears it.
     */
    private boolean cloned;
    ContentValues attributes = new ContentValues();

    /**
     * Holds keys from normalized input that the subclass declares no column type for; they are
     * read back through getExtraValue.
     */
    private Map<String, Object> extraAttributes = new HashMap<>();
    /**
     * Keys written since the last popChanges; access is guarded by synchronizing on the set
     * itself.
     */
    Set<String> changedFields = new HashSet<>();

    /**
     * Event that carries a single entity instance to its listeners.
     */
    public final static class EntityHolder<T extends Entity> extends Event {
        public T entity;
        public EntityHolder(T instance) {
            entity = instance;
        }
    }

    @Override public Object clone()
            throws CloneNotSupportedException
    {
        // Routes the standard clone through cloneEntity, so copies get the detached flags and
        // their own attribute map.
        return cloneEntity();
    }

    public static <T extends Entity> T load(Class<T> clz, ContentValues values,
                                            Entity... parents) {
        return EntityStore.getInstance()
                .toEntity(clz, values, parents);
    }

    /**
     * Parses a comma list of ids and inclusive ranges, so "3,5-7" gives 3, 5, 6, 7, then fetches
     * them all in one IN query. Returns null for null or empty input and for any malformed token,
     * such as "7-5" or "a". Input like "," yields no ids, and the method then returns an empty
     * list without running a query.
     */
    public static <T extends Entity> List<T> loadByIds(Class<T> clz, String listOfIds,
                                  Entity... parents) {
        if (StringUtils.isNullOrEmpty(listOfIds))
            return null;
        List<Long> ids = new ArrayList<>();
        try {
            for (String str : listOfIds.split(",")) {
                if (str.contains("-")) {
                    String[] range = str.split("-");
                    if (range.length != 2) {
                        Logger.error("Invalid range format");
                        return null;
                    }
                    Long min = Long.parseLong(range[0]);
                    Long max = Long.parseLong(range[1]);
                    if (min > max) {
                        Logger.error("Invalid range format");
                        return null;
                    }
                    // Every value in the range is added, so a wide range makes a long IN list.
                    for (long i = min; i <= max; ++i)
                        ids.add(i);
                } else {
                    ids.add(Long.parseLong(str));
                }
            }
        } catch (NumberFormatException ex) {
            Logger.error("Invalid range format");
            return null;
        }
        List<T> entities = new ArrayList<>();
        if (!ListUtils.isEmpty(ids)) {
            entities = EntityStore.getInstance()
                    .findByFilters(clz, Collections.singletonList(new Condition("id",
                            QueryBuilder.ComparisonOperator.IN, ids.toArray())), parents);
        }
        return entities;
    }


    @Override
    public final long getId() {
        // Once cached, this value is returned even if attributes change; only setId and
        // replaceValues update the cache. A missing id reads as 0.
        if (id == null)
            id = getLongOrDefault("id", 0L);
        return id;
    }

    protected final void setId(long value) {
        id = value;
        // Writing through setLong marks id as changed, which also stamps the dates.
        setLong("id", value);
    }

    public final boolean hasId() {
        // Reads attributes rather than the cache, so after unsetId this returns false.
        return getLongOrDefault("id", null) !=
                null;
    }

    /**
     * The base version returns 0, which saveInternal treats as no id to assign; subclasses can
     * compute one from the parents, for example with createId.
     */
    public long assignId(Entity[] parents) {
        return 0;
    }

    /**
     * Packs an id from the parent's four lowest bytes, the current time's three lowest bytes and
     * the sequence's lowest byte. The little-endian buffers put low bytes first, and the
     * big-endian wrap then makes the parent bytes the high end: parent 0x0102030405060708
     * contributes 08 07 06 05 as the top four bytes. Math.abs flips a result whose top bit came
     * out set.
     */
    protected static long createId(long parent) {
        ++sequence;
        byte[] parentBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(parent).array();
        byte[] timeBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(System.currentTimeMillis()).array();
        byte[] seqBytes = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.LITTLE_ENDIAN).putLong(sequence).array();
        byte[] id = new byte[]{parentBytes[0], parentBytes[1], parentBytes[2], parentBytes[3],
                timeBytes[0], timeBytes[1], timeBytes[2],
                seqBytes[0]};
        long longId = ByteBuffer.wrap(id).getLong();
        return Math.abs(longId);
    }

    public final Date getCreatedDate() {
        return getDateOrDefault("createdDate", epoch);
    }

    public final Date getModifiedDate() {
        return getDateOrDefault("modifiedDate", epoch);
    }

    protected final void replaceValues(ContentValues values) {
        // Replaces all attributes with the normalized copy; unknown keys still go to
        // extraAttributes, and changedFields is left as it was.
        attributes = normalizeValues(values);
        // Clears the cached id so getId reads it from the new values.
        id = null;
        if (bound) {
            bound = false;
            Logger.warn("Entity was database bound, now it's unbound!");
        }
    }

    protected final void mergeValues(ContentValues values) {
        ContentValues normalizedEntityAttributes = normalizeValues(values);
        for (String key : normalizedEntityAttributes.keys()) {
            // An incoming id is skipped, so merging never changes an existing id. Incoming
            // modifiedDate is ignored too.
            if ("id".equals(key)) {

            } else if (!"modifiedDate".equals(key)) {
                Object currentValue = this.attributes.get(key);
                Object newValue = normalizedEntityAttributes.get(key);

                // A field counts as changed when one side is null and the other is not, or when
                // equals returns false. Re-merging identical values therefore stores them without
                // marking anything or touching modifiedDate.
                boolean isFieldChanged = (currentValue == null && newValue != null)
                        || (currentValue != null && newValue == null)
                        || (currentValue != null && newValue != null && !currentValue.equals(newValue));

                this.attributes.put(key, normalizedEntityAttributes.get(key));

                if (isFieldChanged) {
                    markChanged(key);
                }
            }
        }
    }


    /**
     * Returns only the keys the subclass has a column type for, each coerced by its type; other
     * keys are moved into extraAttributes as a side effect. Values of other column types, and
     * non-numbers in LONG or DOUBLE columns, pass through unchanged.
     */
    public ContentValues normalizeValues(ContentValues values) {
        Map<String, ColumnType> columnTypes = getColumnTypes();
        Set<String> columnNames = new HashSet<>(columnTypes.keySet());
        ContentValues normalizedValues = new ContentValues();

        for (Map.Entry<String, Object> entry : values.values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (!columnNames.contains(key)) {
                extraAttributes.put(key, value);
                continue;
            }

            ColumnType columnType = columnTypes.get(key);
            if (columnType != null) {
                switch (columnType) {
                    case LONG:
                        if (value instanceof Number) {
                            // Truncates, so 3.9 becomes 3L.
                            value = ((Number) value).longValue();
                        }
                        break;
                    case DOUBLE:
                        if (value instanceof Number) {
                            value = ((Number) value).doubleValue();
                        }
                        break;
                    case BOOLEAN:
                        if (value instanceof Number) {
                            // Numbers clamp to 0 or 1: 5 becomes 1L and -2 becomes 0L, while 0.5
                            // truncates to 0L first.
                            value = Math.max(0L, Math.min(1L, ((Number) value).longValue()));
                        } else if (value instanceof Boolean) {
                            value = (((Boolean) value) ? (1L) : (0L));
                        } else {
                            // Other values go through Boolean.valueOf, so only "true" in any
                            // letter case gives 1L; null gives 0L.
                            value = (value != null && Boolean.valueOf(value.toString())) ? (1L) : (0L);
                        }
                        break;
                }
            }

            normalizedValues.put(key, value);
        }

        return normalizedValues;
    }


    protected abstract void setRelation(String name, Entity parent);

    /**
     * Declares the subclass's columns and their types; normalizeValues uses it as the whitelist
     * for attributes.
     */
    protected abstract Map<String,ColumnType> getColumnTypes();

    public boolean save(Entity... parentEntities) {
        return saveInternal(recursive, parentEntities);
    }

    /**
     * Synchronized per instance, so concurrent saves of one entity don't interleave their changes
     * to the recursive flag. An id is assigned only when none is stored and assignId returns a
     * nonzero value.
     */
    public synchronized boolean saveInternal(boolean recursive, Entity... parentEntities) {
        boolean old = this.recursive;
        this.recursive = recursive;
        if (!hasId()) {
            long id = assignId(parentEntities);
            if (id != 0)
                setId(id);
        }
        boolean result = EntityStore.getInstance().save(this, parentEntities);
        if (!result)
            Logger.error("Error in saving entity to database: %s", this);
        this.recursive = old;
        // A saved clone is no longer treated as a clone, so it can be deleted afterwards.
        this.cloned = false;
        return result;
    }

    public boolean delete(Entity... parentEntities) {
        // Checked before touching the store, so a clone never reaches EntityStore.delete.
        if (cloned)
            throw new IllegalStateException("Cloned object can't be deleted!");
        boolean result = EntityStore.getInstance().delete(this, parentEntities);
        if (!result)
            Logger.error("Error in deleting entity from database: %s", this);
        return result;
    }


    public Entity cloneEntity() {
        Entity cloned = null;
        try {
            // Shallow copy: extraAttributes still points to the original's object, while
            // attributes and changedFields are copied.
            cloned = (Entity) super.clone();
            // The copy is unbound, non-recursive and marked as cloned, so delete throws until the
            // copy has been saved.
            cloned.bound = false;
            cloned.attributes = attributes.copy();
            cloned.changedFields = new HashSet<>(changedFields);
            cloned.recursive = false;
            cloned.cloned = true;
        } catch (CloneNotSupportedException ex) {
            Logger.errorException(ex);
        }
        // Null if super.clone threw; the exception has already been logged.
        return cloned;
    }

    /**
     * Syncable when the sync key factory knows an owner type for this entity, so its saves and
     * deletes are queued for push.
     */
    final boolean isSyncable() {
        SyncKeys keys = ServiceRegistry.services.getSyncKeyFactory().forEntity(this);
        return keys != null && keys.getOwnerType() != null;
    }

    public final Object getExtraValue(String key) {
        return extraAttributes.get(key);
    }

    private Long getLong(String key) {
        return attributes.getLong(key);
    }

    public final Long getLongOrDefault(String key, Long defaultValue){
        Long value = attributes.getLong(key);
        return value != null ? value : defaultValue;
    }

    public final Long getLong(String key, Long defaultValue) {
        return getLongOrDefault(key, defaultValue);
    }

    protected final Double getDouble(String key, Double defaultValue) {
        return getDoubleOrDefault(key, defaultValue);
    }

    protected final Double getDoubleOrDefault(String key, Double defaultValue){
        Double value = (Double) attributes.get(key);
        return value != null ? value : defaultValue;
    }

    protected final String getString(String key, String defaultValue){
        String value = attributes.getString(key);
        return value == null ? defaultValue : value;
    }

    protected final Boolean getBooleanOrDefault(String key, Boolean defaultValue){
        Long value = getLong(key);
        // Any nonzero stored number reads as true.
        return value == null ? defaultValue : value != 0;
    }

    protected final Date getDateOrDefault(String key, Date defaultValue){
        Long unixDate = getLong(key);
        // Stored dates are read as Unix seconds: 1000 becomes a Date of 1000000 ms.
        Date value = unixDate == null ? null : new Date(unixDate * 1000);
        return value != null ? value : defaultValue;
    }

    protected final byte[] getBytes(String key, byte byteArray[]) {
        byte[] value = (byte[]) attributes.get(key);
        return value == null ? byteArray : value;
    }

    /**
     * Each change stamps createdDate if none is stored and refreshes modifiedDate. The key checks
     * end the recursion: setModifiedDate calls back here with "modifiedDate", which sets neither
     * date again. So setString("title", x) on a fresh entity marks title, createdDate and
     * modifiedDate.
     */
    private void markChanged(String key) {
        if (!key.equals(("createdDate")) && attributes.get("createdDate") == null)
            setCreatedDate();
        if (!key.equals("modifiedDate"))
            setModifiedDate();
        synchronized (changedFields) {
            changedFields.add(key);
        }
    }

    /**
     * Stamps createdDate once and always refreshes modifiedDate; both writes go through setDate,
     * so both keys are also marked changed.
     */
    protected final void prepareForSave() {
        if (attributes.get("createdDate") == null)
            setCreatedDate();
        setModifiedDate();
    }

    protected final void setLong(String key, Long value) {
        attributes.put(key, value);
        markChanged(key);
    }

    protected final void setDouble(String key, Double value) {
        attributes.put(key, value);
        markChanged(key);
    }

    protected final void setString(String key, String value) {
        attributes.put(key, value);
        markChanged(key);
    }

    protected final void setBoolean(String key, Boolean value) {
        // Stored as 1L or 0L, the same encoding normalizeValues gives BOOLEAN columns.
        setLong(key, (value ? (1L) : (0L)));
    }

    protected final void setDate(String key, Date value) {
        // Stored as the long from DateUtils.toUnixTime, which getDateOrDefault reads back as
        // seconds.
        setLong(key, DateUtils.toUnixTime(value));
    }

    /**
     * Adds keys to the changed set, so the next getChanges reports them with their current values.
     */
    final void addChangedFields(Set<String> fields) {
        synchronized (changedFields) {
            changedFields.addAll(fields);
        }
    }
    /**
     * Copies and clears under the lock, so a key added meanwhile lands either in the copy or in
     * the emptied set.
     */
    private Set<String> drainChangedFields() {
        synchronized (changedFields) {
            Set<String> result = new HashSet<>(changedFields);
            changedFields.clear();
            return result;
        }
    }

    /**
     * Returns the changed keys with their current values and then resets the changed set.
     */
    public final ContentValues popChanges() {
        ContentValues changes = getChanges();
        drainChangedFields();
        return changes;
    }

    /**
     * Each value is read at call time, so a key set to null appears with a null value.
     */
    public final ContentValues getChanges() {
        ContentValues changes = new ContentValues();
        for (String key : changedFields)
            changes.put(key, attributes.get(key));
        return changes;
    }

    protected final void setCreatedDate() {
        setDate("createdDate", new Date());
    }

    protected final void setModifiedDate() {
        setDate("modifiedDate", new Date());
    }

    public final void unsetId() {
        // Writes null without marking a change, so getChanges doesn't report it; hasId returns
        // false afterwards.
        attributes.put("id", null);
    }

    public final Map<String, Object> toMap() {
        ContentValues attrMap = this.attributes;
        // Builds a fresh HashMap from the attribute keys, so later changes to the returned map
        // don't affect the entity.
        Map<String, Object> rawMap = new HashMap<>();
        for (String key : attrMap.values.keySet())
            rawMap.put(key, attrMap.get(key));
        return rawMap;
    }

    @Override public boolean equals(Object obj) {
        // Equal when the class and the id match. Entities with no id both read 0, so two unsaved
        // entities of one class compare equal.
        return this == obj || !(obj == null || getClass() != obj.getClass()) && getId() == ((Entity) obj).getId();
    }

    @Override public int hashCode() {
        // Uses the low 32 bits of the id, which keeps it consistent with equals.
        return (int)getId();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }

}
