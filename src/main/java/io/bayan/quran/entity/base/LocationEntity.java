/*
 * Describes the columns of a location row (name, ISO codes and dates) and finds a location by id
 * through EntityStore.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for location rows; it has no related entities that setRelation can attach.
 */
public abstract class LocationEntity extends Entity implements Evictable  {
    /**
     * Column names and storage types returned by getColumnTypes for every instance.
     */
    private static final Map<String, ColumnType> fieldTypes;
    private List<IhdaCampaign> campaigns;

    static {
        fieldTypes = new HashMap<>();
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("name", ColumnType.STRING);
        fieldTypes.put("isoCodeA2", ColumnType.STRING);
        fieldTypes.put("isoCodeA3", ColumnType.STRING);
        fieldTypes.put("isoCodeNumeric", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }
    
    /**
     * Goes straight to EntityStore on each call; no local copy is kept here.
     */
    public static Location findById(long id) {
        return EntityStore.getInstance().findById(Location.class, id);
    }

    protected LocationEntity(){

    }

    @Override protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("ConstantConditions")
    @Override protected final void setRelation(String memberName, Entity member) {
        // Every name falls to the default branch, so each call only logs a warning.
        switch(memberName) {

            default:
                Logger.warn("No cached member for the given member name!");
                break;

        }
    }

    protected static boolean campaignCached = false;
    /**
     * Drops the campaigns list held by this instance.
     */
    @Override public final void onEvicted() {
        campaigns = null;
    }
}
