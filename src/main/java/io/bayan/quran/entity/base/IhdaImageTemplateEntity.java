/*
 * Backs the IhdaImageTemplate entity: its typed columns, a static finder by id, and read access to
 * the textTemplate string. IhdaImageEntity.getTemplate resolves its template through
 * getIhdaImageTemplate.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.IhdaImageTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the IhdaImageTemplate entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class IhdaImageTemplateEntity extends Entity implements Evictable {
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("textTemplate", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    // Class-wide flag, off by default; the held images list is cleared by onEvicted.
    protected static boolean cacheImages = false;
    private List<IhdaImage> images;

    // Queries EntityStore.findById on every call, with no class-level cache.
    public static IhdaImageTemplate getIhdaImageTemplate(final long id) {
        return EntityStore.getInstance().findById(IhdaImageTemplate.class, id);
    }

    // Unlike the Hizb and Juz bases, construction here loads nothing.
    protected IhdaImageTemplateEntity() {}

    public final String getTextTemplate() {
        return getString("textTemplate", null);
    }

    /**
     * @return Field column types.
     */
    @Override
    protected final Map<String, ColumnType> getColumnTypes() {
        return fieldTypes;
    }

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected final void setRelation(final String name, final Entity entity) {
        // No relation names are handled, so every injected relation is logged as a warning and
        // dropped.
        switch (name) {
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears the held image list.
        images = null;
    }
}
