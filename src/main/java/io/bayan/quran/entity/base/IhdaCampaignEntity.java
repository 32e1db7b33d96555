/*
 * Backs the IhdaCampaign entity: typed columns, lookup of campaigns by their Ihda, and lazily
 * resolved links to an image and a location. Each setter writes the related object's id into its
 * column and holds the object only when the matching static cache flag is on. Each getter returns
 * a held object first, then resolves the id column through the target type's finder. setRelation
 * injects related objects, and onEvicted clears them.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaImage;
import io.bayan.quran.entity.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * This entity represents the IhdaCampaign entity.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class IhdaCampaignEntity extends Entity implements Evictable {
    // Column name to storage type for the campaign's persisted fields, handed to the entity layer
    // through getColumnTypes.
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("ihdaId", ColumnType.LONG);
        fieldTypes.put("ihdaImageId", ColumnType.LONG);
        fieldTypes.put("locationId", ColumnType.LONG);
        fieldTypes.put("count", ColumnType.LONG);
        fieldTypes.put("startDate", ColumnType.DATE);
        fieldTypes.put("endDate", ColumnType.DATE);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    // Class-wide flags, off by default, that decide whether the setters and getters keep related
    // objects on the instance.
    protected static boolean cacheIhda = false;
    protected static boolean cacheIhdaImage = false;
    protected static boolean cacheLocation = false;
    private Ihda ihda;
    private IhdaImage ihdaImage;
    private Location location;

    // Queries the ihdaId column with the Ihda's id; a null ihda throws NullPointerException before
    // any query runs.
    public static List<IhdaCampaign> findByIhda(final Ihda ihda) {
        final Long id = ihda.getId();
        return EntityStore.getInstance().findByField(IhdaCampaign.class, "ihdaId", id);
    }

    // The id is always written to the column, but the object is held only when cacheIhda is on, so
    // with the flag off a later reload must start again from ihdaId.
    public final void setIhda(Ihda ihda) {
        setLong("ihdaId", ihda.getId());
        if (cacheIhda) {
            this.ihda = ihda;
        }
    }

    // Resolves ihdaImageId through IhdaImage.getIhdaImage, which goes straight to
    // EntityStore.findById; the result is kept only under cacheIhdaImage.
    public IhdaImage getIhdaImage() {
        IhdaImage image = null;
        if (ihdaImage != null) {
            image = ihdaImage;
        } else {
            Long id = getLongOrDefault("ihdaImageId", (Long) null);
            if (id != null) {
                if (cacheIhdaImage) {
                    if (ihdaImage == null) {
                        ihdaImage = IhdaImage.getIhdaImage(id);
                    }
                    image = ihdaImage;
                } else {
                    image = IhdaImage.getIhdaImage(id);
                }
            }
        }
        return image;
    }

    // The argument must be non-null, since its getId is called.
    public void setIhdaImage(final IhdaImage ihdaImage) {
        setLong("ihdaImageId", ihdaImage.getId());
        if (cacheIhdaImage) {
            this.ihdaImage = ihdaImage;
        }
    }

    // Resolves locationId through Location.findById, or returns null when that column is empty.
    public final Location getLocation() {
        Location loc = null;
        if (location != null) {
            loc = location;
        } else {
            Long id = getLongOrDefault("locationId", (Long) null);
            if (id != null) {
                if (cacheLocation) {
                    if (location == null) {
                        location = Location.findById(id);
                    }
                    loc = location;
                } else {
                    loc = Location.findById(id);
                }
            }
        }
        return loc;
    }

    public final void setLocation(Location location) {
        setLong("locationId", location.getId());
        if (cacheLocation) {
            this.location = location;
        }
    }

    // Writes count straight to its column; no relation or cache is involved.
    public final void setCount(final long count) {
        setLong("count", count);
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
        // Fills the matching field for ihdaId, ihdaImageId or locationId regardless of the cache
        // flags; other names only log a warning.
        switch (name) {
            case "ihdaId":
                ihda = (Ihda) entity;
                return;
            case "ihdaImageId":
                ihdaImage = (IhdaImage) entity;
                return;
            case "locationId":
                location = (Location) entity;
                return;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clears all three held objects so the getters resolve them again from their id columns.
        ihda = null;
        ihdaImage = null;
        location = null;
    }
}
