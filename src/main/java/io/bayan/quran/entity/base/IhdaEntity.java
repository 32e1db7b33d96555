/*
 * Backs the Ihda entity: typed columns, static finders by id and by share state, and accessors for
 * the creator, device, product pack, state and the lists that point back to an Ihda. Setters write
 * the related id column and hold the object only when its static cache flag is on. Single-object
 * getters check the held object, then resolve the id column. List getters query UserIhda and
 * IhdaCampaign with this instance cast to Ihda, so they assume every instance is an Ihda.
 * setRelation injects related objects, and onEvicted clears held objects and lists.
 */
package io.bayan.quran.entity.base;

import io.bayan.common.cache.Evictable;
import io.bayan.common.entity.Entity;
import io.bayan.common.entity.EntityStore;
import io.bayan.common.storage.sqlite.ColumnType;
import io.bayan.common.util.Logger;
import io.bayan.quran.device.Device;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.IhdaCampaign;
import io.bayan.quran.entity.IhdaItem;
import io.bayan.quran.entity.ProductPack;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.entity.UserIhda;
import io.bayan.quran.user.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Column name to storage type, including the string columns title and muhdiName.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class IhdaEntity extends Entity implements Evictable {
    private static final Map<String, ColumnType> fieldTypes = new HashMap<>();

    static {
        fieldTypes.put("id", ColumnType.LONG);
        fieldTypes.put("creatorId", ColumnType.LONG);
        fieldTypes.put("ihdaStateId", ColumnType.LONG);
        fieldTypes.put("deviceId", ColumnType.LONG);
        fieldTypes.put("productPackId", ColumnType.LONG);
        fieldTypes.put("title", ColumnType.STRING);
        fieldTypes.put("muhdiName", ColumnType.STRING);
        fieldTypes.put("createdDate", ColumnType.DATE);
        fieldTypes.put("modifiedDate", ColumnType.DATE);
    }

    // Class-wide cache flags, each off by default, interleaved with the per-instance fields they
    // control.
    protected static boolean cacheItems = false;
    private List<IhdaItem> items;
    protected static boolean cacheUserIhdas = false;
    private List<UserIhda> userIhdas;
    protected static boolean cacheCampaigns = false;
    private List<IhdaCampaign> campaigns;
    protected static boolean cacheCreator = false;
    protected static boolean cacheState = false;
    protected static boolean cacheDevice = false;
    protected static boolean cacheProductPack = false;
    private User creator;
    private ShareStatus state;
    private Device device;
    private ProductPack productPack;

    // Fetches through EntityStore.findById every time, with no class-level cache.
    public static Ihda getIhda(final long id) {
        return EntityStore.getInstance().findById(Ihda.class, id);
    }

    // Matches ihdaStateId against the given state's id; a null state throws NullPointerException.
    public static List<Ihda> findByState(final ShareStatus state) {
        final Long id = state.getId();
        return EntityStore.getInstance().findByField(Ihda.class, "ihdaStateId", id);
    }

    // With cacheUserIhdas on, the first list from UserIhda.listByIhda is stored and returned on
    // every later call until onEvicted clears it.
    public final List<UserIhda> getUserIhdas() {
        if (cacheUserIhdas) {
            if (this.userIhdas == null) {
                this.userIhdas = UserIhda.listByIhda((Ihda) this);
            }
            return this.userIhdas;
        } else {
            return UserIhda.listByIhda((Ihda) this);
        }
    }

    // Same pattern as getUserIhdas, backed by IhdaCampaign.findByIhda, which queries campaigns on
    // their ihdaId column.
    public final List<IhdaCampaign> getCampaigns() {
        if (cacheCampaigns) {
            if (this.campaigns == null) {
                this.campaigns = IhdaCampaign.findByIhda((Ihda) this);
            }
            return this.campaigns;
        } else {
            return IhdaCampaign.findByIhda((Ihda) this);
        }
    }

    // Writes creatorId from the user's id and holds the user only when cacheCreator is on.
    public final void setCreator(final User creator) {
        setLong("creatorId", creator.getId());
        if (cacheCreator) {
            this.creator = creator;
        }
    }

    // Resolves ihdaStateId through ShareStatus.fromId; a missing id gives null.
    public final ShareStatus getState() {
        ShareStatus state = null;
        if (this.state != null) {
            state = this.state;
        } else {
            Long id = getLongOrDefault("ihdaStateId", (Long) null);
            if (id != null) {
                if (cacheState) {
                    if (this.state == null) {
                        this.state = ShareStatus.fromId(id);
                    }
                    state = this.state;
                } else {
                    state = ShareStatus.fromId(id);
                }
            }
        }
        return state;
    }

    // setState followed by getState returns the same object only while cacheState is on; otherwise
    // getState calls ShareStatus.fromId again.
    public final void setState(ShareStatus state) {
        setLong("ihdaStateId", state.getId());
        if (cacheState) {
            this.state = state;
        }
    }

    public final void setDevice(final Device device) {
        setLong("deviceId", device.getId());
        if (cacheDevice) {
            this.device = device;
        }
    }

    // Resolves productPackId through ProductPack.getProductPackById, holding the result only under
    // cacheProductPack.
    public final ProductPack getProductPack() {
        ProductPack pack = null;
        if (productPack != null) {
            pack = productPack;
        } else {
            Long id = getLongOrDefault("productPackId", (Long) null);
            if (id != null) {
                if (cacheProductPack) {
                    if (productPack == null) {
                        productPack = ProductPack.getProductPackById(id);
                    }
                    pack = productPack;
                } else {
                    pack = ProductPack.getProductPackById(id);
                }
            }
        }
        return pack;
    }

    public final void setProductPack(ProductPack productPack) {
        setLong("productPackId", productPack.getId());
        if (cacheProductPack) {
            this.productPack = productPack;
        }
    }

    // Passes null as the default for the muhdiName column.
    public final String getMuhdiName() {
        return getString("muhdiName", null);
    }

    public final void setMuhdiName(String muhdiName) {
        setString("muhdiName", muhdiName);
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
        // Handles creatorId, deviceId and productPackId; the state is never injected here and
        // comes only from setState or getState.
        switch (name) {
            case "creatorId":
                creator = (User) entity;
                return;
            case "deviceId":
                device = (Device) entity;
                return;
            case "productPackId":
                productPack = (ProductPack) entity;
                return;
            default:
                Logger.warn("No cached member for the given member name!");
        }
    }

    @Override
    public final void onEvicted() {
        // Clearing the lists as well as the single objects makes the next list getter query again.
        items = null;
        userIhdas = null;
        campaigns = null;
        creator = null;
        state = null;
        device = null;
        productPack = null;
    }
}
