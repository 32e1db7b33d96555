package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Announcement;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A base implementation of an announcement.
 */
public abstract class AnnouncementEntity extends Entity implements Evictable {
    /**
     * Column name to storage type, shared by all announcements and filled once in the static
     * block.
     */
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("summary", ColumnType.STRING);
        fieldTypes.put("hasImage", ColumnType.BOOLEAN);
        fieldTypes.put("startDate", ColumnType.DATE);
        fieldTypes.put("endDate", ColumnType.DATE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    /**
     * Retrieves an {@link Announcement} by its identifier.
     *
     * @param id An identifier.
     *
     * @return An {@link Announcement}, if found.
     */
    public static Announcement getAnnouncement(long id) {
        return EntityStore.getInstance().findById(Announcement.class, id);
    }

    /**
     * Protected, so instances are created only through subclasses.
     */
    protected AnnouncementEntity() {
    }

    /**
     * The announcement title.
     */
    public final String getTitle() {
        return getString("title", null);
    }

    /**
     * An optional summary or a sub-title.
     */
    public final String getSummary() {
        return getString("summary", null);
    }

    /**
     * Whether there is an image of this announcement.
     */
    public final boolean hasImage() {
        // A missing value reads as false.
        return getBooleanOrDefault("hasImage", false);
    }

    /**
     * The date at which an app should start displaying this announcement.
     */
    public final Date getStartDate() {
        // Null when no start date is stored.
        return getDateOrDefault("startDate", (Date) null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @Override
    protected final void setRelation(String fieldName, Entity related) {
        // Announcements keep no related entities, so any call only logs a warning.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
    }
}
