/*
 * Backs the IhdaItem entity: typed columns, lookup of items by their parent Ihda through the
 * ihdaId column, and setters for the Ihda and Product links. Setters write the id column and hold
 * the object only when the matching static cache flag is on. setRelation injects related objects,
 * and onEvicted clears them.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.user.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the IhdaItem entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class IhdaItemEntity extends Entity implements Evictable {
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("ihdaId", ColumnType.LONG);
        fieldTypes.put("productId", ColumnType.LONG);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    // Class-wide flags, off by default, deciding whether setIhda and setProduct keep the objects
    // they were given.
    protected static boolean cacheIhda = false;
    protected static boolean cacheProduct = false;
    private Ihda ihda;
    private Product product;

    // Queries IhdaItem rows whose ihdaId equals the given Ihda's id; a null argument throws
    // NullPointerException.
    public static List<IhdaItem> findByIhda(final Ihda ihda) {
        final Long id = ihda.getId();
        return EntityStore.getInstance().findByField(IhdaItem.class, "ihdaId", id);
    }

    // The column is always updated; the object is kept only under cacheIhda.
    public final void setIhda(Ihda ihda) {
        setLong("ihdaId", ihda.getId());
        if (cacheIhda) {
            this.ihda = ihda;
        }
    }

    // Writes productId from the product's id; the product must be non-null.
    public final void setProduct(Product product) {
        setLong("productId", product.getId());
        if (cacheProduct) {
            this.product = product;
        }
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
        // Assigns ihda or product for their id names regardless of the cache flags; other names
        // log a warning.
        switch (name) {
            case "ihdaId":
                ihda = (Ihda) entity;
                return;
            case "productId":
                product = (Product) entity;
                return;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears both held objects.
        ihda = null;
        product = null;
    }
}
