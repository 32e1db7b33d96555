package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.ReminderType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The base implementation of an alarm for an item.
 */
public abstract class AlarmEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all alarms and filled once in the static block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    /**
     * Determines whether the {@link #alarmType} property is to be cached.
     */
    protected static boolean alarmTypeCached = false;

    /**
     * The type of the alarm.
     */
    private ReminderType alarmType;

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("itemId", ColumnType.LONG);
        fieldTypes.put("alarmTypeId", ColumnType.LONG);
        fieldTypes.put("time", ColumnType.DATE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * An identifier for the item to be reminded of.
     */
    public final void setItemId(long itemId) {
        setLong("itemId", itemId);
    }

    /**
     * The type of the alarm.
     */
    public final void setAlarmType(ReminderType alarmType) {
        // The id is always stored. The object is kept only when alarmTypeCached is set. A null
        // alarmType throws NullPointerException before anything is written.
        setLong("alarmTypeId", alarmType.getId());

        if (alarmTypeCached) {
            this.alarmType = alarmType;
        }
    }

    /**
     * The time at which this alarm is to be fired.
     */
    public final void setTime(Date time) {
        setDate("time", time);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // There are no relation fields to assign, so any call only logs a warning.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
        // Dropping the cached type forces it to be re-derived from alarmTypeId.
        alarmType = null;
    }
}
