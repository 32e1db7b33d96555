/*
 * Maps a stored thikr record to typed getters over its columns, and resolves its category from the
 * stored thikrCategoryId when asked. The category is looked up through AzkarCategory.fromId. It is
 * kept in a field only when the shared cacheThikrCategory flag is on, and onEvicted drops that
 * field so the next call looks it up again.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.util.Logger;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.quran.entity.AzkarCategory;
import io.bayan.quran.entity.Thikr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ThikrEntity extends Entity implements Evictable {

    private static final Map<String, ColumnType> memberTypes;
    /**
     * Static, so switching it on affects every instance at once; it is off by default, so each
     * getThikrCategory call looks the category up again.
     */
    protected static boolean cacheThikrCategory = false;

    static {
        memberTypes = new HashMap<String, ColumnType>();
        memberTypes.put("id", ColumnType.LONG);
        memberTypes.put("thikrCategoryId", ColumnType.LONG);
        memberTypes.put("number", ColumnType.LONG);
        memberTypes.put("title", ColumnType.STRING);
        memberTypes.put("text", ColumnType.STRING);
        memberTypes.put("count", ColumnType.LONG);
        memberTypes.put("createdDate", ColumnType.DATE);
        memberTypes.put("modifiedDate", ColumnType.DATE);
    }

    private AzkarCategory thikrCategory;

    /**
     * Finds every Thikr whose thikrCategoryId equals the category's id; a null category throws on
     * getId before the query runs.
     */
    public static List<Thikr> listByCategory(AzkarCategory category) {
        Long id = category.getId();
        return EntityStore.getInstance().findByField(Thikr.class, "thikrCategoryId", id);
    }

    /**
     * A category already held in the field is returned even with caching off; a missing
     * thikrCategoryId gives null without any lookup.
     */
    public final AzkarCategory getThikrCategory() {
        AzkarCategory value = null;

        if (this.thikrCategory != null) {
            /**
             * retrieve the cached lazy entity
             */
            value = this.thikrCategory;
        } else {
            Long id = this.getLong("thikrCategoryId", (Long) null);

            if (id != null) {
                if (cacheThikrCategory) {
                    // cache the object for future use

                    if (this.thikrCategory == null) {
                        this.thikrCategory = AzkarCategory.fromId(id);
                    }

                    value = this.thikrCategory;
                } else {
                    // just return the object with out caching it
                    value = AzkarCategory.fromId(id);
                }
            }
        }

        return value;
    }

    public final String getTitle() {
        return this.getString("title", null);
    }

    public final String getText() {
        return this.getString("text", null);
    }

    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return memberTypes;
    }

    @Override
    protected final void setRelation(String memberName, Entity item) {
        // Preloaded relations are not kept here: every member name, thikrCategoryId included, only
        // logs a warning, so getThikrCategory still resolves the category itself.
        Logger.warn("No cached member for the given member name!");
    }

    @Override
    public final void onEvicted() {
        this.thikrCategory = null;
    }
}
